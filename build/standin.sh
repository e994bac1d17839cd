#!/usr/bin/env bash
# Build step run by Maven: makes what the stand-in backend (stubs/backend) needs on this machine:
# a key and certificate for the host names the app calls (server.p12), a trust store holding that
# certificate for the JVM that runs the app (trust.p12), and a hosts file naming those hosts as
# this machine (for -Djdk.net.hosts.file). Nothing here is committed; it is made once per target/.
set -euo pipefail
dir=$1/standin; pw=standin
hosts="apps.company.example service.portal.example auth.partner.example apps.server.example
  apps.learning-portal.example content.learning-portal.example apps.portal.example portal.example
  apps.analytics-portal.example api.example play.google.com
  cognito-identity.ap-southeast-1.amazonaws.com s3.ap-southeast-1.amazonaws.com example-bucket.s3.ap-southeast-1.amazonaws.com"
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"; rm -f "$dir"/*
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:127.0.0.1
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -dname CN=apps.company.example -ext "SAN=$san" \
  -validity 3650 -keystore "$dir/server.p12" -storetype PKCS12 -storepass $pw -keypass $pw 2>/dev/null
keytool -exportcert -rfc -alias server -keystore "$dir/server.p12" -storepass $pw -file "$dir/server.pem" 2>/dev/null
keytool -importcert -noprompt -alias server -file "$dir/server.pem" -keystore "$dir/trust.p12" -storetype PKCS12 -storepass $pw 2>/dev/null
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$dir/hosts"
