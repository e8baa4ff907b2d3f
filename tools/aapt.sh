#!/usr/bin/env bash
# Runs Debian's aapt over src/main/res and every library's res (unpacked by unpack-aars.sh):
# writes R.java for com.zenletra.fish, com.zenletra.common (same ids) and each library package
# into $2/generated-sources/r, and the resource package $2/resources.ap_ that Robolectric loads.
set -euo pipefail
root=$1; target=$2
libs=$root/libs/target/aar
gen=$target/generated-sources/r
mkdir -p "$gen"
args=(-S "$root/src/main/res")
pkgs=com.zenletra.common
for dir in "$libs"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs=$pkgs:$pkg
done
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A "$root/src/main/assets" \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$pkgs"
