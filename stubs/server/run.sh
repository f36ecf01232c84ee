#!/bin/bash
# Runs the given Maven command with the server stand-in started, and the JVM options that point the
# app's host names at it, then stops the stand-in. E.g. bash stubs/server/run.sh mvn -B test
set -e
cd "$(dirname "$0")/../.."
bash stubs/server/start.sh > /dev/null
trap 'bash stubs/server/stop.sh' EXIT
"$@" -Dstandin.args="$(cat target/standin/jvm.args)"
