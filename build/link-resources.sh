#!/usr/bin/env bash
# Links src/main/res and assets with every AAR's res through Debian's aapt: writes R (for the app,
# each library with resources and the com.prinotec packages), BuildConfig, target/resources.ap_,
# and Robolectric's test_config.properties pointing at them.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars="$root/build/android-libs/target/aars"
gen="$target/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen/com/ixvorix/waterduo" "$target/test-classes/com/android/tools"
args=()
packages=com.prinotec.cnadunion:com.prinotec.pushunion
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${args[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$gen/com/ixvorix/waterduo/BuildConfig.java" <<JAVA
package com.ixvorix.waterduo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixvorix.waterduo";
}
JAVA
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixvorix.waterduo
PROPS
