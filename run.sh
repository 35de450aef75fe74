#!/usr/bin/env bash
# The start command: ./run.sh 001 or ./run.sh 002. Builds when a jar is missing, starts the backend
# stand-in (stubs/, standin.backend.NitroServer) on 127.0.0.1, then starts the stand-in client with
# that build's mod jar through the loader stand-in, reading console commands on standard input.
# Extra JVM options (e.g. -Dnitro.autotest=true, -Dnitro.background=/path.png) go in JAVA_OPTS;
# NITRO_PARTNERS names the backend's partner list (a JSON file). The file dialogs run the desktop's
# file chooser stand-in, stubs/bin/zenity, which picks the file NITRO_SKY_IMAGE names (unset: cancel);
# tinyfd (002) opens no dialog without a DISPLAY.
set -euo pipefail
part=${1:?usage: ./run.sh 001|002}
cd "$(dirname "$0")"
jar=${part}_pridevan/target/pridevan-${part}-1.0.0.jar
agent=stubs/target/stubs-1.0.0.jar
[ -f "$jar" ] && [ -f "$agent" ] || mvn -q -B package -DskipTests >&2
cp="$jar:$(cat ${part}_pridevan/target/classpath.txt)"
port=${NITRO_PORT:-8787}
export PATH="$PWD/stubs/bin:$PATH" DISPLAY=${DISPLAY:-:0}
java ${NITRO_PARTNERS:+-Dnitro.partners="$NITRO_PARTNERS"} -cp "$cp" standin.backend.NitroServer "$port" >&2 &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
sleep 1
java -javaagent:"$agent" -Dnitro.api="http://127.0.0.1:$port" -Dstandin.gameDir="run/$part" ${JAVA_OPTS:-} \
    -cp "$cp" standin.Client
