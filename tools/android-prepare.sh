#!/usr/bin/env bash
# Does what the Android Gradle plugin would do before compiling: unpacks the AARs that Maven
# copied to target/aar and target/aar-test and puts their classes on the class path, links the
# app's and the libraries' resources with Debian's aapt into R classes and a resource apk, and
# tells Robolectric where that apk and the manifest are.
set -euo pipefail
app_package="$1"
stubs_package="$2" # the package of the resources in stubs/res, the library stand-ins' own
cd "$(dirname "$0")/.."
target="$PWD/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools"

res_args=(-S src/main/res -S stubs/res)
packages=("$stubs_package")
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  case "$aar" in "$target"/aar-test/*) out="$target/test-classes";; *) out="$target/classes";; esac
  dir="${aar%.aar}"
  rm -rf "$dir" && unzip -q "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -o -q "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads ids only in the <item type="id"> form.
    find "$dir/res" -name '*.xml' -path '*values*' -exec \
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

rm -rf "$target/r" && mkdir -p "$target/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" "${res_args[@]}" \
  -M src/main/AndroidManifest.xml -I "$framework" -J "$target/r" -F "$target/resources.ap_"
javac -nowarn --release 8 -d "$target/classes" $(find "$target/r" -name R.java)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$app_package
PROPS
