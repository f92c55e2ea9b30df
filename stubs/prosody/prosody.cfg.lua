-- The app's chat server, played by Debian's prosody on 127.0.0.1: plain login with no TLS, the
-- XMPP host that CommonVersionDef names, group rooms on conference.<host>, the call centres on
-- callcenter.chat.example and callcenter.example (the support room), and mod_synoria /
-- mod_callcenter (beside this file) for what the app's own server adds. PROSODY_DATA is the
-- folder for data, pid and log; XMPP_PORT the client port.
--   PROSODY_DATA=/tmp/synoria-prosody prosody -F --config stubs/prosody/prosody.cfg.lua
local dir = ENV_PROSODY_DATA or "/tmp/synoria-prosody"
local here = CFG_CONFIGDIR or "."
if here:sub(1, 1) ~= "/" then here = require "lfs".currentdir() .. "/" .. here end
data_path = dir
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
certificates = dir
run_as_root = true
plugin_paths = { here }
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) or 5222 }
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix", "synoria", "callcenter" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "chatcn.tripchat.example"

Component "conference.chatcn.tripchat.example" "muc"
	modules_enabled = { "synoria" }

Component "callcenter.chat.example" "callcenter"

Component "callcenter.example" "callcenter"
