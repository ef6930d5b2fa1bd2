#!/usr/bin/env bash
# Unpacks the support library AARs (classes into target/classes, resources for aapt) and runs
# Debian's aapt over src/main/res and the library resources: R.java with final ids for the app
# and each library package, plus the resource apk that Robolectric reads.
# Usage: build/prepare.sh <project dir>
set -euo pipefail
base="$1"
target="$base/target"
aars="$target/aars"
unpacked="$target/aar"
gen="$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$gen"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    case "$name" in
        androidx.test.*) continue ;;   # test-only AARs: their classes go to test-classes
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.apk"

# Robolectric's own AARs (androidx.test) are needed on the test class path, and Robolectric finds
# the resource apk through test_config.properties; both go to target/test-libs, which surefire adds
# to the class path (kept out of test-classes, so that surefire does not scan them for tests).
mkdir -p "$target/test-libs/com/android/tools"
for dir in "$unpacked"/androidx.test.*; do
    unzip -q -o "$dir/classes.jar" -d "$target/test-libs"
done
cat > "$target/test-libs/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.solbenex.gaze
PROPS
