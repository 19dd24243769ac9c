#!/usr/bin/env bash
# Builds the app and runs every test against the stub store server (started here, stopped after).
cd "$(dirname "$0")/.."
bash stubs/server.sh start || exit 1
trap 'bash stubs/server.sh stop' EXIT
mvn -B test "$@"
