#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, links their resources with the app's through
# Debian's aapt (R for the app and for each library package, and the resource apk Robolectric reads),
# and puts their classes on the compile and test class paths.
set -eu
T=target
mkdir -p $T/aar $T/gen $T/classes $T/test-aar-classes $T/test-classes/com/android/tools
res=() pkgs=""
for a in $T/aars/main/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x META-INF/MANIFEST.MF; done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
for a in $T/aars/test/*.aar; do
  if [ ! -f $T/aars/main/$(basename "$a") ]; then
    unzip -p "$a" classes.jar > $T/test.jar && unzip -qo $T/test.jar -d $T/test-aar-classes -x META-INF/MANIFEST.MF
  fi
done
aapt package -f -m --auto-add-overlay -J $T/gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jalrezo.jdaaslive
CONF
