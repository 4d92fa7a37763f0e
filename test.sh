#!/bin/bash
# Builds the project and runs all tests under Robolectric.
set -euo pipefail
"$(dirname "$0")/stubs/server/start-server.sh"   # the stand-in server (stubs/server)
trap "'$(cd "$(dirname "$0")" && pwd)/stubs/server/stop-server.sh'" EXIT
cd "$(dirname "$0")"
. stubs/stub.env
mvn -B test
