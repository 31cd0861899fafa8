#!/usr/bin/env bash
# Android build step for Maven (no Gradle, no Android SDK). Needs: bash, unzip, perl,
# Debian's aapt (v1, Android 10) and android-framework-res (framework-res.apk, API 29):
#   apt-get install -y aapt android-framework-res
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# (copy-dependencies, includeTypes=aar) copied every AAR to target/aar-files/.
#   1. unpacks each AAR to target/aar/<name>/
#   2. extracts its classes.jar (+ libs/*.jar) into target/aar-classes
#      (the pom puts that dir on kotlinc's class path and copies it into target/classes
#       before javac, so javac and surefire see it too)
#   3. patches AAR res/ XML that aapt v1 rejects
#   4. runs aapt once: R.java for the app package and for every library package whose
#      classes use an R class (target/generated-sources/r), and target/android/resources.ap_
#      (resources.arsc + compiled XML) that Robolectric loads (binary resources mode)
#   5. compiles those R.java files with javac into target/aar-classes (so kapt/kotlinc/javac
#      read R as class files; R fields stay compile-time constants for Java switch/case)
# Usage: android-build.sh <target dir> <app package>
set -euo pipefail
T=$1
PKG=$2
BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

AAR=$T/aar
CLS=$T/aar-classes
rm -rf "$AAR" "$CLS" "$T/generated-sources/r" "$T/android"
mkdir -p "$AAR" "$CLS" "$T/generated-sources/r" "$T/android"

# aapt v1 fixes: <id name=".."/> tag; format= on android: attrs inside styleables;
# forward references @id/x (aapt2 allows them, aapt v1 only as @+id/x)
aapt1_fix() {
  find "$1" -name '*.xml' -print0 | xargs -0 -r perl -0777 -pi -e '
    s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
    s#<id\s+name="([^"]+)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
    s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;
    s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;
    s#"\@id/#"\@+id/#g;'
}

RES_ARGS=()
EXTRA_PKGS=()
for f in "$T"/aar-files/*.aar; do        # all scopes (test AARs such as androidx.test:monitor too)
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar); d=$AAR/$n
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  # classes; keep META-INF/*.kotlin_module (kotlinc needs them for top-level functions);
  # -DD: do not restore timestamps (old AARs carry 1970 ones, which copy steps then skip)
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o -DD "$j" -d "$CLS"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt1_fix "$d/res"
    RES_ARGS+=(-S "$d/res")
  fi
  # the library needs its own R class if its code references <package>/R$...
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  uses_r=0
  if [ -n "$p" ] && [ -f "$d/classes.jar" ]; then
    uses_r=$(unzip -p "$d/classes.jar" | grep -ac "${p//.//}/R\\$") || true
  fi
  if [ "${uses_r:-0}" -gt 0 ]; then EXTRA_PKGS+=("$p"); fi
done

# no manifest merger: the app manifest is used as is (library manifests are ignored)
cp "$BASE/src/main/AndroidManifest.xml" "$T/android/AndroidManifest.xml"
# the app's res is patched in a copy (src/main/res stays as written)
cp -r "$BASE/src/main/res" "$T/android/res"
aapt1_fix "$T/android/res"
ASSETS=(); if [ -d "$BASE/src/main/assets" ]; then ASSETS=(-A "$BASE/src/main/assets"); fi
EXTRA=$(IFS=:; echo "${EXTRA_PKGS[*]}")
# the first -S wins on a name clash: app res first; later dirs are overlays, and
# --auto-add-overlay adds what exists only there
aapt package -f -m --auto-add-overlay \
  -M "$T/android/AndroidManifest.xml" \
  -S "$T/android/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  --custom-package "$PKG" ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$T/generated-sources/r" \
  --output-text-symbols "$T/android" \
  -F "$T/android/resources.ap_"
# compile all R classes once (46 MB of R.java for ~20 packages): kotlinc/kapt then read class files,
# which is much faster than having them parse R.java sources
JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac
"$JAVAC" -nowarn --release 8 -encoding UTF-8 -d "$CLS" $(find "$T/generated-sources/r" -name R.java)
echo "android-build: $(ls "$AAR" | wc -l) AARs; R for $PKG + ${#EXTRA_PKGS[@]} library packages; $(du -h "$T/android/resources.ap_" | cut -f1) resources.ap_"
