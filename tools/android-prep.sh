#!/usr/bin/env bash
# Android glue for a plain Maven build (no Android SDK, no Gradle). Run by
# exec-maven-plugin in generate-sources, after maven-dependency-plugin has
# copied the AARs into target/aar/main (compile scope) and target/aar/test.
#  1. Each AAR is unzipped beside itself; its classes.jar (+ libs/*.jar) goes
#     into target/classes (main) or target/test-classes (test-only AARs such as
#     androidx.test:monitor), which are on javac's and surefire's class paths.
#  2. One aapt run: R.java for the app and for every AAR whose R.txt is not
#     empty (--extra-packages), and a resource APK (resources.arsc, binary
#     manifest, assets) that Robolectric loads in its default binary mode.
#  3. com/android/tools/test_config.properties on the test class path.
# Needs: aapt, android-framework-res, unzip (Debian packages).
set -euo pipefail

basedir=$1   # ${project.basedir}
target=$2    # ${project.build.directory}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
aars=$target/aar
gen=$target/generated-sources/r
apk=$target/android/resources.ap_

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

explode() {  # $1: dir of copied *.aar files, $2: class output dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
explode "$aars/main" "$target/classes"
explode "$aars/test" "$target/test-classes"

# The app's res and assets first: on a clash aapt keeps the first -S / -A.
args=(-S "$basedir/src/main/res")
if [ -d "$basedir/src/main/assets" ]; then args+=(-A "$basedir/src/main/assets"); fi
pkgs=(cn.com.zennotor.lib.core)  # the library's own R: same resources, same ids
for d in "$aars"/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then args+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(pkg_of "$d/AndroidManifest.xml")"); fi
done
args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")

rm -rf "$gen" && mkdir -p "$gen" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" \
  "${args[@]}" -J "$gen" -F "$apk"

props=$target/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$props")"
cat > "$props" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$(pkg_of "$manifest")
EOF
