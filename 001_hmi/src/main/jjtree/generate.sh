#!/usr/bin/env bash
# Regenerates the SQL parser of hmi.network.sql_lite from SQLParser.jjt with JJTree and JavaCC 7.0.13.
# Writes SQLParser, its runtime and the node classes that do not exist yet into the package. The
# existing SQLParserTokenManager, SQLParserConstants, SQLParserTreeConstants and node classes are kept;
# the generated constants are compared with the kept ones instead.
set -euo pipefail
cd "$(dirname "$0")"
PKG=../java/hmi/network/sql_lite
JAR=$HOME/.m2/repository/net/java/dev/javacc/javacc/7.0.13/javacc-7.0.13.jar
[ -f "$JAR" ] || mvn -B -ntp -q dependency:get -Dartifact=net.java.dev.javacc:javacc:7.0.13
OUT=$(mktemp -d)
trap 'rm -rf "$OUT"' EXIT
java -cp "$JAR" jjtree -OUTPUT_DIRECTORY="$OUT" SQLParser.jjt
java -cp "$JAR" javacc -OUTPUT_DIRECTORY="$OUT" "$OUT/SQLParser.jj"
for f in "$OUT"/*.java; do
  name=$(basename "$f")
  case $name in
    SQLParserTokenManager.java|SQLParserConstants.java|SQLParserTreeConstants.java) ;;
    SQLParser.java|Token.java|SimpleCharStream.java|TokenMgrError.java|ParseException.java|Node.java|SimpleNode.java|JJTSQLParserState.java)
      cp "$f" "$PKG/$name" ;;
    *) [ -e "$PKG/$name" ] || cp "$f" "$PKG/$name" ;;
  esac
done
# The token kinds must be those of the kept token manager, and every node name one of the kept list.
kinds() { grep -o '[A-Za-z_]* = [0-9]*;' "$1"; }
names() { sed -n '/jjtNodeName/,$p' "$1" | grep -o '"[A-Za-z_0-9]*"' | sort; }
diff <(kinds "$OUT/SQLParserConstants.java") <(kinds "$PKG/SQLParserConstants.java")
comm -23 <(names "$OUT/SQLParserTreeConstants.java") <(names "$PKG/SQLParserTreeConstants.java") | grep . && exit 1
echo "generated; token kinds and node names match the kept constants"
