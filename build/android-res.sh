#!/usr/bin/env bash
# Called by exec-maven-plugin (generate-sources). Args: <basedir> <build dir>. Env: AAPT, ANDROID_JAR, JAR.
# Input: the AARs that maven-dependency-plugin copied to <build>/aar/main (compile/runtime) and <build>/aar/test (test only).
# Output: AAR classes in <build>/classes (test AARs: <build>/test-classes), R.java for the app and every library
# package whose code uses its R in <build>/generated-sources/r, resource apk <build>/robolectric/resources.ap_,
# and com/android/tools/test_config.properties on the test class path (Robolectric binary resources).
set -euo pipefail
base=$1 out=$2
manifest=$base/src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
unz() { # unz ZIP DIR
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "${JAR:-jar}" xf "$1"); fi
}
explode() { # explode SCOPE CLASSDIR: unzip each AAR once, copy its classes (classes.jar + libs/*.jar) into CLASSDIR
  local aar d j
  for aar in "$out/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    if [ ! "$d/.done" -nt "$aar" ]; then
      rm -rf "$d"; unz "$aar" "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$d/classes"; done
      rm -rf "$d/classes/META-INF"; touch "$d/.done"
    fi
    mkdir -p "$2"; [ -d "$d/classes" ] && cp -R "$d/classes/." "$2/"
  done
}
explode main "$out/classes"
explode test "$out/test-classes"

app=$(pkg_of "$manifest")
res=(-S "$base/src/main/res")      # leftmost -S wins: the app, then the libraries
# androidx.core/coordinatorlayout (from firebase) ship res/ identical to their support twins: pass each content once
declare -A seen_res=()
for d in "$out"/aar/main/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  h=$(cd "$d/res" && find . -type f -print0 | LC_ALL=C sort -z | xargs -0 sha256sum | sha256sum | cut -c1-64)
  [ -n "${seen_res[$h]:-}" ] && { echo "android-res: skip $(basename "$d") res (same as ${seen_res[$h]})"; continue; }
  seen_res[$h]=$(basename "$d"); res+=(-S "${d%/}/res")
done
# AAR classes.jar ships without R: aapt must write an R for each library package that some library class uses
# (one pass: look for "<pkg as path>/R$" in the class files of all AARs)
extra=$(for d in "$out"/aar/main/*/; do pkg_of "$d/AndroidManifest.xml"; done | sort -u | grep -vxF "$app" \
  | sed 's#\.#/#g; s#$#/R$#' | { grep -rhoaF -f - "$out"/aar/main/*/classes || true; } \
  | sort -u | sed 's#/R\$$##; s#/#.#g' | paste -sd: -)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r" "$out/robolectric"
"${AAPT:-aapt}" package -f -m --auto-add-overlay \
  -M "$manifest" -I "$ANDROID_JAR" "${res[@]}" ${assets[@]+"${assets[@]}"} \
  -J "$out/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$out/robolectric/resources.ap_"

cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$out/robolectric/resources.ap_
android_merged_manifest=$manifest
android_merged_assets=$base/src/main/assets
android_custom_package=$app
PROPS
echo "android-res: R for $app${extra:+:$extra}"
