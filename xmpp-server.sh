#!/usr/bin/env bash
# The tests' XMPP server (see README). ejabberd runs as the user ejabberd, so its files and the
# tests' trust store go to /tmp/xmppadmin-xmpp, outside the checkout.
set -e
d=/tmp/xmppadmin-xmpp
ctl() { ejabberdctl --config-dir $d --config $d/ejabberd.yml --spool $d/spool --logs $d/logs "$@"; }
if [ "$1" = stop ]; then ctl stop; ctl stopped; exit; fi
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit
rm -rf $d; mkdir -p $d/spool $d/logs
openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=localhost \
  -addext subjectAltName=DNS:localhost -keyout $d/server.pem -out $d/cert.pem 2>/dev/null
cat $d/cert.pem >> $d/server.pem
keytool -importcert -noprompt -alias localhost -file $d/cert.pem \
  -keystore $d/truststore.p12 -storetype PKCS12 -storepass secret 2>/dev/null
cat > $d/ejabberd.yml <<CFG
hosts: [localhost]
certfiles: [$d/server.pem]
listen: [{port: 5222, ip: "127.0.0.1", module: ejabberd_c2s, starttls_required: true}]
acl: {admin: {user: ["admin@localhost"]}}
access_rules: {configure: {allow: admin}}
modules: {mod_adhoc: {}, mod_configure: {}, mod_disco: {}, mod_roster: {}}
CFG
chown -R ejabberd $d
ctl start
ctl started
ctl register admin localhost secret
