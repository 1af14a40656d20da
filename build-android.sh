#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml, execution "aapt"): unpacks the AARs that Maven resolved
# (target/aars/main and target/aars/test), puts their classes where javac and Robolectric see them,
# and runs Debian's aapt v1 over src/main/res and the AARs' res: it writes R.java for the app and for
# each library package, and the compiled resources target/app.ap_ that Robolectric loads.
set -euo pipefail
T="$1"; FRAMEWORK="$2"; BASE="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$T/classes" "$T/test-classes" "$T/exploded" "$T/generated-sources/r"

explode() { # $1 aar, $2 directory for its classes
  local name; name="$(basename "$1" .aar)"; local dir="$T/exploded/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads no aapt2-era syntax: rewrite the three forms these versions use
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
}

RES_ARGS=(); PACKAGES=()
for aar in "$T"/aars/main/*.aar; do
  explode "$aar" "$T/classes"
  dir="$T/exploded/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || explode "$aar" "$T/test-classes"
done

ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
  -J "$T/generated-sources/r" --output-text-symbols "$T" -F "$T/app.ap_"
