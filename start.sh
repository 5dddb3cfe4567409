#!/usr/bin/env bash
# Builds the suite, starts the stand-in server from stubs/, then the suite in MicroEmulator's
# window, with the apps' HTTP sent to the stand-in server through the proxy setting.
set -e
cd "$(dirname "$0")"
port=${PORT:-8089}
mvn -q -DskipTests package
java stubs/StubServer.java "$port" &
server=$!
trap 'kill $server' EXIT
sleep 3
java -Dsun.reflect.inflationThreshold=2147483647 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "target/lib/*" org.microemu.app.${EMULATOR:-Main} --rms memory "file:$PWD/suite.jad"
