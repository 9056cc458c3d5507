#!/usr/bin/env bash
# Unpacks the classes of every AAR, makes R with Debian's aapt for the app and the packages whose R
# the code names, compiles R, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/aar-classes" "$T/generated-sources/r"
# Every AAR that Maven copied to target/aar-files, unpacked one folder each.
for a in "$T"/aar-files/*.aar; do
  mkdir -p "$T/aar/$(basename "$a" .aar)" && unzip -qo "$a" -d "$T/aar/$(basename "$a" .aar)"
done
mkdir -p "$T/aar-classes" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=()
pkgs=(com.base.library com.aliyun.demo com.tencent.qcloud.tim.uikit)
for d in "$T"/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/aar-classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/aar-classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$FRAMEWORK" -F "$T/resources.ap_" --extra-packages "$extra"
find "$T/generated-sources/r" -name R.java > "$T/r-sources.txt"
javac -nowarn --release 8 -d "$T/classes" @"$T/r-sources.txt"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.selnotro.zhankebao
PROPS
