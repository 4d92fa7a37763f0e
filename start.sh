#!/bin/bash
# Starts the app under Robolectric: the Application from the manifest, then the launcher activity;
# prints the texts on screen and writes target/start.png.
set -euo pipefail
"$(dirname "$0")/stubs/server/start-server.sh"   # the stand-in server (stubs/server)
trap "'$(cd "$(dirname "$0")" && pwd)/stubs/server/stop-server.sh'" EXIT
cd "$(dirname "$0")"
. stubs/stub.env
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
