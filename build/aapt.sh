#!/usr/bin/env bash
# Compiles res/ and the manifest into R.java and the resource APK that Robolectric reads,
# and unpacks the androidx monitor classes that Maven cannot take from an aar.
set -eu
cd "$(dirname "$0")/.."
repo=$1
mkdir -p target/generated-sources/r target/test-classes/com/android/tools target/aar
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.welrerio.panguso
PROPS
aar=$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar
[ -f target/aar/classes.jar ] || { [ -f "$aar" ] && unzip -o -q "$aar" classes.jar -d target/aar; } || true
