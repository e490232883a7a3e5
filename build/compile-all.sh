#!/usr/bin/env bash
# Compiles the whole tree (src/main/java, stubs, R from src/main/res) outside the build's include
# list, and lists javac's errors by folder. Run `mvn -q compile` once first (it unpacks the AARs).
# Each run has its own folder target/all-<pid> (kept: its compile.log is the full log), so runs
# may overlap. Optional args: path prefixes (e.g. src/main/java/ht/svbase) to list only those folders.
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=target/all-$$
mkdir -p $OUT/classes
[ -s target/cp.txt ] && [ target/cp.txt -nt pom.xml ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile >/dev/null
CP="target/classes:$(cat target/cp.txt)"
if ! build/resources.sh $OUT/gen $OUT/resources.ap_ > $OUT/aapt.log 2>&1; then
  echo "aapt failed:"; cat $OUT/aapt.log; exit 1
fi
find src/main/java stubs $OUT/gen -name '*.java' 2>/dev/null > $OUT/sources.txt
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d $OUT/classes -cp "$CP" @$OUT/sources.txt \
  > $OUT/compile.log 2>&1
echo "log: $OUT/compile.log"
echo "errors: $(grep -c ': error:' $OUT/compile.log)"
grep ': error:' $OUT/compile.log | sed -E 's|^(.*)/[^/]*\.java:.*|\1|' | sort | uniq -c | sort -rn \
  | { if [ $# -gt 0 ]; then grep -E "$(IFS='|'; echo "$*")"; else cat; fi; }
