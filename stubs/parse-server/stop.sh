#!/bin/sh
# Stops the local Parse server and its PostgreSQL cluster started by start.sh.
case "${PARSE_DATA_DIR:=/tmp/garvavan-parse-server}" in /*) ;; *) PARSE_DATA_DIR="$PWD/$PARSE_DATA_DIR" ;; esac
cd "$(dirname "$0")"
PID_FILE="$PARSE_DATA_DIR/parse-server.pid"
if [ -f "$PID_FILE" ]; then
  PID="$(cat "$PID_FILE")"
  kill "$PID" 2>/dev/null || true
  while kill -0 "$PID" 2>/dev/null; do sleep 0.2; done
  rm -f "$PID_FILE"
fi
if [ -f "$PARSE_DATA_DIR/pg/PG_VERSION" ]; then
  su -s /bin/sh postgres -c "/usr/lib/postgresql/15/bin/pg_ctl -D '$PARSE_DATA_DIR/pg' -m fast stop" >/dev/null 2>&1 || true
fi
