#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AARs that Maven copied,
# puts their classes on the class paths and compiles the Android resources with aapt v1.
# Usage: build/android.sh <build dir> <framework-res.apk>
set -euo pipefail
B=$1
FRAMEWORK=$2
rm -rf "$B/aar-x" && mkdir -p "$B/aar-x" "$B/classes" "$B/test-classes" "$B/generated-sources/r"

explode() { # aar, classes dir
  local d="$B/aar-x/$(basename "$1" .aar)"
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1
  done
  return 0
}
for aar in "$B"/aar/*.aar; do explode "$aar" "$B/classes"; done
for aar in "$B"/aar-test/*.aar; do # the test scope's own AARs (androidx.test)
  [ -f "$B/aar/$(basename "$aar")" ] || explode "$aar" "$B/test-classes"
done
res=() packages=(com.obdanex.sdk)
for aar in "$B"/aar/*.aar; do
  d="$B/aar-x/$(basename "$aar" .aar)"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt v1 can't read <id name="x"/> in values
  { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g'
  # androidx.core >= 1.7 styles android:lStar (API 31), which API 29's framework-res lacks: it is
  # dropped here, and its R index is given the styleable's own lStar below (same meaning, unset)
  sed -i '/<attr name="android:lStar"\/>/d' "$d/res/values/values.xml" 2>/dev/null || true
  res+=(-S "$d/res")
  packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# the app's assets merged with the AARs' (threetenabp's time-zone data), for aapt and Robolectric
rm -rf "$B/assets" && mkdir -p "$B/assets"
for a in "$B"/aar-x/*/assets src/main/assets; do [ -d "$a" ] && cp -r "$a/." "$B/assets/"; done
assets=(-A "$B/assets")
app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay --no-version-vectors -0 ogg -0 wav -M src/main/AndroidManifest.xml "${app_res[@]}" "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -F "$B/resources.ap_" -J "$B/generated-sources/r" -m --extra-packages "$extra" 2>&1 | grep -v 'watch-v20' || true
[ -f "$B/resources.ap_" ]
core_r="$B/generated-sources/r/androidx/core/R.java"
grep -q 'ColorStateListItem_android_lStar' "$core_r" ||
  sed -i 's/^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$core_r"
grep -q 'ColorStateListItem_android_lStar' "$core_r"
