#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs, puts each classes.jar on the class path
# (inside the build's classes folder), packages the app's and the AARs' resources with aapt,
# writes R.java for the app's packages and every library package, and tells Robolectric where
# the packaged resources, the manifest and the assets are.
# Arguments: the framework-res.apk to link against, the build folder.
set -euo pipefail
FRAMEWORK=$1
OUT=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$OUT/classes" "$OUT/generated-sources/r" "$OUT/classes/com/android/tools"

rm -rf "$OUT/aars"
res_dirs=(-S "$ROOT/src/main/res")
packages=com.app.app
for file in "$OUT"/aar-files/*.aar; do
  aar="$OUT/aars/$(basename "$file" .aar)/"
  mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && (cd "$OUT/classes" && jar xf "$jar")
  done
  rm -rf "$OUT/classes/META-INF"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_dirs+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
  fi
done

# copied afresh by each build, so that no AAR of an earlier build stays
rm -rf "$OUT/aar-files"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" "${res_dirs[@]}" -A "$ROOT/src/main/assets" \
  -I "$FRAMEWORK" -J "$OUT/generated-sources/r" --extra-packages "$packages" \
  -F "$OUT/resources.ap_"

cat > "$OUT/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=cn.talrolor.zs
PROPS
