#!/usr/bin/env bash
# Android resource/AAR step of a plain-Maven Android build (exec-maven-plugin, phase generate-sources).
#
#   android-gen.sh <project.basedir> <project.build.directory> <app-package>
#
# Inputs (copied just before by maven-dependency-plugin:copy-dependencies):
#   target/android/aars/*.aar       compile-scope AARs
#   target/android/all-aars/*.aar   AARs of every scope (test-only ones = all-aars minus aars)
#   src/main/AndroidManifest.xml, src/main/res
# Outputs:
#   target/classes/                 classes.jar (+ libs/*.jar) of every compile-scope AAR, unpacked
#   target/test-classes/            the same for test-only AARs (androidx.test:monitor ... for Robolectric)
#   target/generated-sources/r/     R.java of the app (aapt2) + R.java of every library package whose
#                                   R.txt is non-empty (that library's symbols, the app's ids)
#   target/android/resources.ap_    compiled resources + binary manifest + library assets (aapt2 link -o)
#   target/android/R.txt            the app's full symbol table
#   target/android/AndroidManifest.xml   the manifest (no merger: the app's own, placeholders filled)
#   target/test-classes/com/android/tools/test_config.properties   Robolectric's "build system API"
# Tools: aapt2 (Debian package aapt, 10.0.0) and framework-res.apk (android-framework-res, API 29).
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$2
PKG=$3
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

A=$OUT/android
MANIFEST_SRC=$BASE/src/main/AndroidManifest.xml
RES_SRC=$BASE/src/main/res
GEN=$OUT/generated-sources/r
CLASSES=$OUT/classes
TEST_CLASSES=$OUT/test-classes

command -v aapt2 >/dev/null || { echo "android-gen: aapt2 not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-gen: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }
[ -f "$MANIFEST_SRC" ] || { echo "android-gen: $MANIFEST_SRC missing" >&2; exit 1; }
mkdir -p "$A/aars" "$A/all-aars" "$CLASSES" "$TEST_CLASSES"

# ---- up to date? (same AARs, res, manifest and script, and the outputs are still there) -------
stamp_now=$( { (cd "$A" && find aars all-aars -name '*.aar' -printf '%p %s\n' | sort); cat "$MANIFEST_SRC" "$0"; echo "$PKG";
               [ -d "$RES_SRC" ] && find "$RES_SRC" -type f -printf '%P %s %T@\n' | sort; true; } | md5sum | cut -d' ' -f1)
if [ -f "$A/.stamp" ] && [ "$(cat "$A/.stamp")" = "$stamp_now" ] && [ -f "$A/resources.ap_" ] && [ -d "$GEN" ] \
   && [ -f "$TEST_CLASSES/com/android/tools/test_config.properties" ] && [ -f "$CLASSES/.android-gen-unpacked" ]; then
  echo "android-gen: up to date"
  exit 0
fi
rm -f "$A/.stamp"

# ---- 1. unpack AARs ---------------------------------------------------------------------------------
unpack_jar() { # jar classes-dir unique-name
  local t=$A/tmp-jar; rm -rf "$t"; mkdir -p "$t"; unzip -q -o "$1" -d "$t"
  rm -f "$t/META-INF/MANIFEST.MF" "$t/module-info.class"
  # kotlinc finds top-level/extension functions through META-INF/*.kotlin_module; two libraries built from a
  # Gradle module of the same name (e.g. "library") would overwrite each other's file -> make names unique
  for m in "$t"/META-INF/*.kotlin_module; do if [ -f "$m" ]; then mv "$m" "$t/META-INF/$3__$(basename "$m")"; fi; done
  # ServiceLoader registrations from several jars are concatenated, not overwritten
  if [ -d "$t/META-INF/services" ]; then
    mkdir -p "$2/META-INF/services"
    for f in "$t"/META-INF/services/*; do if [ -f "$f" ]; then cat "$f" >> "$2/META-INF/services/$(basename "$f")"; echo >> "$2/META-INF/services/$(basename "$f")"; fi; done
    rm -rf "$t/META-INF/services"
  fi
  cp -R "$t"/. "$2"/; rm -rf "$t"
}
unpack_aar() { # aar explode-dir classes-dir
  rm -rf "$2"; mkdir -p "$2"; unzip -q -o "$1" -d "$2"
  local n; n=$(basename "$2")
  if [ -f "$2/classes.jar" ]; then unpack_jar "$2/classes.jar" "$3" "$n"; fi
  for j in "$2"/libs/*.jar; do if [ -f "$j" ]; then unpack_jar "$j" "$3" "$n-$(basename "$j" .jar)"; fi; done
}
rm -rf "$A/exploded" "$A/exploded-test" "$CLASSES/META-INF/services" "$TEST_CLASSES/META-INF/services"
for aar in "$A"/aars/*.aar; do
  if [ -e "$aar" ]; then unpack_aar "$aar" "$A/exploded/$(basename "$aar" .aar)" "$CLASSES"; fi
done
for aar in "$A"/all-aars/*.aar; do
  if [ -e "$aar" ] && [ ! -f "$A/aars/$(basename "$aar")" ]; then
    unpack_aar "$aar" "$A/exploded-test/$(basename "$aar" .aar)" "$TEST_CLASSES"
  fi
done
touch "$CLASSES/.android-gen-unpacked"

# ---- 2. resource dirs, asset dirs, library packages ------------------------------------------------------
# aapt2 compiles each res dir; at link time a later overlay (-R) wins over an earlier one. Order: libraries
# by ascending R.txt size -- a library's R.txt also lists its dependencies' symbols, so dependencies come
# before their dependents, as with Gradle -- then the app, last and so first in priority.
manifest_pkg() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
res_dirs=(); asset_args=()
: > "$A/libraries.txt"
while read -r _ d; do
  pkg=$(manifest_pkg "$d/AndroidManifest.xml")
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then res_dirs+=("$d/res"); fi
  if [ -d "$d/assets" ] && [ -n "$(find "$d/assets" -type f -print -quit)" ]; then asset_args+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$PKG" ]; then echo "$pkg $d/R.txt" >> "$A/libraries.txt"; fi
done < <(for d in "$A"/exploded/*/; do d=${d%/}; n=0; [ -f "$d/R.txt" ] && n=$(wc -l < "$d/R.txt"); echo "$n $d"; done | sort -k1,1n -k2,2)
if [ -d "$RES_SRC" ]; then res_dirs+=("$RES_SRC"); fi

# ---- 3. manifest: the app's own (no manifest merger), Gradle-style placeholders filled -------------------
sed -e "s/\${applicationId}/$PKG/g" "$MANIFEST_SRC" > "$A/AndroidManifest.xml"

# ---- 4. aapt2: compile every res dir, link: app R.java + R.txt + resources.ap_ ----------------------------
#  (aapt2, not aapt 1: aapt 1 insists that attr be the first type, so it can't keep the attr ids pinned by
#   src/main/res/values/public.xml for the given src/main/java/androidx/cardview/R.java)
rm -rf "$GEN" "$A/compiled"; mkdir -p "$GEN" "$A/compiled"; rm -f "$A/resources.ap_"
link_args=(); i=0
for d in "${res_dirs[@]}"; do
  i=$((i + 1)); z=$A/compiled/$i.zip
  aapt2 compile --dir "$d" -o "$z"
  link_args+=(-R "$z")
done
aapt2 link --auto-add-overlay \
  --manifest "$A/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${link_args[@]}" "${asset_args[@]}" \
  --java "$GEN" \
  --output-text-symbols "$A/R.txt" \
  -o "$A/resources.ap_"

# ---- 5. library R classes: the names in each library's R.txt, the ids the app's R.txt assigned ------------
# (what AGP does; aapt's --extra-packages would instead copy the whole 2 MB app R.java into each of the
#  40 packages: 83 MB of source that javac and kotlinc then have to chew through)
while read -r lpkg rtxt; do
  # a library R that the app's sources hold themselves (androidx.cardview) is not written twice
  if [ -f "$BASE/src/main/java/${lpkg//.//}/R.java" ]; then continue; fi
  dir=$GEN/${lpkg//.//}; mkdir -p "$dir"
  awk -v pkg="$lpkg" -v lib="$rtxt" '
    FNR == NR { k = $2 " " $3; v = $4; for (i = 5; i <= NF; i++) v = v " " $i; app[k] = v; next }
    {
      k = $2 " " $3
      if (!(k in app)) { missing++; next }            # symbol of an older dependency version: skip (as AGP)
      if (k in done) next
      done[k] = 1
      if (!($2 in body)) types[++nt] = $2
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " app[k] ";\n"
    }
    END {
      printf "/* generated by android-gen.sh from %s */\npackage %s;\n\npublic final class R {\n  private R() {}\n", lib, pkg
      for (i = 1; i <= nt; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", types[i], types[i], body[types[i]]
      printf "}\n"
      if (missing) printf "android-gen: %s: %d R.txt symbols not in the app resources (skipped)\n", pkg, missing > "/dev/stderr"
    }' "$A/R.txt" "$rtxt" > "$dir/R.java"
done < "$A/libraries.txt"

# ---- 6. Robolectric's build-system API file (RobolectricTestRunner -> DefaultManifestFactory reads exactly
#         these three keys in 4.18.1; android_merged_resources/_assets are no longer read) ----------------------
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$A/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
EOF

echo "$stamp_now" > "$A/.stamp"
echo "android-gen: $(grep -c . "$A/libraries.txt") library R classes, ${#res_dirs[@]} res dirs, $(( ${#asset_args[@]} / 2 )) asset dirs -> $A/resources.ap_"
