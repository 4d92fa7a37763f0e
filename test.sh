#!/bin/bash
# Builds the project and runs all tests under Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
. stubs/stub.env
mvn -B test
