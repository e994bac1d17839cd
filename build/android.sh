#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs (their classes go to
# target/classes), mends their resources for Debian's aapt 1, and makes R for the app,
# for garmevo.infogeonlib and for every library package, plus the compiled resources
# (app.ap_) that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
base=$1; target=$2; framework=$3
x=$target/aar-x; ids=$target/aapt-ids
rm -rf "$x" "$ids" "$target/generated-sources/r"
mkdir -p "$x" "$ids/values" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
resdirs=(); packages=garmevo.infogeonlib
for aar in "$target"/aar/*.aar; do
  d=$x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[^>]*></id>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    resdirs+=(-S "$d/res")
    packages=$packages:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$base/src/main/res" "$x"/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$ids/values/ids.xml"
# PDF.js for assets/pdfjs/web/viewer.html: build/pdf.js and build/pdf.worker.js of the npm
# package pdfjs-dist (2.x ships them as plain scripts), fetched once into target/assets.
pdfjs=2.16.105; pdfjs_dir=$target/assets/pdfjs/build
if [ ! -f "$pdfjs_dir/pdf.js" ] || [ ! -f "$pdfjs_dir/pdf.worker.js" ]; then
  mkdir -p "$pdfjs_dir" "$target/npm"
  (cd "$target/npm" && npm pack --prefer-offline --silent "pdfjs-dist@$pdfjs" >/dev/null)
  tar -xzf "$target/npm/pdfjs-dist-$pdfjs.tgz" -C "$pdfjs_dir" --strip-components=2 \
    package/build/pdf.js package/build/pdf.worker.js
fi
# Test-only values (src/test/res, e.g. values-mcc999) are compiled in too; tests pick them by qualifier.
[ -d "$base/src/test/res" ] && resdirs+=(-S "$base/src/test/res")
assets=()
[ -d "$base/src/main/assets" ] && assets+=(-A "$base/src/main/assets")
assets+=(-A "$target/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" -S "$ids" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$packages"
echo "android_resource_apk=$target/app.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
