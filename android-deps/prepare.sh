#!/bin/bash
# Does what Maven can't for an Android app: unpacks each AAR's classes into target/classes
# (androidx.test's into ../target/test-libs) and makes R and the resource APK with Debian's aapt.
set -e
cd "$(dirname "$0")"
out=$PWD/../target
rm -rf target/x "$out"
mkdir -p target/classes "$out/test-libs" "$out/gen" "$out/assets" "$out/config/com/android/tools"
res=() pkgs=()
for aar in target/aar/*.aar; do
  x=target/x/$(basename "$aar" .aar)
  mkdir -p "$x" && (cd "$x" && jar xf "../../../$aar")
  case $aar in */monitor-*|*/espresso-*) to=$out/test-libs ;; *) to=$PWD/target/classes ;; esac
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && (cd "$to" && jar xf "$OLDPWD/$j"); done
  [ -d "$x/res" ] && res+=(-S "$x/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
done
# aapt 10 quirks in the libraries' resources
grep -rl '"@id/' target/x/*/res/layout* | xargs sed -i 's/"@id\//"@+id\//g'
grep -rlE '<id name=' target/x/*/res/values | xargs -r sed -i -E 's/<id name=("[^"]*")[^>]*\/>/<item type="id" name=\1\/>/g'
sed -i 's/<attr format="[a-z]*" name="android:/<attr name="android:/g' target/x/constraintlayout-*/res/values/values.xml
IFS=:
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/gen" --extra-packages "${pkgs[*]}" -F "$out/app.ap_"
printf '%s\n' "android_merged_manifest=$PWD/../src/main/AndroidManifest.xml" "android_resource_apk=$out/app.ap_" \
  "android_merged_assets=$out/assets" android_custom_package=com.elsatix.matimaticalarm \
  > "$out/config/com/android/tools/test_config.properties"
