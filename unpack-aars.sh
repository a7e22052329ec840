#!/bin/bash
# Puts the AARs' classes into target/classes and links the resources with Debian's aapt into
# target/app.apk (read by Robolectric) and R classes. Run by Maven in generate-sources.
set -e
cd "$(dirname "$0")/target"
rm -rf aar gen && mkdir -p aar classes gen
res=() packages=()
for aar in aars/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
  done
  # Debian's aapt (API 29) reads neither form.
  if [ -f "$dir/res/values/values.xml" ]; then
    sed -i -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$dir/res/values/values.xml"
  fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F app.apk -J gen --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d classes $(find gen -name '*.java')
