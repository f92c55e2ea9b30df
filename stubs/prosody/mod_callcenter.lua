-- The app's call-centre service as a prosody component (a replacement written from the app's
-- callers). Its call centres are the rooms of its store "rooms" (room node -> {id, name, type,
-- countryCode, roles = {user JID -> role}}), which a setup may write, and those that the app's
-- presence with <x xmlns="org.jingcailvtu.callcenter"> (callcenterType, countryCode) creates, its
-- sender their manager (role 10; anyone else is a visitor, 50). A room's members are the users who
-- wrote or sent presence to it and the users invited with
-- <x xmlns="org.jingcailvtu.callcenter/#user"><invite to=.../></x> (<delete/> removes them).
-- A message to the room is acknowledged to its sender ({receiveTime, serverMsgid, MsgSendResult})
-- and handed, from room/<sender>, to every other member; one to room/<user> goes to that user only.
-- On the user host, the same module answers the app's "org.jingcailvtu.callcenter.iq" requests
-- from these call centres: the world's, a country's, by name, by ids, a room's members, dismissal,
-- and the user's own call-centre contacts (added, removed; a removed one leaves its country's list).
local st = require "util.stanza";
local jid = require "util.jid";
local json = require "util.json";
local uuid = require "util.uuid";
local synoria = module:require("synoria");

local now_ms, stamp, room_id, query_of = synoria.now_ms, synoria.stamp, synoria.room_id, synoria.query_of;
local USER_NS = "org.jingcailvtu.callcenter/#user";
local IQ_NS = "org.jingcailvtu.callcenter.iq";

if module:get_host_type() == "local" then
	local contacts = module:open_store("callcenter_contacts"); -- user -> { id = true (added) or false (removed) }

	-- Every call centre of every call-centre component.
	local function centres()
		local list = {};
		for _, host in pairs(prosody.hosts) do
			local component = host.modules and host.modules.callcenter;
			if component and component.each_centre then
				for centre in component.each_centre() do list[#list + 1] = centre; end
			end
		end
		return list;
	end

	local function find(id)
		for _, centre in ipairs(centres()) do
			if centre.id == tonumber(id) then return centre; end
		end
	end

	local function handle(event)
		local stanza = event.stanza;
		local data = stanza.tags[1];
		local user = jid.bare(stanza.attr.from or event.origin.full_jid);
		local query = query_of(data);
		local mine = contacts:get(jid.node(user)) or {};
		local action, list, answer = data.attr.action, {}, nil;
		local function pick(wanted)
			for _, c in ipairs(centres()) do
				if wanted(c) then
					list[#list + 1] = { callcenterID = c.id, callcenterJID = c.jid, callcenterName = c.name, callcenterType = c.type,
						callcenterCountryCode = c.countryCode, toUserId = tonumber(jid.node(user)) or 0,
						callcenterRole = c.roles and c.roles[user] or 50 };
				end
			end
		end
		if action == "worldCallCenterInfo" then
			pick(function(c) return c.type == 1; end);
		elseif action == "queryCallCenterByCountry" then
			pick(function(c) return c.type ~= 1 and c.countryCode == query.countryCode and mine[tostring(c.id)] ~= false; end);
		elseif action == "queryCallCenterByKeyword" then
			pick(function(c) return (c.name or ""):lower():find((query.keyword or ""):lower(), 1, true) ~= nil; end);
			local from, all = tonumber(query.startIndex) or 0, list;
			list = {};
			for i = from + 1, math.min(#all, from + (tonumber(query.numResults) or #all)) do list[#list + 1] = all[i]; end
		elseif action == "queryContactCallCenterInfo" then
			pick(function(c) return mine[tostring(c.id)] == true; end);
		elseif action == "callcenterInfoByIds" then
			local ids = {};
			for id in tostring(query.IDs or ""):gmatch("%d+") do ids[tonumber(id)] = true; end
			pick(function(c) return ids[c.id]; end);
		elseif action == "addCallCenterToContact" or action == "deleteCallCenterToContact" then
			answer = "FAILED";
			if find(query.callCenterID) then
				mine[tostring(tonumber(query.callCenterID))] = action == "addCallCenterToContact";
				contacts:set(jid.node(user), mine);
				answer = "SUCCEEDED";
			end
		elseif action == "dismissCallCenter" then
			local centre = find(query.callcenterID);
			answer = centre and centre.roles and centre.roles[user] == 10 and centre.dismiss() and "SUCCEEDED" or "FAILED";
		elseif action == "callcenterMember" then
			local centre = find(query.callcenterID);
			answer = json.encode_array(centre and centre.members() or {});
		else
			event.origin.send(st.error_reply(stanza, "cancel", "feature-not-implemented"));
			return true;
		end
		answer = answer or ('{"callcenters":' .. json.encode_array(list) .. '}');
		event.origin.send(st.reply(stanza):tag("data", { xmlns = IQ_NS }):text(answer));
		return true;
	end
	for _, kind in ipairs({ "get", "set" }) do
		module:hook("iq-" .. kind .. "/self/" .. IQ_NS .. ":data", handle);
		module:hook("iq-" .. kind .. "/host/" .. IQ_NS .. ":data", handle);
	end
	return;
end

local rooms = module:open_store("rooms");
local members = {}; -- room JID -> { bare user JID -> createTime }

local function room_members(room)
	members[room] = members[room] or {};
	return members[room];
end

-- Each call centre of this component, for the user host's requests.
function each_centre()
	local all = rooms:get() or {};
	local node, room = nil, nil;
	return function()
		node, room = next(all, node);
		if not node then return nil; end
		local room_jid = jid.join(node, module.host);
		local name = node;
		return { id = room.id or room_id(room_jid), jid = room_jid, name = room.name or node, type = room.type,
			countryCode = room.countryCode or "", roles = room.roles,
			members = function()
				local list = {};
				for member, since in pairs(room_members(room_jid)) do
					list[#list + 1] = { userId = tonumber(jid.node(member)) or 0, createTime = since };
				end
				return list;
			end,
			dismiss = function()
				all[name] = nil;
				members[room_jid] = nil;
				return rooms:set(nil, all);
			end };
	end;
end

local function join(set, user)
	set[user] = set[user] or now_ms();
end

local function handle_message(event)
	local stanza = event.stanza;
	local room, only = jid.bare(stanza.attr.to), jid.resource(stanza.attr.to);
	local from = jid.bare(stanza.attr.from);
	local set = room_members(room);
	join(set, from);
	local x = stanza:get_child("x", USER_NS);
	if x then
		for invite in x:childtags("invite") do join(set, jid.bare(invite.attr.to)); end
		for delete in x:childtags("delete") do set[jid.bare(delete.attr.to)] = nil; end
	end
	if stanza.attr.type == "error" or not stanza:get_child("body") then return true; end
	local id, now = uuid.generate(), now_ms();
	module:send(st.message({ to = stanza.attr.from, from = room, id = stanza.attr.id })
		:text_tag("body", json.encode({ receiveTime = now, serverMsgid = id, MsgSendResult = "1" })));
	for member in pairs(set) do
		if member ~= from and (not only or jid.bare(only) == member) then
			local copy = st.clone(stanza);
			copy.attr.from = room .. "/" .. from;
			copy.attr.to = member;
			stamp(copy, id, now);
			module:send(copy);
		end
	end
	return true;
end
module:hook("message/bare", handle_message);
module:hook("message/full", handle_message);

local function handle_presence(event)
	local stanza = event.stanza;
	if stanza.attr.type == nil then
		local room, from = jid.bare(stanza.attr.to), jid.bare(stanza.attr.from);
		join(room_members(room), from);
		local x = stanza:get_child("x", "org.jingcailvtu.callcenter");
		local all = rooms:get() or {};
		if x and not all[jid.node(room)] then -- the app creates the call centre
			all[jid.node(room)] = { type = tonumber(x:get_child_text("callcenterType")),
				countryCode = x:get_child_text("countryCode") or "", roles = { [from] = 10 } };
			rooms:set(nil, all);
		end
	end
	return true;
end
module:hook("presence/bare", handle_presence);
module:hook("presence/full", handle_presence);
