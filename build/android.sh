#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R and the resource apk with Debian's aapt.
# Called by the pom in generate-sources with the build directory as its argument.
set -euo pipefail
target=$1
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt" "$target/aapt" "$target/test-config"

for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  [ "$dir/.done" -nt "$aar" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  case "$name" in androidx.test*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out"
  done
  touch "$dir/.done"
done

manifest=src/main/AndroidManifest.xml
apk=$target/aapt/resources.ap_
if [ -f "$apk" ] && [ -z "$(find src/main/res src/main/assets "$manifest" "$aars" -newer "$apk" -print -quit)" ]; then
  echo "aapt: resources unchanged"
else
  args=(); packages=()
  for dir in "$aars"/*/; do
    case "$(basename "$dir")" in androidx.test*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
  extra=$(IFS=:; echo "${packages[*]}")
  rm -rf "$target/generated-sources/aapt"; mkdir -p "$target/generated-sources/aapt"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -A src/main/assets "${args[@]}" \
    --extra-packages "$extra" -J "$target/generated-sources/aapt" -F "$apk" > "$target/aapt/log" 2>&1 \
    || { grep -v "warning" "$target/aapt/log"; rm -f "$apk"; echo "aapt failed"; exit 1; }
fi

mkdir -p "$target/test-config/com/android/tools"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/$manifest
android_resource_apk=$apk
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=ru.norvolin.gov.visitpeterburg
PROPS
