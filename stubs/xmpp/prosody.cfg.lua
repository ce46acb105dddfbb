-- Prosody configuration for the replacement chat server: domain chat.example on localhost:5222.
-- A template: stubs/xmpp/start.sh puts the state folder in place of @DIR@ and this folder in place
-- of @HERE@, and writes the result to target/xmpp/prosody.cfg.lua.

admins = { }
plugin_paths = { "@HERE@" }
modules_enabled = { "saslauth"; "tls"; "register"; "offline"; "online_pushes"; "posix"; "roster" }
modules_disabled = { "s2s" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
authentication = "internal_plain"
-- The backend creates each user's account in-band (XEP-0077).
allow_registration = true

daemonize = true
pidfile = "@DIR@/data/prosody.pid"
data_path = "@DIR@/data"
log = { info = "@DIR@/data/prosody.log" }

VirtualHost "chat.example"
    ssl = {
        key = "@DIR@/certs/chat.example.key";
        certificate = "@DIR@/certs/chat.example.crt";
    }
