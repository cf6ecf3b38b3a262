#!/usr/bin/env bash
# Developer helper: builds a private copy of the tree so that several people can build at once.
#   bash build/dev.sh NAME            compile-check everything (javac, up to 1000 errors)
#   bash build/dev.sh NAME TestA,TestB  run those test classes
set -uo pipefail
SRC="$(cd "$(dirname "$0")/.." && pwd)"
NAME="$1"; shift
W="/tmp/dev-$NAME"
mkdir -p "$W"
find "$W" -mindepth 1 -maxdepth 1 ! -name target -exec rm -rf {} +
(cd "$SRC" && tar cf - --exclude=./target --exclude=./.git .) | (cd "$W" && tar xf -)
cd "$W"
mvn -o -q -B generate-sources || exit 1
if [ ! -f target/cp.txt ]; then mvn -o -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null; fi
if [ $# -eq 0 ]; then
    rm -rf target/check && mkdir -p target/check
    javac -Xmaxerrs 1000 -nowarn -encoding UTF-8 -d target/check -cp "$(cat target/cp.txt):target/classes" \
        $(find src/main/java stubs/android target/generated-sources/aapt -name '*.java' 2>/dev/null) 2>&1 | grep -v '^Note:'
    exit 0
fi
mvn -o -B test -Dtest="$1" -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v '^\[INFO\] Download' | tail -120
