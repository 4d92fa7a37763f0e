#!/bin/bash
# Stops the stand-in server that start-server.sh started from this worktree (its pid file).
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
PIDFILE=$ROOT/target/stubs/server.pid
if [ -f "$PIDFILE" ]; then
  pid=$(cat "$PIDFILE")
  if grep -q 'server.py' "/proc/$pid/cmdline" 2>/dev/null && kill "$pid" 2>/dev/null; then
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  fi
  rm -f "$PIDFILE"
fi
exit 0
