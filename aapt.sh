#!/bin/bash
# Unpacks the AARs (classes into target/classes, res to aapt) and links the resources with
# Debian's aapt: R.java with final ids for the app and every package whose R is imported, the
# resources apk and the config through which Robolectric loads it.
set -e
T=target; rm -rf $T/aar-x; mkdir -p $T/aar-x $T/classes $T/aar-classes $T/generated-sources/r
RES=(); PKGS=(com.maxcares.aliensx top.zibin.luban)
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); d=$T/aar-x/$n; mkdir -p $d; unzip -qo $a -d $d
  if [[ $n == monitor-* ]]; then dest=$T/aar-classes; else dest=$T/classes; fi
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $dest -x "META-INF/*" 2>/dev/null
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && RES+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && PKGS+=($p)
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.valbelia.fundo.btnotification\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
