#!/bin/bash
# Compiles the manifest and resources with aapt: the AARs' classes go onto the class path, their res/
# are overlays, R classes are generated among the sources for the app and every package that reads them, and the
# resource package and manifest are named in test_config.properties, which Robolectric reads.
set -e
build="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
classes="$build/classes"
gen="$build/sources"
mkdir -p "$classes/com/android/tools" "$gen"

res_args=(-S "$root/src/main/res")
packages="com.zaltanex.gamesdk:com.beldafen.recallsdk:com.cs.bd.ad"
for file in "$build"/aar/*.aar; do
    aar="${file%.aar}"
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$classes" -x 'META-INF/*'
    if [ -d "$aar/res" ]; then
        # aapt reads an id declared as <item type="id"/> only.
        find "$aar/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$aar/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$packages" \
    -F "$build/resources.ap_"

cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.renmevo.trivia.quiz
PROPS
