#!/bin/sh
# Starts the cloud API stand-in (cloudserver.CloudServer) on port $1 (default 8080), all addresses.
set -e
cd "$(dirname "$0")"
mkdir -p ../../target/cloud-server
javac -d ../../target/cloud-server cloudserver/*.java
exec java -cp ../../target/cloud-server cloudserver.CloudServer "${1:-8080}" cloud-data.json
