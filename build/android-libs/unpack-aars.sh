#!/usr/bin/env bash
# Unpacks target/aar-files/*.aar: classes into target/classes (this module's jar), or into
# target/test-aar-classes for Robolectric's test AARs; res and manifest stay in target/aars/<name>.
set -euo pipefail
target=$1
rm -rf "$target/aars" "$target/test-aar-classes"
mkdir -p "$target/aars" "$target/classes" "$target/test-aar-classes"
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    classes="$target/classes"
    case "$name" in monitor-*|espresso-idling-resource-*) classes="$target/test-aar-classes" ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    fi
done
# aapt 1 rejects format= on android: attrs re-declared inside a declare-styleable.
find "$target/aars" -path '*/res/values*/*.xml' -exec \
    sed -i -E 's/<attr format="[^"]*" (name="android:[A-Za-z_]+")/<attr \1/g; s/(<attr name="android:[A-Za-z_]+") format="[^"]*"/\1/g' {} +
