#!/usr/bin/env bash
# Starts Debian's prosody as the XMPP server for the domain localhost: client port 5222 on
# 127.0.0.1 with STARTTLS, admin@localhost (password secret) allowed to run add-user.
# Writes its config, a self-signed certificate and the tests' trust store under target/xmpp.
# Starts nothing when a server already answers on 5222. Stop it: ./xmpp-server.sh stop
set -e
d=$(cd "$(dirname "$0")" && pwd)/target/xmpp
ctl() { prosodyctl --config "$d/prosody.cfg.lua" "$@"; }
if [ "$1" = stop ]; then ctl stop; exit; fi
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit
mkdir -p "$d/data"
openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=localhost \
  -addext subjectAltName=DNS:localhost -keyout "$d/key.pem" -out "$d/cert.pem" 2>/dev/null
rm -f "$d/truststore.p12"
keytool -importcert -noprompt -alias localhost -file "$d/cert.pem" \
  -keystore "$d/truststore.p12" -storetype PKCS12 -storepass secret 2>/dev/null
cat > "$d/prosody.cfg.lua" <<CFG
run_as_root = true -- the tests run as whoever builds, root on CI
data_path = "$d/data"
pidfile = "$d/prosody.pid"
log = "$d/prosody.log"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
admins = { "admin@localhost" }
modules_enabled = { "roster", "saslauth", "tls", "disco", "admin_adhoc", "posix" }
certificates = "$d"
ssl = { key = "$d/key.pem", certificate = "$d/cert.pem" }
VirtualHost "localhost"
CFG
ctl start
ctl register admin localhost secret
