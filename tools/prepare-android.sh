#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied
# (classes onto the class path, resources to aapt2), links the app's resources with theirs into
# target/resources.ap_ and the R classes, writes Robolectric's test_config.properties, and builds
# the native-lib stand-in (stubs/native-lib) for this machine with gcc.
set -euo pipefail
target=$1
java_home=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.calvolia.samrajya.dialoguestatus
mkdir -p "$target/classes" "$target/test-classes" "$target/aar/x" "$target/res-zip" "$target/native"
links=()
packages=()

unpack() { # aar, folder its classes go to
    local name dir
    name=$(basename "$1" .aar)
    dir=$target/aar/x/$name
    if [ ! -f "$dir.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'; fi
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$target/res-zip/$name.zip"
        fi
        touch "$dir.done"
    fi
    if [ -f "$target/res-zip/$name.zip" ]; then links+=(-R "$target/res-zip/$name.zip"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}

for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done

rm -rf "$target/generated-sources/r" "$target/res-zip/app.zip"
mkdir -p "$target/generated-sources/r"
aapt2 compile --dir "$base/src/main/res" -o "$target/res-zip/app.zip"
extra=$(printf '%s\n' "${packages[@]}" | grep -v "^$app_package\$" | sort -u | paste -sd: -)
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
    --auto-add-overlay "${links[@]}" -R "$target/res-zip/app.zip" \
    --java "$target/generated-sources/r" --extra-packages "$extra"
find "$target/generated-sources/r" -name R.java > "$target/r-sources.txt"
"$java_home/bin/javac" -nowarn -encoding UTF-8 -d "$target/classes" @"$target/r-sources.txt"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    "$base/stubs/native-lib/native-lib.c" -o "$target/native/libnative-lib.so"
