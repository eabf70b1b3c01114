#!/usr/bin/env bash
# Makes the resource APK that Robolectric loads, with Debian's aapt and framework-res.apk as the platform:
# the SDK's res/ over the AARs' res/ (unpacked by unpack-aars.sh), with R.java for the manifest's package
# and for every AAR package that has resources, all with the ids of that one APK, and BuildConfig.java.
# It writes com/android/tools/test_config.properties, through which Robolectric finds the APK.
# Usage: aapt.sh MANIFEST RES_DIR AARS_DIR GEN_DIR APK CLASSES_DIR
set -euo pipefail
manifest=$1 res=$2 aars=$3 gen=$4 apk=$5 classes=$6
rm -rf "$gen"
mkdir -p "$gen" "$(dirname "$apk")" "$classes/com/android/tools"
overlays=()
packages=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && overlays+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  --min-sdk-version 24 --target-sdk-version 35 -M "$manifest" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$res" "${overlays[@]}" -J "$gen" --extra-packages "$extra" -F "$apk"
# core's ColorStateListInflaterCompat reads ColorStateListItem_android_lStar, whose attribute had to go.
core="$gen/androidx/core/R.java"
if [ -f "$core" ]; then
  sed -i 's/^\(\s*public static int ColorStateListItem_lStar\s*=\s*\([0-9]*\);\)/\1\n        public static int ColorStateListItem_android_lStar = \2;/' "$core"
fi
package=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
mkdir -p "$gen/${package//.//}"
cat > "$gen/${package//.//}/BuildConfig.java" <<JAVA
package $package;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
JAVA
echo "android_resource_apk=$(cd "$(dirname "$apk")" && pwd)/$(basename "$apk")" \
  > "$classes/com/android/tools/test_config.properties"
