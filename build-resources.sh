#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aars/main (the app's) and
# target/aars/test (all, the test-only ones are unpacked from there): puts their
# classes on the class paths, makes R for the app and each library with Debian's aapt, and tells
# Robolectric where the manifest and the resource package are.
set -euo pipefail
t=target
res=() packages=()
for scope in main test; do
    classes=$t/classes
    [ $scope = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    for aar in $(find "$t/aars/$scope" -name '*.aar' 2>/dev/null); do
        rel=${aar#$t/aars/$scope/}
        [ $scope = test ] && [ -f "$t/aars/main/$rel" ] && continue
        dir=$t/aars/unpacked/${rel//\//.}
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
        if [ $scope = main ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p $t/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/app.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.dalletia.uut190418
EOF
