#!/usr/bin/env bash
# The start check (integration-test phase): starts the assembled program through ../run.sh with the check
# bundle target/selftest.jar and a parameter file in the FMCA working directory, then fails unless the
# program ended normally, every check of de.welreren.fmca.selftest.SelfTest passed and the log file named
# in the parameter file was written.
set -euo pipefail
cd "$(dirname "$0")"
run=$PWD/target/check-start
workdir=$run/workspace/.metadata/.plugins/com.velrevia.cockpit.fmca
rm -rf "$run"
mkdir -p "$workdir"
cat > "$workdir/FMCA.xml" <<EOF
<?xml version="1.0" encoding="UTF-8"?><?com.velrevia.eobase urlencoding="false"?>
<ClientParameter>
  <serverList>
    <Server serverID="selftest" serverName="Start check" serverURL="http://127.0.0.1:9/psc" isLocal="false" timerInterval="60000"/>
  </serverList>
  <LogFile logFilePath="$run/client.log" maxFileLength="1048576"/>
</ClientParameter>
EOF
status=0
FMCA_RUN_DIR=$run FMCA_EXTRA_BUNDLES=$PWD/target/selftest.jar JAVA_OPTS=-Dfmca.selftest.result=$run/result.txt \
  timeout 300 ../run.sh > "$run/console.log" 2>&1 || status=$?
echo "program exit code: $status (console: $run/console.log)"
if [ ! -f "$run/result.txt" ]; then
  tail -n 40 "$run/console.log"
  echo "start check: no result (the program did not reach the check)"
  exit 1
fi
cat "$run/result.txt"
[ -s "$run/client.log" ] && echo "PASS log file of the parameter file written: $run/client.log" \
  || { echo "FAIL log file of the parameter file not written: $run/client.log"; status=1; }
if ! grep -q '^selftest: [0-9]* passed, 0 failed$' "$run/result.txt" || [ "$status" != 0 ]; then
  tail -n 40 "$run/console.log"
  exit 1
fi
