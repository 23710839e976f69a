#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the AARs that Maven copied to
# target/aar (target/aar-test for test scope), puts their classes on the class path
# (test-scope ones in target/aar-test-classes, which surefire adds), runs
# Debian's aapt for R.java (app and every library package) and the resource apk, and writes
# the config Robolectric reads to load them.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/aar-test-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
unpack() { # aar, class output dir
    local d="$T/aar-x/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
}
for a in "$T"/aar/*.aar; do
    unpack "$a" "$T/classes"
    d="$T/aar-x/$(basename "$a" .aar)"
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for a in "$T"/aar-test/*.aar; do
    [ -e "$T/aar/$(basename "$a")" ] || unpack "$a" "$T/aar-test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$extra" -I "$FRAMEWORK" -J "$T/generated-sources/r" \
    -A src/main/assets -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=cn.rentetix.lawyer
PROPS
