#!/bin/bash
# Makes the backend replacement's TLS key pair and a truststore that trusts it, once, under $1 (e.g. target/backend):
# server.p12 (key, read by BackendServer) and truststore.p12 (given to the tests' JVM by -Djavax.net.ssl.trustStore).
# The certificate names every host of stubs/server/hosts. Password: changeit.
set -e
dir=$1; hosts=$(dirname "$0")/hosts
[ -f "$dir/server.p12" ] && [ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"; rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.cer"
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$hosts")ip:127.0.0.1
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
  -ext "SAN=$san" -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
keytool -importcert -noprompt -alias backend -file "$dir/server.cer" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass changeit
