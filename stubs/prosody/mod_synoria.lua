-- What the app's own chat server adds to XMPP (a replacement written from the app's callers).
-- On the user host: each one-to-one chat message is acknowledged to its sender with the same id and
-- a JSON body {receiveTime, serverMsgid} (ChatLogic.sendMessage waits for it), and stamped with the
-- createTime and serverMsgid properties; the "com.synoria.multi.room" IQ answers getRooms (the
-- user's group rooms) and getRoomInfo. On the MUC host: an invited user becomes a member, and a
-- member's group message is acknowledged and handed to every other member, online or offline.
-- For the app's Smack 3.2.1, a new room's "created" status comes last and the room form also has
-- the fields that the app answers.
local st = require "util.stanza";
local jid = require "util.jid";
local json = require "util.json";
local uuid = require "util.uuid";
local time = require "util.time";

local PROPS = "http://www.jivesoftware.com/xmlns/xmpp/properties";
local ROOM_NS = "com.synoria.multi.room";

local function now_ms() return math.floor(time.now() * 1000); end

-- Adds the server's time and id to the message's Smack properties.
local function stamp(stanza, id, now)
	local props = stanza:get_child("properties", PROPS);
	if not props then return; end
	props:add_direct_child(st.stanza("property"):text_tag("name", "createTime")
		:text_tag("value", tostring(now), { type = "long" }));
	props:add_direct_child(st.stanza("property"):text_tag("name", "serverMsgid")
		:text_tag("value", id, { type = "string" }));
end

local function ack(to, from, id, fields)
	module:send(st.message({ to = to, from = from, id = id }):text_tag("body", json.encode(fields)));
end

-- A room's number for the app: a hash of its JID, the same on each run.
local function room_id(room_jid)
	local h = 7;
	for i = 1, #room_jid do h = (h * 31 + room_jid:byte(i)) % 2147483647; end
	return h;
end

local function room_info(room, user)
	return { roomID = room_id(room.jid), roomJid = room.jid, roomName = jid.node(room.jid),
		roomOwer = room:get_affiliation(user) == "owner" };
end

if module:get_host_type() == "local" then
	local muc_host = "conference." .. module.host;

	-- Smack 3.2.1 keeps one MUC status code, the last: "room created" (201) goes last, after 110.
	local filters = require "util.filters";
	local function created_last(stanza)
		local x = stanza.name == "presence" and stanza:get_child("x", "http://jabber.org/protocol/muc#user");
		local created;
		if x then
			x:maptags(function(tag)
				if tag.name == "status" and tag.attr.code == "201" then created = tag; return nil; end
				return tag;
			end);
			if created then x:add_direct_child(created); end
		end
		return stanza;
	end
	module:hook("resource-bind", function(event) filters.add_filter(event.session, "stanzas/out", created_last); end);

	local function chat_ack(event)
		local stanza = event.stanza;
		if event.origin.type ~= "c2s" or stanza.attr.type ~= "chat" or not stanza:get_child("body") then return; end
		local id, now = uuid.generate(), now_ms();
		stamp(stanza, id, now);
		event.origin.send(st.message({ to = event.origin.full_jid, from = module.host, id = stanza.attr.id })
			:text_tag("body", json.encode({ receiveTime = now, serverMsgid = id })));
	end
	module:hook("pre-message/bare", chat_ack);
	module:hook("pre-message/full", chat_ack);

	local function rooms(event)
		local stanza = event.stanza;
		local data = stanza.tags[1];
		local user = jid.bare(stanza.attr.from or event.origin.full_jid);
		local muc = prosody.hosts[muc_host] and prosody.hosts[muc_host].modules.muc;
		local answer = "failed";
		if muc and data.attr.action == "getRooms" then
			local list = {};
			for room in muc.all_rooms() do
				if room:get_affiliation(user) then list[#list + 1] = room_info(room, user); end
			end
			answer = #list == 0 and '{"rooms":[]}' or json.encode({ rooms = list });
		elseif muc and data.attr.action == "getRoomInfo" then
			local ok, query = pcall(json.decode, data:get_text() or "");
			local room = ok and query and query.roomName and muc.get_room_from_jid(jid.join(query.roomName, muc_host));
			if room then answer = json.encode(room_info(room, user)); end
		else
			event.origin.send(st.error_reply(stanza, "cancel", "feature-not-implemented"));
			return true;
		end
		event.origin.send(st.reply(stanza):tag("data", { xmlns = ROOM_NS }):text(answer));
		return true;
	end
	module:hook("iq-get/self/" .. ROOM_NS .. ":data", rooms);
	module:hook("iq-get/host/" .. ROOM_NS .. ":data", rooms);
else
	local muc = module:depends("muc");

	-- The app's room form also answers these fields of its own server; here they change nothing.
	module:hook("muc-config-form", function(event)
		local present = {};
		for _, field in ipairs(event.form) do present[field.name or ""] = true; end
		for _, name in ipairs({ "muc#roomconfig_roomowners", "muc#roomconfig_allowinvites", "muc#roomconfig_enablelogging",
				"x-muc#roomconfig_reservednick", "x-muc#roomconfig_canchangenick", "x-muc#roomconfig_registration" }) do
			if not present[name] then
				table.insert(event.form, { name = name, type = name:match("owners$") and "jid-multi" or "boolean" });
			end
		end
	end, -100);

	module:hook("muc-invite", function(event)
		local invitee = jid.bare(event.stanza.attr.to);
		if not event.room:get_affiliation(invitee) then
			event.room:set_affiliation(true, invitee, "member");
		end
	end, 10);

	module:hook("message/bare", function(event)
		local stanza = event.stanza;
		if stanza.attr.type ~= "groupchat" or not stanza:get_child("body") then return; end
		local room = muc.get_room_from_jid(jid.bare(stanza.attr.to));
		local from = jid.bare(stanza.attr.from);
		local affiliation = room and room:get_affiliation(from);
		if not affiliation or affiliation == "outcast" then return; end
		local id, now = uuid.generate(), now_ms();
		ack(stanza.attr.from, room.jid, stanza.attr.id, { receiveTime = now, serverMsgid = id, MsgSendResult = "1" });
		for member, member_affiliation in room:each_affiliation() do
			if member ~= from and member_affiliation ~= "outcast" then
				local copy = st.clone(stanza);
				copy.attr.from = room.jid .. "/" .. from;
				copy.attr.to = member;
				stamp(copy, id, now);
				local user = prosody.bare_sessions[member];
				if user then
					for _, session in pairs(user.sessions) do
						copy.attr.to = session.full_jid;
						session.send(copy);
					end
				else
					local host = prosody.hosts[jid.host(member)];
					if host then
						host.events.fire_event("message/offline/handle", { origin = event.origin, stanza = copy, username = jid.node(member) });
					end
				end
			end
		end
		return true;
	end, 10);
end
