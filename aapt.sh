#!/bin/bash
# Unpacks every aar into target/aar/<name>, puts its classes into target/classes and makes R
# for the app and for each aar's package with Debian's aapt. The classes of aars that only the
# tests use (Robolectric's androidx.test) go into target/test-aar-classes.
set -e
cd "$(dirname "$0")"
T=target; A=$T/aar; GEN=$T/generated-sources/r
mkdir -p $T/classes $GEN $T/test-classes/com/android/tools
RES=(); PKGS=()
for aar in $A/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  case "$d" in *support-compat*) continue;; esac
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
for aar in $T/aar-all/*.aar; do
  if [ ! -f "$A/$(basename "$aar")" ]; then
    unzip -p "$aar" classes.jar > $T/test-aar.jar
    unzip -qo $T/test-aar.jar -d $T/test-aar-classes
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $GEN -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
rm -rf $GEN/androidx/slidingpanelayout $GEN/androidx/transition
printf 'android_resource_apk=%s\nandroid_custom_package=ir.quarafen.hoseinie\n' "$PWD/$T/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
