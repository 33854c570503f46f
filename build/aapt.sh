#!/usr/bin/env bash
# Build step run by Maven at generate-sources, after the AARs are copied into target/aars/<scope>/:
# unpacks them, puts each AAR's classes on the compile (or test) classpath, makes every R class and the resource
# APK with Debian's aapt, and tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r" "$t/classes" "$t/aar-test-classes" "$t/test-classes/com/android/tools"
res=()
for aar in $(find "$t/aars" -name '*.aar'); do
    rm -rf "${aar%.aar}" && mkdir -p "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "$aar")
done
pkgs=com.quaneza.demolib
for manifest in $(find "$t/aars" -name AndroidManifest.xml | sort); do
    dir=$(dirname "$manifest")
    case "$dir" in
        "$t/aars/test/"*) out=$t/aar-test-classes ;;
        *) out=$t/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out" && jar xf "$jar" && rm -rf META-INF); fi
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
    fi
done
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -F "$t/resources.ap_" --extra-packages "$pkgs"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.quaneza.yshz
PROPS
