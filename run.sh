#!/usr/bin/env bash
# Starts the FMCA client: builds it if it is not built yet, writes configuration/config.ini for the bundles in
# assembly/target/eclipse/plugins and runs the workbench through the launcher (under xvfb-run if there is no
# display). Arguments go to the program (Eclipse options). Settings from the environment:
#   FMCA_RUN_DIR        configuration/ and workspace/ (default ~/.fmca-client). The FMCA working directory,
#                       which holds the parameter file FMCA.xml, is
#                       $FMCA_RUN_DIR/workspace/.metadata/.plugins/com.velrevia.cockpit.fmca
#   JAVA_OPTS           JVM options, e.g. -DFMCA.param=/path/to/parameters.xml
#   FMCA_EXTRA_BUNDLES  further bundle jars to install (the start check's bundle)
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
dist=$root/assembly/target/eclipse
run=${FMCA_RUN_DIR:-$HOME/.fmca-client}
mkdir -p "$run/configuration"
run=$(cd "$run" && pwd)
ini=$run/configuration/config.ini

[ -f "$dist/launcher.jar" ] || (cd "$root" && mvn -B -q -DskipTests package)

# Bundles newer than the last configuration: start with a clean bundle cache.
clean=
if [ ! -f "$ini" ] || [ -n "$(find "$dist/plugins" ${FMCA_EXTRA_BUNDLES:-} -newer "$ini" | head -n 1)" ]; then
  clean=-clean
fi
bundles=
for jar in "$dist"/plugins/*.jar ${FMCA_EXTRA_BUNDLES:-}; do
  case $(basename "$jar") in
    org.eclipse.osgi-[0-9]*) continue ;;  # the framework itself
    org.apache.felix.scr-[0-9]* | org.eclipse.equinox.common-[0-9]* | org.eclipse.equinox.event-[0-9]*) start=@2:start ;;
    org.eclipse.core.runtime-[0-9]*) start=@start ;;
    *) start= ;;
  esac
  bundles=${bundles:+$bundles,}reference:file:$jar$start
done
cat > "$ini" <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=com.velrevia.cockpit.fmca.application
eclipse.product=com.velrevia.cockpit.fmca.product
eclipse.ignoreApp=false
osgi.noShutdown=false
EOF

cd "$run"  # files the program writes by relative path go here
framework=$(echo "$dist"/plugins/org.eclipse.osgi-[0-9]*.jar)
command=(java ${JAVA_OPTS:-} -cp "$framework:$dist/launcher.jar" de.welreren.fmca.launcher.Launcher
  -configuration "$run/configuration" -data "$run/workspace" -consoleLog -clearPersistedState $clean "$@")
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x800x24" "${command[@]}"
fi
exec "${command[@]}"
