#!/usr/bin/env bash
# Starts the game (the stand-in in stubs/) with the mod; player actions are read from standard input.
# Usage: ./start.sh [game directory, default run/]
set -euo pipefail
root="$(cd "$(dirname "$0")" && pwd)"
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)"
mvn -B -q -f "$root/pom.xml" -DskipTests process-classes >&2
exec "$JAVA_HOME/bin/java" -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" standin.loader.Launcher "${1:-run}"
