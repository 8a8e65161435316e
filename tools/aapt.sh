#!/usr/bin/env bash
# Builds the Android resources with Debian's aapt: the app's res/ with every library's res/
# (the AARs and the apklib that Maven copies to target/aar, unpacked here), R for the app and each
# library package, the resource apk, and Robolectric's test_config.properties.
# Usage: tools/aapt.sh TARGET_DIR
set -euo pipefail
target=$(mkdir -p "$1" && cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$gen" && mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=() packages=()
for file in "$aar"/*.aar "$aar"/*.apklib; do
  dir=${file%.*}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$file")
  # The test-only AAR (androidx.test:monitor) goes to the test class path, the others to the main one.
  if [[ -f $dir/classes.jar ]]; then
    case ${dir##*/} in
      androidx.test.*) (cd "$target/test-classes" && unzip -qo "$dir/classes.jar") ;;
      *) (cd "$target/classes" && unzip -qo "$dir/classes.jar") ;;
    esac
  fi
  [[ -d $dir/res && -f $dir/AndroidManifest.xml ]] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [[ -n $pkg ]] || continue
  res_args+=(-S "$dir/res")
  packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"
# The project keeps its own br.com.jalnerio.Manifest.
rm -f "$gen/br/com/jalnerio/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=br.com.jalnerio
PROPS
