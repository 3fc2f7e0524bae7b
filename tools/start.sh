#!/usr/bin/env bash
# Starts the program: the server stand-in and HomeActivity under Robolectric (see AppStart.kt).
# Extra -D options are passed on, e.g. -Dapi.base=http://host:port/ or -Dstub.port=8765.
cd "$(dirname "$0")/.."
exec mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
