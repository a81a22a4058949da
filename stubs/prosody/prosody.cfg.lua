-- Stand-in for the customer-service XMPP server: Debian's prosody on 127.0.0.1:5222, no TLS, legacy auth, in-band registration.
-- Start: mkdir -p /tmp/prosody-jmk && prosody -D --config stubs/prosody/prosody.cfg.lua
run_as_root = true
pidfile = "/tmp/prosody-jmk/prosody.pid"
data_path = "/tmp/prosody-jmk"
log = { info = "/tmp/prosody-jmk/prosody.log", error = "/tmp/prosody-jmk/prosody.err" }
certificates = "/tmp/prosody-jmk"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "disco", "presence", "offline", "ping", "posix", "legacyauth", "register" }
modules_disabled = { "s2s", "saslauth", "tls" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true

-- The app takes the host string as its XMPP domain.
VirtualHost "127.0.0.1"
