#!/usr/bin/env bash
# Starts the app as its users run it here: the backend stand-in (stubs/backend) on this machine, then
# MainActivity under Robolectric (the StartApp runner), which prints what the screens show and saves
# screenshots under target/.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8765}
mkdir -p target
python3 stubs/backend/server.py --port "$PORT" > target/backend.log 2>&1 &
BACKEND=$!
trap 'kill $BACKEND 2>/dev/null' EXIT
for _ in $(seq 50); do (echo > /dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break; sleep 0.1; done
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dlevel.backend.url=http://127.0.0.1:$PORT/ -Dlevel.country.url=http://127.0.0.1:$PORT/country \
  | grep -E '^== |Tests run:|BUILD|ERROR'
echo "== Backend stand-in log:"; cat target/backend.log
