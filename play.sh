#!/usr/bin/env bash
# Builds the game, starts the game server's stand-in on loopback and opens the game in MicroEmulator.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" server.StandInServer 38889 &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhero.server=127.0.0.1:38889 -Dhero.gateway=127.0.0.1:38889 -cp "$CP" \
	org.microemu.app.Main --appclassloader system Hero
