#!/usr/bin/env bash
# Build step run by maven-antrun-plugin (generate-sources): unpacks the AARs that Maven copied,
# puts their classes on the class paths, and makes R and the resource package with Debian's aapt.
# Args: target folder, project folder, framework-res.apk.
set -e
shopt -s nullglob
t=$1 base=$2 framework=$3
rm -rf "$t/aar" "$t/gen"
mkdir -p "$t/aar" "$t/gen" "$t/classes" "$t/test-classes/com/android/tools"
for a in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  out="$t/classes"
  case "$a" in */test-aars/*) out="$t/test-classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do (cd "$out" && jar xf "$j"); done
done
# Libraries whose classes use their own R, dependents before what they depend on.
res=()
for n in uk.co.samuelwall.material-tap-target-prompt com.android.support.design com.android.support.appcompat-v7 \
    com.android.support.recyclerview-v7 com.android.support.cardview-v7 com.android.support.transition \
    com.android.support.coordinatorlayout com.android.support.support-compat; do
  if [ -d "$t/aar/$n/res" ]; then res+=(-S "$t/aar/$n/res"); fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res[@]}" \
  --extra-packages android.support.design:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.transition:android.support.coordinatorlayout:android.support.compat:uk.co.samuelwall.materialtaptargetprompt \
  -J "$t/gen" -F "$t/resources.ap_"
# Robolectric finds the app's resources and manifest through this file on the test class path.
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.devs.todotaskreminder\n' \
  "$t/resources.ap_" "$base/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
