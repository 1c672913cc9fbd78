#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): Maven puts no AAR on a class path, so this
# unpacks each AAR that copy-dependencies left in target/aar, puts its classes into
# target/classes (those of target/aar-test into target/test-classes), and runs Debian's aapt
# once over the app's and the AARs' resources. aapt writes R for the app and for the libraries
# whose code reads R, and the resource apk Robolectric loads.
set -eu
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r"
res_args=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        # exit 11: the jar holds nothing but META-INF
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
done
# Robolectric's own AARs (androidx.test) hold no resources this app uses: classes only.
mkdir -p "$target/test-classes"
for aar in "$target"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    unzip -p "$aar" classes.jar > "$target/aar-unpacked/test.jar"
    unzip -q -o "$target/aar-unpacked/test.jar" -d "$target/test-classes" -x 'META-INF/*' || [ $? -eq 11 ]
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
