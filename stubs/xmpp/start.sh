#!/bin/sh
# Starts the replacement chat server (Debian's prosody) for chat.example on localhost:5222.
# Run as root; running it again leaves a running server and the existing certificate alone.
# State goes to target/xmpp: data/ (owned by prosody), certs/, prosody.cfg.lua and
# truststore.jks (password "changeit") for the JVMs that connect.
set -e
[ "$(id -u)" = 0 ] || { echo "start.sh: run as root" >&2; exit 1; }

HERE=$(cd "$(dirname "$0")" && pwd)
DIR=$(cd "$HERE/../.." && pwd)/target/xmpp
CFG=$DIR/prosody.cfg.lua

mkdir -p "$DIR/data" "$DIR/certs"
chown prosody:prosody "$DIR/data"

if [ ! -f "$DIR/certs/chat.example.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=chat.example \
        -addext subjectAltName=DNS:chat.example \
        -keyout "$DIR/certs/chat.example.key" -out "$DIR/certs/chat.example.crt" 2>/dev/null
    chgrp prosody "$DIR/certs/chat.example.key"
    chmod 640 "$DIR/certs/chat.example.key"
    rm -f "$DIR/truststore.jks"
fi
if [ ! -f "$DIR/truststore.jks" ]; then
    keytool -importcert -noprompt -alias chat.example -file "$DIR/certs/chat.example.crt" \
        -keystore "$DIR/truststore.jks" -storetype jks -storepass changeit >/dev/null 2>&1
fi

sed -e "s|@DIR@|$DIR|g" -e "s|@HERE@|$HERE|g" "$HERE/prosody.cfg.lua" > "$CFG"

if ! prosodyctl --config "$CFG" status >/dev/null 2>&1; then
    prosodyctl --config "$CFG" start
fi
