#!/usr/bin/env bash
# Makes target/server.p12: the stand-in server's (stubs/server/StubServer) self-signed key and
# certificate, whose SAN lists every host in build/server-hosts, plus the same certificate as a
# trusted entry, so the one file is both the server's key store and the tests' trust store
# (-Djavax.net.ssl.trustStore=target/server.p12 -Djavax.net.ssl.trustStorePassword=stubserver).
# Idempotent: it does nothing while the store is newer than the hosts file.
set -euo pipefail
cd "$(dirname "$0")/.."
STORE=target/server.p12
PASS=stubserver
HOSTS=build/server-hosts
if [ -s "$STORE" ] && [ "$STORE" -nt "$HOSTS" ] && [ "$STORE" -nt build/server-cert.sh ]; then
  exit 0
fi
mkdir -p target
SAN="ip:127.0.0.1"
for h in $(grep -v '^#' "$HOSTS" | awk '{for (i = 2; i <= NF; i++) print $i}' | sort -u); do
  SAN="$SAN,dns:$h"
done
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT
keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stand-in server" -ext "SAN=$SAN" \
  -storetype PKCS12 -keystore "$TMP/server.p12" -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
keytool -exportcert -alias stubserver -keystore "$TMP/server.p12" -storepass "$PASS" \
  -file "$TMP/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias stubserver-trusted -file "$TMP/server.cer" \
  -storetype PKCS12 -keystore "$TMP/server.p12" -storepass "$PASS" >/dev/null 2>&1
mv "$TMP/server.p12" "$STORE"
echo "made $STORE"
