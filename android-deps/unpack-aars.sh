#!/usr/bin/env bash
# Unpacks each AAR copied by maven-dependency-plugin into target/aars/<name>/ (res/, R.txt and
# AndroidManifest.xml stay there for aapt) and merges every classes.jar and libs/*.jar into
# target/classes, so this module's jar holds the classes of all of them.
# aapt v1 can't read two things in the AARs' res; they are mended on the unpacked copy:
# aapt2's <id name="x"/> shorthand, and android:lStar (API 31).
set -euo pipefail
target="$1"
rm -rf "$target/aars"
mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
      -e '/android:lStar/d'
  fi
done
rm -f "$target/classes/META-INF/MANIFEST.MF"
