#!/bin/bash
# The Android part of the Maven build (run by exec-maven-plugin at generate-sources):
#  1. unpacks each AAR that maven-dependency-plugin copied, puts its classes into target/classes
#     and rewrites its resources for Debian's aapt 10;
#  2. links src/main/res with the AARs' resources: the R classes of every package the code uses,
#     and the resource file that Robolectric loads (see src/test/resources/com/android/tools);
#  3. builds the JNI stand-in in stubs/native, if any, into <gen>/native;
#  4. lays out, as links in <gen>/src, the sources of src/main/java and stubs/java.
# Usage: android-build.sh <gen folder> <classes folder>
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
GEN=$1
CLASSES=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Packages whose R the project's code uses, beside the manifest's own and the AARs'.
CODE_PACKAGES=(vng.com.gtsdk vng.com.gtsdk.gtloginkit vng.com.gtsdk.gtiapkit vng.com.gtsdk.gtinstagramkit
  vng.com.gtsdk.gtapplekit vng.com.gtsdk.gtzingkit vng.com.gtsdk.gtgooglekit vn.com.quadeno.gg.ggsigninsdk com.renlara.vietnam_gnoue.test)

mkdir -p "$GEN/aar" "$CLASSES"

res_args=()
packages=("${CODE_PACKAGES[@]}")
for aar in "$GEN"/aar/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$CLASSES"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

rm -rf "$GEN/r"
mkdir -p "$GEN/r"
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" \
  "${res_args[@]}" "${asset_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I "$FRAMEWORK" -J "$GEN/r" -F "$GEN/resources.ap_"

if [ -d "$BASE/stubs/native" ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p "$GEN/native"
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$GEN/native/lib352.so" "$BASE"/stubs/native/*.c
fi

rm -rf "$GEN/src"
for root in "$BASE/src/main/java" "$BASE/stubs/java"; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##') | while read -r file; do
    mkdir -p "$GEN/src/$(dirname "$file")"
    ln -sf "$root/$file" "$GEN/src/$file"
  done
done
