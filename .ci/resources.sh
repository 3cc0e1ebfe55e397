#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aar, puts their classes into target/classes, makes the R classes with aapt and writes
# Robolectric's test_config.properties.  Arguments: target dir, generated sources dir.
set -euo pipefail
target=$1; gen=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"
res_args=() ; [ -d "$root/src/main/assets" ] && res_args+=(-A "$root/src/main/assets"); pkgs=com.solrovia.commonlib:com.taldatec.bridge
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -q -o "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -q -o "$dir/classes.jar" && rm -rf META-INF)
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ -d "$dir/res" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" -J "$gen" --extra-packages "$pkgs"
find "$gen" -name Manifest.java -delete
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.taldatec.changduvoice
PROPS
