#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars into target/classes, compiles the app's and the
# libraries' resources with aapt into one resource apk with an R class per package, and tells
# Robolectric where the manifest, resources and assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
PKG=com.velvenex.rfefdelegados
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes/META-INF/services $T/generated-sources/r $T/generated-test-resources/com/android/tools
res=(-S src/main/res)
pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -x 'META-INF/*' -d $T/classes
    rm -rf "$d/meta"
    unzip -qo "$j" 'META-INF/*' -d "$d/meta" 2>/dev/null || true
    for m in "$d"/meta/META-INF/*.kotlin_module; do
      [ -f "$m" ] && cp "$m" "$T/classes/META-INF/$n-$(basename "$m")"
    done
    for s in "$d"/meta/META-INF/services/*; do
      [ -f "$s" ] && { cat "$s"; echo; } >> "$T/classes/META-INF/services/$(basename "$s")"
    done
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  --custom-package $PKG --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$PKG
PROPS
