#!/usr/bin/env bash
# Unpacks the library AARs onto the class paths, compiles and links every library's resources with the
# app's own (Debian's aapt2 against framework-res.apk), and writes R for the app and for each library
# package that reads its own R, plus Robolectric's test_config.properties. Called by Maven in
# generate-sources with the build folder as its argument.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$(mkdir -p "${1:-$root/target}" && cd "${1:-$root/target}" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars=$out/aars
work=$out/android
rdir=$out/generated-sources/r
# Libraries are unpacked and compiled once per version; the app's own resources every time.
rm -rf "$rdir" "$work/flat/app.zip"
mkdir -p "$work/unpacked" "$work/flat" "$rdir" "$out/classes" "$out/test-classes/com/android/tools"

links=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir.tmp"
    (cd "$dir.tmp" && jar xf "$aar")
    mv "$dir.tmp" "$dir"
  fi
  # Robolectric's own AARs belong to the tests alone.
  case $name in monitor-*|espresso-idling-resource-*) dest=$out/test-classes ;; *) dest=$out/classes ;; esac
  if [ ! -f "$dest/.unpacked-$name" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$dest" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
    done
    touch "$dest/.unpacked-$name"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$work/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
    links+=(-R "$work/flat/$name.zip")
  fi
done
if [ -d "$root/src/main/res" ]; then
  aapt2 compile --dir "$root/src/main/res" -o "$work/flat/app.zip"
  links+=(-R "$work/flat/app.zip")
fi
aapt2 link -o "$work/resources.ap_" -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${links[@]}" --java "$rdir" --output-text-symbols "$work/R.txt"

# The app's R under the second package name its code also uses.
mkdir -p "$rdir/io/agora/rtc"
sed 's/^package love\.magicmirror;/package io.agora.rtc;/' "$rdir/love/magicmirror/R.java" > "$rdir/io/agora/rtc/R.java"

# Each library's own R: its symbols, with the ids the link gave them.
for dir in "$work"/unpacked/*; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] || continue
  python3 "$root/scripts/library-r.py" "$pkg" "$dir/R.txt" "$work/R.txt" "$rdir"
done

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$work/resources.ap_
android_custom_package=love.magicmirror
PROPS
