#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin would: puts the AARs' classes on the class paths,
# makes the R classes with Debian's aapt (from the app's and the libraries' resources), merges the
# Firebase component registrars into the manifest, and writes Robolectric's test config.
set -euo pipefail
T=target
A=$T/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_args=()
packages=()
registrars=""
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  d="$A/aar/$name"
  unzip -q -o "$aar" -d "$d"
  if [ -e "$T/aars/main/$name.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  [ "$dest" = "$T/classes" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then
    packages+=("$pkg")
  fi
  registrars+=$(grep -o 'com\.google\.firebase\.components:[A-Za-z0-9_.]*' "$d/AndroidManifest.xml" || true)$'\n'
  if [ -d "$d/res" ]; then
    # Debian's aapt knows API 29: spell newer resource forms the old way.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} +
    res_args+=(-S "$d/res")
  fi
done

# The merged manifest: the app's own, plus one ComponentDiscoveryService naming Firebase's registrars.
meta=$(printf '%s\n' "$registrars" | sort -u | grep . | sed 's|.*|            <meta-data android:name="&" android:value="com.google.firebase.components.ComponentRegistrar" />|')
python3 - "$meta" <<'PY'
import sys
src = open('src/main/AndroidManifest.xml').read()
service = ('        <service android:name="com.google.firebase.components.ComponentDiscoveryService"\n'
           '            android:exported="false">\n' + sys.argv[1] + '\n        </service>\n')
open('target/android/AndroidManifest.xml', 'w').write(src.replace('    </application>', service + '    </application>'))
PY

extra=$(IFS=:; echo "level.game.level_resources:${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$A/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$A/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$A/AndroidManifest.xml
android_resource_apk=$PWD/$A/resources.ap_
android_custom_package=level.game
PROPS
