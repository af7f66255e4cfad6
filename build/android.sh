#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files: each one's classes go to target/classes,
# where javac and surefire see them. Then makes R (target/generated-sources/r) and the resource table
# Robolectric reads (target/resources.ap_) from src/main/res and the AARs' res/ folders, with Debian's aapt.
set -euo pipefail
T=${1:-target}  # the build folder (pom: build.dir)
aars=$T/aars
mkdir -p $T/classes "$aars"
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$aars/$name" ] && continue
  unzip -q -o "$aar" -d "$aars/$name"
  case "$name" in monitor|espresso-idling-resource) continue ;; esac
  [ -f "$aars/$name/classes.jar" ] && unzip -q -o "$aars/$name/classes.jar" -d $T/classes
  # Debian's aapt (Android 10) reads neither the <id> shorthand nor a format on an android: attribute
  find "$aars/$name/res" -name '*.xml' -path '*/values*' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' {} + 2>/dev/null || true
done
rm -rf $T/classes/META-INF
res=(-S src/main/res)
pkgs=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  case "$name" in monitor|espresso-idling-resource) continue ;; esac
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cp src/main/AndroidManifest.xml $T/AndroidManifest.xml
