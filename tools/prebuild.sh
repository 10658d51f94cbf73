#!/usr/bin/env bash
# Runs before javac (maven-antrun, generate-sources): unpacks the AARs that Maven copied to target/aars,
# runs data binding's layout step, then aapt for R and the resource apk that Robolectric loads.
# $1: the class path of the data binding compiler and JAXB.
set -euo pipefail
cp="$1"
t=$PWD/target
gen=$t/generated-sources/aapt
rm -rf "$t/aar" "$t/databinding" "$t/res-stripped" "$gen"
mkdir -p "$t/classes" "$t/aar" "$gen" "$t/databinding/layout-info" "$t/test-classes/com/android/tools"

res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

java -cp "$cp" tools/ProcessLayouts.java com.cyvenix.status_saver src/main/res "$t/res-stripped" \
  "$t/databinding/layout-info" "$gen"

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S "$t/res-stripped" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.cyvenix.status_saver
PROPS
