#!/usr/bin/env bash
# Starts the stand-in for the PSC server, which cannot be had (see README): builds it if it is not built yet,
# then serves http://127.0.0.1:<port>/psc. Usage: stubs/run.sh [port [dataDir]] (defaults 8080, psc-stub-data).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
[ -f "$root/stubs/target/classpath.txt" ] || (cd "$root" && mvn -B -q -DskipTests -pl stubs -am package)
exec java ${JAVA_OPTS:-} -cp "$root/stubs/target/classes:$(cat "$root/stubs/target/classpath.txt")" \
  de.welreren.psc.stub.PSCStubServer "$@"
