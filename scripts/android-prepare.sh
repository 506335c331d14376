#!/usr/bin/env bash
# android-prepare.sh <basedir> <target> <app-package> [extra R packages, colon-separated]: unpack AARs, put their classes on the class path,
# aapt -> R.java + resources.ap_, write Robolectric's test_config.properties.
set -euo pipefail
BASE=$1 T=$2 APP_PKG=$3 EXTRA=${4:-}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FW ] \
  || { echo "aapt/unzip/framework-res missing: run scripts/install-android-tools.sh" >&2; exit 1; }
CFG="$T/test-classes/com/android/tools/test_config.properties" STAMP="$T/android-prepare.stamp"
tr ':' '\n' < "$T/aars.txt" | grep -v '/androidx/test/' > "$T/aar-main.txt" || true   # Robolectric's AARs
tr ':' '\n' < "$T/aars.txt" | grep '/androidx/test/' > "$T/aar-test.txt" || true      # go to test-classes
FP=$( { cat "$T/aar-main.txt" "$T/aar-test.txt"; echo "$APP_PKG $EXTRA"; find "$BASE/src/main/res" "$BASE/src/main/assets" \
  "$BASE/src/main/AndroidManifest.xml" "$0" -type f -printf '%p %s %T@\n' 2>/dev/null | sort || true; } | sha1sum)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$FP" ] && [ -f "$T/resources.ap_" ] && [ -f "$CFG" ] \
   && [ -d "$T/classes/androidx" ]; then exit 0; fi          # nothing changed
rm -f "$STAMP"

unpack() { # <aar-list> <unpack-dir> <classes-dir>
  rm -rf "$2"; mkdir -p "$2" "$3"; : > "$2/order.txt"
  while read -r aar; do
    [ -n "$aar" ] || continue
    n=$(basename "$aar" .aar); d="$2/$n"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$jar" ] && { unzip -q -o "$jar" -d "$3" || [ $? -eq 1 ]; }; done   # 1: empty jar
    if [ -d "$d/res" ]; then   # make aapt2-era resources acceptable to aapt 10
      find "$d/res" -path '*/values*/*.xml' -exec sed -E -i \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
        -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*/*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    echo "$n" >> "$2/order.txt"
  done < "$1"
}
unpack "$T/aar-main.txt" "$T/aar/main" "$T/classes"
unpack "$T/aar-test.txt" "$T/aar/test" "$T/test-classes"

ARGS=(-S "$BASE/src/main/res"); PKGS=(${EXTRA//:/ })     # first -S wins: the app overrides libraries
while read -r n; do
  d="$T/aar/main/$n"
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && ARGS+=(-S "$d/res")
  [ -s "$d/R.txt" ] || continue             # no resources, no R class
  p=$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/.*="\(.*\)"/\1/')
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
done < "$T/aar/main/order.txt"
[ -d "$BASE/src/main/assets" ] && ARGS+=(-A "$BASE/src/main/assets")

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${ARGS[@]}" -I $FW \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$(dirname "$CFG")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$BASE/src/main/AndroidManifest.xml" "$T/resources.ap_" "$APP_PKG" > "$CFG"
echo "$FP" > "$STAMP"
