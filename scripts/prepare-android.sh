#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the Android libraries (AARs) so that kotlinc,
# javac and surefire see their classes, then links the resources with Debian's aapt:
#   pass 1 makes the resource APK and the app's R (com.valletro.dzh) with final ids,
#   pass 2, over the same inputs, makes the libraries' own R classes (non-final, same ids).
# Usage: prepare-android.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
aar_dir=$target/aar
mkdir -p "$aar_dir" "$target/classes" "$target/test-classes"

unpack() {  # unpack() <aar> <classes dir>
  local aar=$1 classes=$2 name dir
  name=$(basename "$aar" .aar); dir=$aar_dir/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 refuses <id name=".."/> tags in library values files
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)">\s*</id>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
  done
  return 0
}

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$aar_dir/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
# apklibs (sources and res, no classes): the sources go to a source root of the build, the res to aapt
rm -rf "$target/apklib-src"; mkdir -p "$target/apklib-src"
for apklib in "$target"/apklibs/*.apklib; do
  [ -f "$apklib" ] || continue
  dir=$aar_dir/$(basename "$apklib" .apklib)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$apklib" -d "$dir"
    touch "$dir/.done"
  fi
  [ -d "$dir/src" ] && cp -r "$dir/src/." "$target/apklib-src/"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$target"/aars-test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done

rm -rf "$target/r-app" "$target/r-libs" "$target/generated-sources/r"
mkdir -p "$target/r-app" "$target/r-libs" "$target/generated-sources/r"
common=(package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework")
[ -d "$base/src/main/assets" ] && common+=(-A "$base/src/main/assets")
aapt "${common[@]}" -m -J "$target/r-app" -F "$target/resources.ap_"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com\.valletro\.dzh$' | paste -sd: -)
aapt "${common[@]}" -m -J "$target/r-libs" --non-constant-id --extra-packages "$extra"
cp -r "$target/r-libs/." "$target/generated-sources/r/"
cp -r "$target/r-app/." "$target/generated-sources/r/"

# Robolectric finds the app's resources, manifest and package here
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.valletro.dzh
EOF
[ -d "$base/src/main/assets" ] && echo "android_merged_assets=$base/src/main/assets" >> "$target/test-classes/com/android/tools/test_config.properties"
exit 0
