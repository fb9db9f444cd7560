#!/bin/sh
# Stand-in for the MktTime MySQL data server: starts Debian's MariaDB on this machine (port 3306) unless one
# answers already, and loads a fresh markettimedb: the main office tables and read procedures
# (mainoffice.sql) and the MySQL-only part (mysql.sql). The tests log in as "standin" (password "standin")
# to fill it and to add rep group accounts. Run as root: sh stubs/server/mariadb.sh
set -e
cd "$(dirname "$0")"
if ! mariadb-admin ping >/dev/null 2>&1; then
  datadir=/tmp/reptime-mariadb
  [ -d "$datadir/mysql" ] || mariadb-install-db --user=root --datadir="$datadir" >/dev/null
  mkdir -p /run/mysqld
  nohup mariadbd --user=root --datadir="$datadir" --socket=/run/mysqld/mysqld.sock --port=3306 >/tmp/reptime-mariadb.log 2>&1 &
  tries=0
  until mariadb-admin ping >/dev/null 2>&1; do
    tries=$((tries + 1)); [ "$tries" -lt 60 ] || { cat /tmp/reptime-mariadb.log; exit 1; }; sleep 1
  done
fi
mariadb -uroot -e "DROP DATABASE IF EXISTS markettimedb; CREATE DATABASE markettimedb;
  CREATE USER IF NOT EXISTS 'standin'@'localhost' IDENTIFIED BY 'standin';
  GRANT ALL PRIVILEGES ON *.* TO 'standin'@'localhost' WITH GRANT OPTION;"
mariadb -uroot --init-command="SET sql_mode = CONCAT(@@sql_mode, ',ANSI_QUOTES')" markettimedb < mainoffice.sql
mariadb -uroot --init-command="SET sql_mode = CONCAT(@@sql_mode, ',ANSI_QUOTES')" markettimedb < mysql.sql
