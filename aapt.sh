#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources), from the project's root. Maven puts no AAR
# on a class path, so this unpacks the AARs it copied into $1/main and $1/test: their classes go
# into target/classes and target/test-classes. Debian's aapt then compiles src/main/res with the
# libraries' resources into target/resources.ap_ (read by Robolectric) and writes R for the app
# and for each library that has resources.
set -euo pipefail
aars=$1
target=$(dirname "$aars")
res=()
packages=()
unpack() { # aar, classes folder
    local dir=${1%.aar}
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
}
for aar in "$aars"/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir=${aar%.aar}
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$aars"/test/*.aar; do
    if [ ! -f "$aars/main/$(basename "$aar")" ]; then unpack "$aar" "$target/test-classes"; fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
