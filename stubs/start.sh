#!/usr/bin/env bash
# Starts the HTTPS stand-in (stubs/server) for m.juzimi.com, file.juzimi.com and
# api-cn.faceplusplus.com on 127.0.0.1:443 and waits until it answers. It makes its self-signed
# certificate with keytool and a trust store for the app's JVM (stubs/run/truststore.p12);
# stubs/hosts maps the three names to 127.0.0.1 (jdk.net.hosts.file). Port 443 needs root.
set -euo pipefail
cd "$(dirname "$0")"
RUN=run
PASS=changeit
mkdir -p "$RUN/classes"
if [ ! -f "$RUN/server.p12" ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=m.juzimi.com" -ext "SAN=dns:m.juzimi.com,dns:file.juzimi.com,dns:api-cn.faceplusplus.com,dns:localhost" \
    -keystore "$RUN/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS"
  keytool -exportcert -alias standin -keystore "$RUN/server.p12" -storepass "$PASS" -file "$RUN/standin.crt"
  rm -f "$RUN/truststore.p12"
  keytool -importcert -noprompt -alias standin -file "$RUN/standin.crt" \
    -keystore "$RUN/truststore.p12" -storetype PKCS12 -storepass "$PASS"
fi
javac -encoding UTF-8 -d "$RUN/classes" server/*.java
# a stand-in started before by this script is replaced
if [ -f "$RUN/server.pid" ] && kill "$(cat "$RUN/server.pid")" 2>/dev/null; then
  while (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do sleep 0.2; done
fi
nohup java -Djava.awt.headless=true -cp "$RUN/classes" StandIn "$RUN/server.p12" "$PASS" 443 > "$RUN/server.log" 2>&1 &
PID=$!
echo $PID > "$RUN/server.pid"
# started only once this server says it listens; it exits at once when 443 is held by another
for _ in $(seq 1 100); do
  if grep -q "stand-in listening" "$RUN/server.log"; then
    echo "stand-in started (log: stubs/$RUN/server.log)"
    exit 0
  fi
  kill -0 "$PID" 2>/dev/null || break
  sleep 0.2
done
echo "stand-in did not start" >&2
cat "$RUN/server.log" >&2
exit 1
