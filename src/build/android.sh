#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied the AARs to target/aar/main/*.aar (compile/runtime scope) and
# target/aar/test/*.aar (test scope only, e.g. androidx.test:monitor).
#  1. unpack each AAR to target/aar/<scope>/<artifactId>/
#  2. put its classes.jar (and libs/*.jar) contents into target/classes
#     (main) or target/test-classes (test), which are on Maven's class paths
#  3. compile resources with Debian's aapt (Android 10): app res + AAR res ->
#     target/generated-sources/r/**/R.java and target/resources.apk
set -euo pipefail
cd "$(dirname "$0")/../.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] && command -v unzip >/dev/null || {
  echo "need Debian packages: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

for scope in main test; do
  case $scope in main) dest=$T/classes ;; test) dest=$T/test-classes ;; esac
  mkdir -p "$dest"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qq -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null; fi
    done
  done
done

OUT=$T/generated-sources/r
mkdir -p "$OUT"
args=(-S src/main/res)          # app first: leftmost -S wins on conflicts
pkgs=()
for d in "$T"/aar/main/*/; do
  if [ -d "${d}res" ] && [ -n "$(find "${d}res" -type f -print -quit)" ]; then
    args+=(-S "${d}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)")
  fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${args[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$OUT" "${extra[@]}" \
  -F "$T/resources.apk"
