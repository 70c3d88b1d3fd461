#!/usr/bin/env bash
# Android build step: unpacks the AARs (classes.jar onto the class path, res/ into aapt), then runs
# Debian's aapt over src/main/res and the AARs' res/ to write R.java and the resource APK that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
classes=$target/aar-classes
test_classes=$target/test-classes
unpacked=$target/aars-unpacked
gen=$target/generated-sources/r
mkdir -p "$classes" "$test_classes" "$unpacked" "$gen"

res_args=(-S "$root/src/main/res")
packages=(com.daltedex.module_pixelpaint)
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$classes"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$target"/test-aars/*.aar; do
  [ -f "$target/aars/$(basename "$aar")" ] && continue
  unzip -q -o -p "$aar" classes.jar > "$unpacked/test.jar" && unzip -q -o "$unpacked/test.jar" -x 'META-INF/*' -d "$test_classes"
done

mkdir -p "$target/classes" && cp -r "$classes"/. "$target/classes"/
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$root/src/main/assets" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

mkdir -p "$test_classes/com/android/tools"
cat > "$test_classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.game.matrix_puzzle
PROPS
