#!/usr/bin/env bash
# Stops server.js if start.sh started it (PostgreSQL is left running).
cd "$(dirname "$0")"
if [ -f run/server.pid ]; then
  kill "$(cat run/server.pid)" 2>/dev/null || true
  rm -f run/server.pid
fi
