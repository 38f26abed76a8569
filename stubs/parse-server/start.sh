#!/bin/sh
# Starts the local Parse server (stand-in for the app's hosted backend) on its own PostgreSQL
# cluster and loads the sample data. Settings: PARSE_DATA_DIR, PG_PORT, PARSE_PORT.
set -e
case "${PARSE_DATA_DIR:=/tmp/garvavan-parse-server}" in /*) ;; *) PARSE_DATA_DIR="$PWD/$PARSE_DATA_DIR" ;; esac
cd "$(dirname "$0")"
export PARSE_DATA_DIR
export PG_PORT="${PG_PORT:-5433}"
export PARSE_PORT="${PARSE_PORT:-1337}"
PG_BIN=/usr/lib/postgresql/15/bin
PG_DIR="$PARSE_DATA_DIR/pg"
as_postgres() { su -s /bin/sh postgres -c "$*"; }

mkdir -p "$PARSE_DATA_DIR"
if [ ! -f "$PG_DIR/PG_VERSION" ]; then
  mkdir -p "$PG_DIR"
  chown postgres "$PG_DIR"
  as_postgres "$PG_BIN/initdb -D '$PG_DIR' -U postgres --auth=trust" >"$PARSE_DATA_DIR/initdb.log"
fi
if ! as_postgres "$PG_BIN/pg_ctl -D '$PG_DIR' status" >/dev/null 2>&1; then
  as_postgres "$PG_BIN/pg_ctl -D '$PG_DIR' -l '$PG_DIR/postgres.log' -w \
    -o \"-c listen_addresses=127.0.0.1 -p $PG_PORT -k '$PG_DIR'\" start" >/dev/null
fi
psql() { as_postgres "$PG_BIN/psql -h 127.0.0.1 -p $PG_PORT -U postgres -tAc \"$1\""; }
[ "$(psql "SELECT 1 FROM pg_database WHERE datname = 'garvavan'")" = 1 ] || psql "CREATE DATABASE garvavan" >/dev/null

[ -d node_modules ] || npm ci --no-audit --no-fund

PID_FILE="$PARSE_DATA_DIR/parse-server.pid"
if ! { [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; }; then
  nohup node server.js >"$PARSE_DATA_DIR/parse-server.log" 2>&1 &
  echo $! >"$PID_FILE"
fi
i=0
until curl -sf "http://127.0.0.1:$PARSE_PORT/parse/health" >/dev/null; do
  i=$((i + 1))
  if [ $i -gt 60 ] || ! kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
    echo "Parse server did not come up; see $PARSE_DATA_DIR/parse-server.log:" >&2
    tail -20 "$PARSE_DATA_DIR/parse-server.log" >&2
    exit 1
  fi
  sleep 1
done
node server.js load
echo "Parse server at http://127.0.0.1:$PARSE_PORT/parse (data in $PARSE_DATA_DIR)"
