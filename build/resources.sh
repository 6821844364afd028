#!/usr/bin/env bash
# Puts the AAR libraries that maven-dependency-plugin copied into target/aar on the class path
# (their classes.jar into target/classes, with jarjar mapping support-library names to AndroidX in
# those built before AndroidX), generates R for the app and for each AAR package with Debian's aapt,
# and packages the resources into an APK that Robolectric loads.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
packages=com.evveza.adreaderwp:com.evrovan.feedads
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}/
    rm -rf "$aar" && unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$aar" 2>/dev/null || true
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] || continue
        if [ "$(unzip -p "$jar" | grep -ac 'android/support/\(annotation\|design\|v7\|v4/view/\|v4/widget\)')" != 0 ]; then
            java -cp "$(ls "$target"/tools/*.jar | paste -sd:)" org.pantsbuild.jarjar.Main process \
                build/jetify.rules "$jar" "$jar.jetified" && mv "$jar.jetified" "$jar"
        fi
        unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        # aapt 1 reads <item type="id"> where newer AARs write <id>
        find "$aar"res -name '*.xml' -path '*/values*' -exec sed -i 's|<id name=|<item type="id" name=|' {} +
        res+=(-S "${aar}res")
    fi
    if [ -f "$aar"AndroidManifest.xml ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
        [ -n "$package" ] && packages+=":$package"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.evveza.adreader
PROPS
