-- The app's call-centre service as a prosody component (a replacement written from the app's
-- callers): a room's members are the users who wrote or sent presence to it and the users invited
-- with <x xmlns="org.jingcailvtu.callcenter/#user"><invite to=.../></x> (<delete/> removes them).
-- A message to the room is acknowledged to its sender ({receiveTime, serverMsgid, MsgSendResult})
-- and handed, from room/<sender>, to every other member; one to room/<user> goes to that user only.
local st = require "util.stanza";
local jid = require "util.jid";
local json = require "util.json";
local uuid = require "util.uuid";
local time = require "util.time";

local PROPS = "http://www.jivesoftware.com/xmlns/xmpp/properties";
local USER_NS = "org.jingcailvtu.callcenter/#user";
local members = {}; -- room JID -> set of bare user JIDs

local function room_members(room)
	members[room] = members[room] or {};
	return members[room];
end

local function handle_message(event)
	local stanza = event.stanza;
	local room, only = jid.bare(stanza.attr.to), jid.resource(stanza.attr.to);
	local from = jid.bare(stanza.attr.from);
	local set = room_members(room);
	set[from] = true;
	local x = stanza:get_child("x", USER_NS);
	if x then
		for invite in x:childtags("invite") do set[jid.bare(invite.attr.to)] = true; end
		for delete in x:childtags("delete") do set[jid.bare(delete.attr.to)] = nil; end
	end
	if stanza.attr.type == "error" or not stanza:get_child("body") then return true; end
	local id, now = uuid.generate(), math.floor(time.now() * 1000);
	module:send(st.message({ to = stanza.attr.from, from = room, id = stanza.attr.id })
		:text_tag("body", json.encode({ receiveTime = now, serverMsgid = id, MsgSendResult = "1" })));
	for member in pairs(set) do
		if member ~= from and (not only or jid.bare(only) == member) then
			local copy = st.clone(stanza);
			copy.attr.from = room .. "/" .. from;
			copy.attr.to = member;
			local props = copy:get_child("properties", PROPS);
			if props then
				props:add_direct_child(st.stanza("property"):text_tag("name", "createTime")
					:text_tag("value", tostring(now), { type = "long" }));
				props:add_direct_child(st.stanza("property"):text_tag("name", "serverMsgid")
					:text_tag("value", id, { type = "string" }));
			end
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
		room_members(jid.bare(stanza.attr.to))[jid.bare(stanza.attr.from)] = true;
	end
	return true;
end
module:hook("presence/bare", handle_presence);
module:hook("presence/full", handle_presence);
