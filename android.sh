#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs copied to target/aars, puts their
# classes on the class path (androidx.test ones, Robolectric's, on the test class path only), runs
# Debian's aapt over src/main/res and the libraries' res so R is made for the app and each library,
# and tells Robolectric where the manifest and the resources are.
set -e
framework=$1
cd "$(dirname "$0")"
top=$(pwd)
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res="" pkgs=""
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$t/aar/$name
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  out=$t/classes
  case $name in androidx.*) out=$t/test-classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ "$out" = $t/classes ]; then
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I "$framework" -J $t/generated-sources/r -F $t/app.ap_ --extra-packages "$pkgs"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/app.ap_
android_custom_package=org.melnotra.irremotemag250trial
PROPS
