#!/usr/bin/env bash
# Regenerates the SMI MIB parser beside MIBDefParser.jj with JavaCC 7.0.13 from Maven Central.
# MIBDefParserConstants.java stays as committed: the script stops if the grammar's tokens differ from it.
set -euo pipefail
cd "$(dirname "$0")"
JAR=~/.m2/repository/net/java/dev/javacc/javacc/7.0.13/javacc-7.0.13.jar
[ -f "$JAR" ] || mvn -B -ntp -q dependency:get -Dartifact=net.java.dev.javacc:javacc:7.0.13
OUT=$(mktemp -d)
java -cp "$JAR" javacc -OUTPUT_DIRECTORY="$OUT" MIBDefParser.jj
tokens() { grep -o 'int [A-Z_]* = [0-9]*;' "$1"; sed -n '/tokenImage/,/};/p' "$1" | tr -d ' \t\n' | sed 's/,}/}/'; }
diff <(tokens "$OUT/MIBDefParserConstants.java") <(tokens MIBDefParserConstants.java)
rm "$OUT/MIBDefParserConstants.java"
mv "$OUT"/*.java .
rmdir "$OUT"
