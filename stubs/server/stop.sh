#!/bin/bash
# Stops the server stand-in started by start.sh, by the pid it wrote in the work dir.
W=${1:-$(cd "$(dirname "$0")/../.." && pwd)/target/standin}
[ -f "$W/standin.pid" ] || exit 0
PID=$(cat "$W/standin.pid")
kill "$PID" 2>/dev/null
for i in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
rm -f "$W/standin.pid"
