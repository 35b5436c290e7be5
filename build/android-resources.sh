#!/usr/bin/env bash
# Puts the support-library AARs on the class path (their classes.jar and libs/*.jar, unpacked into
# target/classes, or target/test-classes for test-only AARs), runs Debian's aapt over the app's and
# the AARs' resources (R sources and target/resources.ap_), and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

unpack_classes() { # aar, destination
    local d=$t/aar-unpacked/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
}

res=()
packages=()
for aar in "$t"/aar/*.aar; do
    unpack_classes "$aar" "$t/classes"
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
done
for aar in "$t"/aar-test/*.aar; do
    if [ ! -f "$t/aar/$(basename "$aar")" ]; then unpack_classes "$aar" "$t/test-classes"; fi
done
rm -rf "$t/classes/META-INF" "$t/test-classes/META-INF"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=nz.ac.talretix.gpsapp
EOF
