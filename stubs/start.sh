#!/usr/bin/env bash
# Starts the app's servers on this machine (stand-ins, see README): PostgreSQL with a fresh
# database, then server.js in the background; waits until Parse answers its health check.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster >/dev/null || ! command -v node >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql nodejs npm curl >/dev/null
fi
bash stop.sh
version=$(ls /etc/postgresql | sort -n | tail -1)
pg_ctlcluster "$version" main start 2>/dev/null || pg_ctlcluster "$version" main status >/dev/null
for i in $(seq 1 30); do su postgres -c "pg_isready -q" && break; sleep 1; done
su postgres -c "psql -q -v ON_ERROR_STOP=1" <<'SQL'
SELECT 'CREATE ROLE usrapp LOGIN PASSWORD ''usrapp''' WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'usrapp')\gexec
DROP DATABASE IF EXISTS usrapp;
CREATE DATABASE usrapp OWNER usrapp;
SQL
[ -d node_modules ] || npm ci --no-audit --no-fund
mkdir -p run
rm -f run/mail.log
nohup node server.js > run/server.log 2>&1 &
echo $! > run/server.pid
for i in $(seq 1 60); do
  if curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then echo "servers up on 127.0.0.1:1337"; exit 0; fi
  kill -0 "$(cat run/server.pid)" 2>/dev/null || break
  sleep 1
done
cat run/server.log
exit 1
