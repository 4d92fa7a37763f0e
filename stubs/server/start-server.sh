#!/bin/bash
# Starts the stand-in server (stubs/server/server.py) in the background for a run: makes
# target/stubs/ with a fresh self-signed certificate for every host in stubs/hosts.txt, the PKCS12
# trust store the JVM reads (javax.net.ssl.trustStore) and the hosts file (jdk.net.hosts.file),
# then waits until the server accepts connections. The server listens on 127.0.0.1:443, or, when
# another worktree's server holds that address, on a 127.x.y.1 address of its own (written to
# target/stubs/address; the hosts file points there).
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
OUT=$ROOT/target/stubs
STOREPASS=standin-trust   # a throwaway trust store's password (also in pom.xml's argLine)
[ -f "$ROOT/stubs/stub.env" ] && . "$ROOT/stubs/stub.env"
"$ROOT/stubs/server/stop-server.sh"
mkdir -p "$OUT"
rm -f "$OUT"/{cert.pem,key.pem,truststore.p12,hosts,address,received.jsonl}

hosts=$(grep -hv '^\s*#' "$ROOT/stubs/hosts.txt" | tr -d ' \r' | grep . | sort -u)
game_id=$(python3 -c 'import json,sys; print(json.load(open(sys.argv[1])).get("gameID",""))' \
  "$ROOT/src/main/assets/GTSDK.json" 2>/dev/null || true)
[ -n "$game_id" ] && hosts="$hosts vi-$game_id.gamewallet.example"
san=$(for h in $hosts '*.gamewallet.example'; do printf 'DNS:%s,' "$h"; done)
openssl req -x509 -newkey rsa:2048 -nodes -days 7 -subj "/CN=stand-in server" \
  -keyout "$OUT/key.pem" -out "$OUT/cert.pem" -addext "subjectAltName=${san%,}" 2>/dev/null
keytool -importcert -noprompt -alias stand-in -file "$OUT/cert.pem" -keystore "$OUT/truststore.p12" \
  -storetype PKCS12 -storepass "$STOREPASS" >/dev/null 2>&1

own=$(printf '%s' "$ROOT" | cksum | awk '{print "127." ($1 % 250 + 1) "." (int($1 / 250) % 250 + 1) ".1"}')
cd "$ROOT"
nohup python3 stubs/server/server.py --dir "$OUT" --addr 127.0.0.1 --addr "$own" \
  >"$OUT/server.log" 2>&1 &
echo $! >"$OUT/server.pid"
for _ in $(seq 100); do
  if [ -s "$OUT/address" ] && python3 -c 'import socket,sys; socket.create_connection((sys.argv[1], 443), 1).close()' \
      "$(cat "$OUT/address")" 2>/dev/null; then
    addr=$(cat "$OUT/address")
    { echo "127.0.0.1 localhost"; for h in $hosts; do echo "$addr $h"; done; } >"$OUT/hosts"
    exit 0
  fi
  kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null || break
  sleep 0.1
done
echo "stand-in server did not start; see $OUT/server.log" >&2
cat "$OUT/server.log" >&2
exit 1
