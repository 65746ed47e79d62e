#!/usr/bin/env bash
# Unpacks the AAR libraries, makes R.java with Debian's aapt for the app and each library package,
# puts the libraries' classes on the class path and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/generated-sources/r $T/classes/com/android/tools
res=() pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# AARs that only the tests use (Robolectric's androidx.test monitor) go on the test class path.
mkdir -p $T/test-classes
for a in $T/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$a")" ] && continue
  unzip -p "$a" classes.jar > $T/test-lib.jar && unzip -qo $T/test-lib.jar -d $T/test-classes -x 'META-INF/*' 2>/dev/null || true
done
rm -f $T/test-lib.jar
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$extra" -I $FW -F $T/resources.ap_ 2>&1 | grep -v '^warning' || true
[ -f $T/resources.ap_ ] || { echo "aapt failed"; exit 1; }
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=audio.converter.video.cutter.mp3.cutter
P
