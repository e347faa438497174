#!/usr/bin/env bash
# Puts the AndroidX AARs' classes on the class path (target/classes), compiles the project's and
# the AARs' resources with Debian's aapt (R.java for every package, one resources apk) and writes
# the test_config.properties that Robolectric reads.
set -euo pipefail
base="$1"; build="$2"
aars="$build/aar"; gen="$build/generated-sources/r"; work="$build/aar-unpacked"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen" "$work" "$build/classes" "$build/test-classes/com/android/tools"
res_args=(); packages=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$work/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$build/classes"
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
main_res=(); [ -d "$base/src/main/res" ] && main_res=(-S "$base/src/main/res")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  "${main_res[@]}" "${res_args[@]}" "${assets[@]}" -I "$fw" \
  ${extra:+--extra-packages "$extra"} -F "$build/resources.ap_"
app_pkg=$(grep -o 'package="[^"]*"' "$base/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=$app_pkg
PROPS
