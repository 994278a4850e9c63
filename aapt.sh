#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aar, puts
# their classes into target/classes (Robolectric's own into target/test-classes), merges their assets
# with the app's and makes R and target/resources.ap_ with Debian's aapt.
set -e
t=target
rm -rf $t/aar/x $t/assets
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/assets
res=() pkgs=()
for aar in $t/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    x=$t/aar/x/$name
    unzip -q -o "$aar" -d "$x"
    out=$t/classes
    [ -f $t/aar/main/$name.aar ] || out=$t/test-classes
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    [ -d "$x/res" ] && res+=(-S "$x/res")
    [ -d "$x/assets" ] && cp -r "$x/assets/." $t/assets/
    [ -s "$x/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
done
cp -r src/main/assets/. $t/assets/
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $t/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
# Robolectric finds the app through this file on the test class path.
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=in.torritix.callforwarding
EOF
