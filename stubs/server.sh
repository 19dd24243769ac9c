#!/usr/bin/env bash
# Starts/stops the store server stand-in: bash stubs/server.sh start|stop
cd "$(dirname "$0")/.." || exit 1
mkdir -p target; PID=$PWD/target/stub-server.pid LOG=$PWD/target/stub-server.log
running() { [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; }
case "$1" in
  start)
    running && { echo "stub server already running"; exit 0; }
    nohup java -Djava.awt.headless=true stubs/server/StoreServer.java stubs/server/data stubs/server.jks >"$LOG" 2>&1 &
    echo $! >"$PID"
    for _ in $(seq 120); do
      (exec 3<>/dev/tcp/127.0.0.1/80 4<>/dev/tcp/127.0.0.1/443) 2>/dev/null && { echo "stub server up (log $LOG)"; exit 0; }
      running || break
      sleep 0.5
    done
    echo "stub server failed to start:"; cat "$LOG"; exit 1 ;;
  stop)
    running && { kill "$(cat "$PID")"; while running; do sleep 0.2; done; echo "stub server stopped"; }
    rm -f "$PID" ;;
  *) echo "usage: $0 start|stop"; exit 2 ;;
esac
