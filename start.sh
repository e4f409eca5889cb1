#!/bin/bash
# Builds the plug-in and starts the Eclipse IDE workbench with it, from the same Maven Central
# bundle set as the build (Java 17), on $DISPLAY.
#   ./start.sh [--example] [workspace folder]   (default workspace: target/workspace)
# --example also builds and installs the example plug-in in example/.
# The Oracle stand-in keeps its databases in the workspace folder, under .oracle-stub.
set -euo pipefail; cd "$(dirname "$0")"; P=$PWD/target/ide
example=false; if [ "${1:-}" = --example ]; then example=true; shift; fi
W=$(realpath -m "${1:-target/workspace}")
build/mvn39 -q -B package -DskipTests
cp target/*.jar "$P/plugins/"
if $example; then
    rm -rf target/example && mkdir -p target/example
    javac -d target/example -cp "target/classes:$(ls "$P"/plugins/*.jar lib/*.jar | paste -sd:)" $(find example/src -name '*.java')
    jar --create --file "$P/plugins/de.exam.common.reportmanager.example.jar" --manifest example/META-INF/MANIFEST.MF \
        -C target/example . -C example plugin.xml
else
    rm -f "$P/plugins/de.exam.common.reportmanager.example.jar"
fi
# org.eclipse.e4.ui.css.core Require-Bundle's org.apache.batik.css: merge the plain batik jars into it
T=$(mktemp -d); (cd "$T" && for j in "$P"/plugins/{batik-,xmlgraphics-commons,xml-apis-ext}*.jar; do unzip -qo "$j"; done; rm -rf META-INF)
{ printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.17.0\nDynamicImport-Package: *\nExport-Package: '
  (cd "$T" && find . -name '*.class' -printf '%h\n' | sort -u | sed 's|^\./||; s|/|.|g; s|$|;version="1.17.0"|') | paste -sd, | sed 's/,/,\n /g'; } > "$T.mf"
jar --create --file "$P/plugins/org.apache.batik.css.jar" --manifest "$T.mf" -C "$T" . && rm -rf "$T" "$T.mf"
# config.ini: every bundle but the framework; felix.scr must be started (not lazy), the rest as in products
declare -A START=([org.apache.felix.scr]=@2:start [org.eclipse.equinox.common]=@2:start
                  [org.eclipse.equinox.event]=@2:start [org.eclipse.core.runtime]=@start); B=()
for j in "$P"/plugins/*.jar; do
    bsn=$(unzip -p "$j" META-INF/MANIFEST.MF | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' | tr -d ' ')
    [ -z "$bsn" ] || [ "$bsn" = org.eclipse.osgi ] || B+=("reference:file:$j${START[$bsn]:-}")
done
mkdir -p "$P/configuration"; printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\nosgi.install.area=file:%s/\neclipse.application=org.eclipse.ui.ide.workbench\n' \
    "$(IFS=,; echo "${B[*]}")" "$P" > "$P/configuration/config.ini"
exec java -Doracle.stub.dir="$W/.oracle-stub" -jar "$P"/plugins/org.eclipse.osgi-*.jar \
    -configuration "$P/configuration" -clean -data "$W" "${@:2}"
