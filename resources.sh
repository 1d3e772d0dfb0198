#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied to target/aar, compiles
# src/main/res with their resources through Debian's aapt into R classes and a resource APK, and
# tells Robolectric where that APK is.
set -e
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar/x $t/gen
mkdir -p $t/gen $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    dir=$t/aar/x/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out=$t/classes
    case $aar in $t/aar/test/*) out=$t/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ $out = $t/classes ] || continue
    if [ -n "$(ls -A "$dir"/res 2>/dev/null)" ]; then
        # aapt v1 reads ids only in the long form
        find "$dir"/res -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir"/res)
    fi
    if [ -s "$dir"/R.txt ]; then
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml | head -1))
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/gen -F $t/resources.apk
javac --release 17 -nowarn -d $t/classes $(find $t/gen -name '*.java')
for out in $t/classes $t/test-classes; do
    rm -rf $out/module-info.class $out/META-INF/versions $out/META-INF/MANIFEST.MF
done
echo "android_resource_apk=$PWD/$t/resources.apk" > $t/test-classes/com/android/tools/test_config.properties
