#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar and runs Debian's aapt over the app's
# and the libraries' resources: it writes R.java for every package and target/resources.ap_.
# Called by Maven at generate-sources: build-android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
out=$target/aar/unpacked
rm -rf "$out" "$target/generated-sources/r"
mkdir -p "$out" "$target/generated-sources/r" "$target/classes" "$target/test-aar-classes"
res_args=()
packages=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    unzip -qo "$aar" -d "$dir"
    if [ -f "$target/aar/main/$name.aar" ]; then dest=$target/classes; else dest=$target/test-aar-classes; fi
    if [ -f "$dir/classes.jar" ]; then unzip -qqo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; fi
    [ -f "$target/aar/main/$name.aar" ] || continue
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
