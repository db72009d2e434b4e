#!/usr/bin/env bash
# Starts the app in its host here, Robolectric (cn.brarerix.AppStart), with the stand-ins the screens need
# running on this machine: the cloud API (stubs/server) and the teacher's PC (stubs/pc), both on 127.0.0.1.
# Type commands at the prompt (see README); "pc LINE" types LINE at the teacher-PC stand-in's console.
set -e
cd "$(dirname "$0")/.."
CLOUD_PORT=${CLOUD_PORT:-18080}
mvn -B -ntp -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test < /dev/null
bash stubs/server/run.sh "$CLOUD_PORT" > target/cloud-server.log 2>&1 &
cloud=$!
rm -f target/pc-console && mkfifo target/pc-console
(exec 3<>target/pc-console; exec bash stubs/pc/run.sh <&3 > target/teacher-pc.log 2>&1) &
pc=$!
trap 'kill $cloud $pc 2>/dev/null' EXIT
sleep 3
java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dk12.cloud.server="http://127.0.0.1:$CLOUD_PORT" \
    -Dk12.pc.console=target/pc-console -Dk12.pc.log=target/teacher-pc.log \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" cn.brarerix.AppStart
