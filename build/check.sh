#!/usr/bin/env bash
# Developer check without Maven (several may run at once): compiles the given Java files, and the sources they
# reach, into a scratch folder. Needs one `mvn test-compile` first (for R, the AAR classes and target/cp.txt).
# Usage: bash build/check.sh FILE.java... ; prints javac's errors.
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
out=$(mktemp -d)
javac -nowarn -proc:none -implicit:none -Xmaxerrs 5000 -encoding UTF-8 -d "$out" \
  -cp "target/classes:$(cat target/cp.txt)" \
  -sourcepath "src/main/java:stubs/java:target/generated-sources/r" "$@" 2>&1 | grep -v '^Note:'
rm -rf "$out"
