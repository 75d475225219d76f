#!/bin/bash
# Run by Maven in generate-sources: puts the classes of the AARs that maven-dependency-plugin
# copied into target/aars on the class path (target/classes), then makes R and the resources apk
# that Robolectric loads with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes generated-sources/r
libraries=()
for aar in aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d classes; fi
    if [ -d "$dir/res" ]; then libraries+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${libraries[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.transition \
    -J generated-sources/r -F resources.ap_
