#!/usr/bin/env bash
# Starts the app: the stub store server, then the launcher activity under Robolectric (StartApp prints the home screen).
cd "$(dirname "$0")/.."
bash stubs/server.sh start || exit 1
trap 'bash stubs/server.sh stop' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false "$@"
