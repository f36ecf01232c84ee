#!/bin/bash
# Starts the server stand-in (StandIn.java) in the background and writes, in the work dir
# (default target/standin), the hosts file, key, trust store, standin.pid, standin.log and
# jvm.args: the options a JVM needs to reach the stand-in by the host names the code calls.
set -e
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
W=${1:-$ROOT/target/standin}
mkdir -p "$W" && W=$(cd "$W" && pwd)
HTTPS_HOSTS="login.apngateway.example ws.remoteconfig.example graph.facebook.com api.facebook.com"
HTTP_HOSTS="maps.googleapis.com"
PASS=standin

bash "$ROOT/stubs/server/stop.sh" "$W"

{ echo "127.0.0.1 localhost"; for h in $HTTPS_HOSTS $HTTP_HOSTS; do echo "127.0.0.1 $h"; done; } > "$W/hosts"

rm -f "$W/standin.p12" "$W/standin.crt" "$W/trust.p12"
SAN=$(for h in $HTTPS_HOSTS; do printf 'dns:%s,' "$h"; done)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 30 -dname "CN=${HTTPS_HOSTS%% *}" \
    -ext "SAN=${SAN%,}" -keystore "$W/standin.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS 2>/dev/null
keytool -exportcert -alias standin -keystore "$W/standin.p12" -storepass $PASS -file "$W/standin.crt" 2>/dev/null
keytool -importcert -noprompt -alias standin -file "$W/standin.crt" -keystore "$W/trust.p12" -storetype PKCS12 -storepass $PASS 2>/dev/null

nohup java "$ROOT/stubs/server/StandIn.java" "$W" > "$W/standin.log" 2>&1 &
echo $! > "$W/standin.pid"
for i in $(seq 150); do
    kill -0 "$(cat "$W/standin.pid")" 2>/dev/null || { cat "$W/standin.log"; echo "stand-in failed to start" >&2; exit 1; }
    grep -q listening "$W/standin.log" && break
    sleep 0.2
done
(exec 3<>/dev/tcp/127.0.0.1/443 && exec 4<>/dev/tcp/127.0.0.1/80) 2>/dev/null || { bash "$ROOT/stubs/server/stop.sh" "$W"; echo "stand-in not reachable" >&2; exit 1; }

echo "-Djdk.net.hosts.file=$W/hosts -Djavax.net.ssl.trustStore=$W/trust.p12 -Djavax.net.ssl.trustStorePassword=$PASS -Djavax.net.ssl.trustStoreType=PKCS12" > "$W/jvm.args"
cat "$W/jvm.args"
