#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes onto the class path, resources beside the app's) and runs
# Debian's aapt over them, generating R for the app and for each library.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-res" "$T/generated-sources/aapt"
mkdir -p "$T/aar-res" "$T/aar-classes" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"

unpack_classes() { # aar, destination
    local tmp
    tmp=$(mktemp -d)
    unzip -q -o "$1" -d "$tmp"
    if [ -f "$tmp/classes.jar" ]; then unzip -q -o "$tmp/classes.jar" -d "$2"; fi
    for jar in "$tmp"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
    rm -rf "$tmp" "$2/META-INF"
}

RES_ARGS=()
PACKAGES=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unpack_classes "$aar" "$T/aar-classes"
    dir="$T/aar-res/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not read aapt2's <id name=".."/> form.
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
cp -r "$T/aar-classes/." "$T/classes/"
for aar in "$T"/test-aars/*.aar; do
    if [ -f "$aar" ]; then unpack_classes "$aar" "$T/test-classes"; fi
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/aapt" -F "$T/resources.ap_" --extra-packages "$EXTRA"

ROOT=$(pwd)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/$T/resources.ap_
android_custom_package=com.pellara.ss
PROPS
