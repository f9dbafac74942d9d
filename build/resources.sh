#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml): puts the classes of the unpacked AARs on the
# class path (target/classes), links the app's and the AARs' res/ with Debian's aapt into R classes
# and the resources file that Robolectric loads, and lays out the compiled set of Java sources.
# Usage: build/resources.sh BUILD_DIR SOURCE_SET_DIR
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1 set=$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "resources.sh: install Debian's aapt and android-framework-res" >&2; exit 1; }

mkdir -p "$out/classes" "$out/aar" "$out/aar-res" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=() packages=()
for file in "$out"/aar-files/*.aar; do
  name=$(basename "$file" .aar) aar=$out/aar/$name
  [ -d "$aar" ] && [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
  [ ! -f "$aar/classes.jar" ] || unzip -qo "$aar/classes.jar" -d "$out/classes"
  for jar in "$aar"/libs/*.jar; do [ ! -f "$jar" ] || unzip -qo "$jar" -d "$out/classes"; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    rm -rf "$out/aar-res/$name" && cp -r "$aar/res" "$out/aar-res/$name"
    # this aapt rejects <id name="x"/> in values; the older form says the same
    find "$out/aar-res/$name" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$out/aar-res/$name")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(readlink -f "$out/resources.ap_")
android_merged_manifest=$(readlink -f src/main/AndroidManifest.xml)
android_custom_package=com.syvidor.app
PROPS

# The compiled set: every file of src/main/java but those listed in build/excluded.txt
if [ "$(readlink -f "$set")" != "$(readlink -f src/main/java)" ]; then
  rm -rf "$set" && mkdir -p "$set"
  (cd src/main/java && find . -name '*.java' | sed 's#^\./##' | sort) \
    | { grep -vxF -f <(grep -v '^#' build/excluded.txt | sed '/^$/d'; echo '//none//') || true; } \
    | while read -r f; do mkdir -p "$set/$(dirname "$f")"; ln -s "$(readlink -f "src/main/java/$f")" "$set/$f"; done
fi
