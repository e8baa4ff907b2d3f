#!/usr/bin/env bash
# Unpacks the AARs that libs/pom.xml fetched into $1/aars:
#  $1/aar/<name>/          res/ and AndroidManifest.xml of each (ids rewritten for aapt1)
#  $1/aar-classes.jar      every classes.jar and libs/*.jar merged, for the app's class path
set -euo pipefail
target=$1
stamp=$target/aar-classes.jar
[ -f "$stamp" ] && [ -z "$(find "$target/aars" -newer "$stamp" -name '*.aar')" ] && exit 0
rm -rf "$target/aar" "$target/aar-merged"
mkdir -p "$target/aar" "$target/aar-merged"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  mkdir -p "$dir"
  # An AAR built on the old support library gets AndroidX names first (tools/Jetify.java).
  if unzip -p "$aar" classes.jar > "$dir.jar" 2>/dev/null && unzip -p "$dir.jar" | grep -acE 'android/support/(v7|annotation)/' >/dev/null; then
    java -cp "$(cat "$target/jetifier.cp")" "$(dirname "$0")/Jetify.java" "$aar" "$dir.aar"
    aar=$dir.aar
  fi
  rm -f "$dir.jar"
  (cd "$dir" && unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true)
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/aar-merged" && unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null || true)
  done
  # aapt1 rejects <id name="x"/> in values files.
  find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
done
(cd "$target/aar-merged" && jar cf "$stamp" .)
