#!/bin/bash
# Stand-in for the hospital's web services: (re)starts it in the background with empty written state,
# and waits until it answers. The build runs this before the tests and the start host.
cd "$(dirname "$0")"
pkill -f 'Server \. target/server.p12' 2>/dev/null && sleep 1
rm -rf state
mkdir -p target
nohup ./run.sh > target/server.log 2>&1 &
for i in $(seq 120); do
  (echo > /dev/tcp/localhost/443) 2>/dev/null && exit 0
  sleep 0.5
done
cat target/server.log; exit 1
