#!/bin/bash
# Builds the project and runs all tests under Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B test
