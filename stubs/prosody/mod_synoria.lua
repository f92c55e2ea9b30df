-- What the app's own chat server adds to XMPP (a replacement written from the app's callers).
-- On the user host: each one-to-one chat message is acknowledged to its sender with the same id and
-- a JSON body {receiveTime, serverMsgid} (ChatLogic.sendMessage waits for it), stamped with the
-- createTime and serverMsgid properties and kept in the history; IQs of the app's own namespaces:
-- "com.synoria.multi.room" (the user's group rooms, a room's info and members, leave, dismiss,
-- remove members, rename), "com.synoria.permission" (what a contact allows the user; a change is
-- kept and handed to the contact), "com.synoria.history" (the kept messages of a chat or room, a
-- message deleted, the user's chats with their last messages) and "com.synoria.media" (handed to
-- the user it names). On the MUC host: an invited user becomes a member, and a member's group
-- message is acknowledged, kept and handed to every other member, online or offline; a message to
-- a room that its sender is not a member of (or that is gone) is acknowledged as not sent.
-- For the app's Smack 3.2.1, a new room's "created" status comes last and the room form also has
-- the fields that the app answers.
local st = require "util.stanza";
local jid = require "util.jid";
local json = require "util.json";
local uuid = require "util.uuid";
local rostermanager = require "core.rostermanager";
local synoria = module:require("synoria");

local PROPS, now_ms, stamp, room_id, query_of = synoria.PROPS, synoria.now_ms, synoria.stamp, synoria.room_id, synoria.query_of;
local ROOM_NS = "com.synoria.multi.room";

-- Shared by the user host and the MUC host: each user's name and picture as their last message
-- gave them, and the messages kept for the history, oldest first.
local profiles = module:shared("/synoria/profiles");
local history = module:shared("/synoria/history");

local function ack(to, from, id, fields)
	module:send(st.message({ to = to, from = from, id = id }):text_tag("body", json.encode(fields)));
end

-- Keeps a message from one bare JID to another (a user or a room) with its Smack properties.
local function keep(stanza, from, to, id, now)
	local props = {};
	for property in (stanza:get_child("properties", PROPS) or st.stanza("none")):childtags("property") do
		local value = property:get_child("value");
		local text = value and value:get_text();
		props[property:get_child_text("name") or ""] = value and value.attr.type ~= "string" and tonumber(text) or text;
	end
	if props.fromNickName then profiles[from] = { nickName = props.fromNickName, imgUrl = props.fromImgUrl }; end
	history[#history + 1] = { id = id, clientmsgid = stanza.attr.id, from = from, to = to, createtime = now,
		content = stanza:get_child_text("body"), properties = json.encode(props) };
end

local function room_info(room, user)
	return { roomID = room_id(room.jid), roomJid = room.jid, roomName = room:get_name() or jid.node(room.jid),
		roomOwer = room:get_affiliation(user) == "owner" };
end

if module:get_host_type() == "local" then
	local muc_host = "conference." .. module.host;
	local permissions = module:open_store("synoria_permission"); -- setter -> { contact JID = JSON }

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
		keep(stanza, jid.bare(event.origin.full_jid), jid.bare(stanza.attr.to), id, now);
		stamp(stanza, id, now);
		event.origin.send(st.message({ to = event.origin.full_jid, from = module.host, id = stanza.attr.id })
			:text_tag("body", json.encode({ receiveTime = now, serverMsgid = id })));
	end
	module:hook("pre-message/bare", chat_ack);
	module:hook("pre-message/full", chat_ack);

	local function to_sessions(user, stanza)
		local sessions = prosody.bare_sessions[user];
		for _, session in pairs(sessions and sessions.sessions or {}) do
			local copy = st.clone(stanza);
			copy.attr.to = session.full_jid;
			session.send(copy);
		end
		return sessions ~= nil;
	end

	local function room_by_id(muc, id)
		for room in muc.all_rooms() do
			if room_id(room.jid) == id then return room; end
		end
	end

	-- The room's members, named as their messages or else the user's roster name them.
	local function members(room, user)
		local list, roster = {}, rostermanager.load_roster(jid.split(user)) or {};
		for member, affiliation, data in room:each_affiliation() do
			if affiliation ~= "outcast" then
				local profile, item = profiles[member] or {}, roster[member] or {};
				list[#list + 1] = { roomId = room_id(room.jid), userId = tonumber(jid.node(member)) or 0,
					ownerId = tonumber(jid.node(user)) or 0, nickName = profile.nickName or item.name or jid.node(member),
					imgUrl = profile.imgUrl or "", createTime = data and data.createTime or 0 };
			end
		end
		return list;
	end

	-- The request's stanza, its payload, the asking user, the rooms' service, the action and its JSON body.
	local function request(event)
		local stanza = event.stanza;
		local data = stanza.tags[1];
		local muc = prosody.hosts[muc_host] and prosody.hosts[muc_host].modules.muc;
		return stanza, data, jid.bare(stanza.attr.from or event.origin.full_jid), muc, data.attr.action, query_of(data);
	end

	local function rooms(event)
		local stanza, data, user, muc, action, query = request(event);
		local room = muc and tonumber(query.roomID) and room_by_id(muc, tonumber(query.roomID));
		local mine = room and room:get_affiliation(user);
		local answer = "failed";
		if muc and action == "getRooms" then
			local list = {};
			for each in muc.all_rooms() do
				if each:get_affiliation(user) then list[#list + 1] = room_info(each, user); end
			end
			answer = '{"rooms":' .. json.encode_array(list) .. '}';
		elseif muc and action == "getRoomInfo" then
			room = query.roomName and muc.get_room_from_jid(jid.join(query.roomName, muc_host));
			if room then answer = json.encode(room_info(room, user)); end
		elseif muc and action == "getRoomMembers" then
			if mine then answer = '{"members":' .. json.encode_array(members(room, user)) .. '}'; end
		elseif muc and action == "leaveRoom" then
			if mine and room:set_affiliation(true, user, "none") then answer = "succeed"; end
		elseif muc and action == "dismissRoom" then
			if mine == "owner" and room:destroy(nil, "dismissed") then answer = "succeed"; end
		elseif muc and action == "deleteMember" then
			if mine == "owner" then
				for _, member in ipairs(query.members or {}) do room:set_affiliation(true, jid.bare(member.jid), "none"); end
				answer = "succeed";
			end
		elseif muc and action == "editRoomName" then
			if mine and type(query.newRoomName) == "string" then
				room:set_name(query.newRoomName);
				room:save(true);
				answer = "succeed";
			end
		else
			event.origin.send(st.error_reply(stanza, "cancel", "feature-not-implemented"));
			return true;
		end
		event.origin.send(st.reply(stanza):tag("data", { xmlns = ROOM_NS }):text(answer));
		return true;
	end

	-- Answered in the namespace that the app's parser reads ("jabber:iq:permission").
	local function permission(event)
		local stanza = event.stanza;
		local data = stanza.tags[1];
		local user = jid.bare(stanza.attr.from or event.origin.full_jid);
		local answer = "failed";
		if data.attr.action == "getPermission" then -- its userJid comes without quotes
			local contact = jid.bare((data:get_text() or ""):match('"userJid"%s*:%s*"?([^",}%s]+)') or "");
			answer = (permissions:get(jid.node(contact)) or {})[user] or "default";
		elseif data.attr.action == "updatePermission" then
			local query = query_of(data);
			if type(query.userJid) == "string" and type(query.propValue) == "table" then
				local contact, value = jid.bare(query.userJid), json.encode(query.propValue);
				local set = permissions:get(jid.node(user)) or {};
				set[contact] = value;
				permissions:set(jid.node(user), set);
				to_sessions(contact, st.iq({ type = "set", from = module.host, id = uuid.generate() })
					:tag("permission", { xmlns = "jabber:iq:permission", action = "permissionChanged" })
					:text('{"fromUserId":' .. (tonumber(jid.node(user)) or 0) .. ',"propValue":' .. value .. '}'));
				answer = "succeed";
			end
		else
			event.origin.send(st.error_reply(stanza, "cancel", "feature-not-implemented"));
			return true;
		end
		event.origin.send(st.reply(stanza):tag("permission", { xmlns = "jabber:iq:permission" }):text(answer));
		return true;
	end

	-- Whether the user wrote or got the kept message (in a room: is a member of it).
	local function shares(m, user, muc)
		if m.from == user or m.to == user then return true; end
		local room = muc and muc.get_room_from_jid(m.to);
		return room ~= nil and room:get_affiliation(user) ~= nil;
	end

	local function history_iq(event)
		local stanza, data, user, muc, action, query = request(event);
		local answer;
		if action == "getMessage" then -- newest first: "limit" messages skipped, "size" given
			local list, skip, size = {}, tonumber(query.limit) or 0, tonumber(query.size) or 20;
			for i = #history, 1, -1 do
				local m = history[i];
				local with = query.type == 1 and ((m.from == user and m.to == query.from) or (m.from == query.from and m.to == user))
					or (query.type ~= 1 and m.to == query.from and shares(m, user, muc));
				if with then
					if skip > 0 then skip = skip - 1; elseif #list < size then list[#list + 1] = m; end
				end
			end
			answer = json.encode_array(list);
		elseif action == "delMessage" then
			answer = "false";
			for i, m in ipairs(history) do
				if m.id == query.servermsgid and shares(m, user, muc) then
					table.remove(history, i);
					answer = "true";
					break;
				end
			end
		elseif action == "getContacts" then -- each chat and room of the user, with its last messages
			local chats, list = {}, {};
			for i = #history, 1, -1 do
				local m = history[i];
				local room = muc and muc.get_room_from_jid(m.to);
				local rid = room and m.to or (m.from == user and m.to or m.from);
				if shares(m, user, muc) then
					if not chats[rid] then
						chats[rid] = room and { type = "groupchat", rid = rid, roomId = room_id(rid), roomName = room:get_name() or jid.node(rid), historyMsg = {} }
							or { type = "chat", rid = rid, historyMsg = {} };
						list[#list + 1] = chats[rid];
					end
					table.insert(chats[rid].historyMsg, 1, m);
				end
			end
			answer = json.encode_array(list);
		else
			event.origin.send(st.error_reply(stanza, "cancel", "feature-not-implemented"));
			return true;
		end
		event.origin.send(st.reply(stanza):tag("history", { xmlns = "com.synoria.history" }):text(answer));
		return true;
	end

	-- A call's signalling: handed to the named user's sessions.
	local function media(event)
		local stanza = event.stanza;
		local copy = st.clone(stanza);
		copy.attr.from = event.origin.full_jid or stanza.attr.from;
		if to_sessions(jid.bare(stanza.attr.to), copy) then
			event.origin.send(st.reply(stanza));
		else
			event.origin.send(st.error_reply(stanza, "wait", "recipient-unavailable"));
		end
		return true;
	end

	for _, kind in ipairs({ "get", "set" }) do
		for _, to in ipairs({ "self", "host" }) do
			module:hook("iq-" .. kind .. "/" .. to .. "/" .. ROOM_NS .. ":data", rooms);
			module:hook("iq-" .. kind .. "/" .. to .. "/com.synoria.permission:permission", permission);
			module:hook("iq-" .. kind .. "/" .. to .. "/com.synoria.history:history", history_iq);
		end
	end
	module:hook("iq-set/bare/com.synoria.media:media", media);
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

	-- A member's createTime: when the user first got an affiliation in the room.
	module:hook("muc-pre-set-affiliation", function(event)
		if event.affiliation ~= "none" and not (event.previous_data and event.previous_data.createTime) then
			event.data = event.data or {};
			event.data.createTime = now_ms();
		end
	end);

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
		local id, now = uuid.generate(), now_ms();
		if not affiliation or affiliation == "outcast" then
			ack(stanza.attr.from, jid.bare(stanza.attr.to), stanza.attr.id, { receiveTime = now, serverMsgid = id, MsgSendResult = "0" });
			return true;
		end
		keep(stanza, from, room.jid, id, now);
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
