#!/bin/sh
# Called by Maven in generate-sources with the build dir (target/) as $1.
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes into
# target/classes (so kotlinc, javac and surefire see them), compiles res/ with aapt (R.java for
# the app, com.ixrevan.sns.nfc and every library package) and writes Robolectric's test_config.
set -eu
T=$(cd "$1" && pwd)
RES="" PKGS=com.ixrevan.sns.nfc
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  case "${aar##*/}" in material-*|appcompat-*) continue ;; esac
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt v1 rejects aapt2's <id name=".."/> and a format on android: attrs in styleables, and API 29
    # lacks android:lStar (core); an attr named android_lStar keeps R.styleable.*_android_lStar.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q;}' "$d/AndroidManifest.xml")"
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/classes/module-info.class"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ixrevan.sns
PROPS
