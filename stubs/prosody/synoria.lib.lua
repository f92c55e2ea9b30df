-- What mod_synoria and mod_callcenter (the app's chat server replacement) both do, loaded by each
-- with module:require("synoria").
local st = require "util.stanza";
local json = require "util.json";
local time = require "util.time";

local PROPS = "http://www.jivesoftware.com/xmlns/xmpp/properties";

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

-- A room's number for the app: a hash of its JID, the same on each run.
local function room_id(room_jid)
	local h = 7;
	for i = 1, #room_jid do h = (h * 31 + room_jid:byte(i)) % 2147483647; end
	return h;
end

-- The request's JSON body, or an empty table.
local function query_of(data)
	local ok, query = pcall(json.decode, data:get_text() or "");
	return ok and type(query) == "table" and query or {};
end

return { PROPS = PROPS, now_ms = now_ms, stamp = stamp, room_id = room_id, query_of = query_of };
