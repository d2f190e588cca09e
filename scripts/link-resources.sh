#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes go to target/classes, where
# javac and the tests find them) and links the app's resources with theirs through aapt into
# target/app.ap_, writing R.java for the app and for every library package.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/generated-sources/r"
res_args=() packages=(app.filter app.gallery com.app.core)
for aar in "$out"/aars/*.aar; do
  dir=${aar%.aar}
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 does not know the aapt2 tag <id name="x"/>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"( ?/>|></id>)#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*' >/dev/null 2>&1
  for jar in "$dir"/libs/*.jar; do [[ -f $jar ]] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*' >/dev/null 2>&1; done
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
[[ -d src/main/assets ]] && res_args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/app.ap_" --extra-packages "$extra"
