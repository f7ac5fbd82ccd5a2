#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) with <basedir> <build dir>, after
# scripts/aar-classpath.groovy has unzipped every main-scope AAR into target/aars/main/<g.a-v>/.
#  1. makes the AARs' res/ readable by aapt v1 (it was written for AAPT2);
#  2. runs aapt over the app's res + every AAR's res: R.java for the app package and for every
#     library package (--extra-packages), and the binary resources apk (manifest, resources.arsc,
#     compiled XML, assets of the AARs and of the app);
#  3. writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)
TARGET=$2
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
OUT=$TARGET/android
GEN=$TARGET/generated-sources/aapt
command -v aapt >/dev/null || { echo "aapt not found: run scripts/setup.sh" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: run scripts/setup.sh" >&2; exit 1; }

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }

# aapt v1 cannot read some resource syntax that AARs built with AAPT2 contain; rewrite it in a copy.
fix_res_for_aapt1() { # $1 = res dir
  local f
  for f in "$1"/values*/*.xml; do
    [ -f "$f" ] || continue
    sed -i \
      -e 's#<id \(name="[^"]*"\)[[:space:]]*/>#<item type="id" \1/>#g' \
      -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' \
      "$f"
  done
  # aapt1 resolves @id/x in document order: a forward reference to a later @+id/x fails
  for f in "$1"/*/*.xml; do
    case "$f" in */values*/*) continue;; esac
    if grep -q '"@id/' "$f"; then sed -i 's#"@id/#"@+id/#g' "$f"; fi
  done
}

APP_PKG=$(manifest_package "$MANIFEST")
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT/res" "$OUT/assets" "$GEN"
res_args=()
[ -d "$BASEDIR/src/main/res" ] && res_args+=(-S "$BASEDIR/src/main/res")
pkgs=()
for aar in "$TARGET"/aars/main/*/; do
  name=$(basename "$aar")
  [ -f "$aar/AndroidManifest.xml" ] || continue
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    cp -r "$aar/res" "$OUT/res/$name"
    fix_res_for_aapt1 "$OUT/res/$name"
    res_args+=(-S "$OUT/res/$name")
  fi
  if [ -d "$aar/assets" ]; then cp -r "$aar/assets/." "$OUT/assets/"; fi
  p=$(manifest_package "$aar/AndroidManifest.xml")
  if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then pkgs+=("$p"); fi
done
if [ -d "$BASEDIR/src/main/assets" ]; then cp -r "$BASEDIR/src/main/assets/." "$OUT/assets/"; fi
# com.faceunity: the app's beauty code imports com.faceunity.R, made from the app's own res
pkgs+=(com.faceunity)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" -A "$OUT/assets" -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$extra" -F "$OUT/resources.ap_"

# Robolectric 4.18.1 reads android_merged_manifest, android_resource_apk and android_custom_package
# (binary resources mode); the assets come from the apk. The other keys are for the record.
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
android_merged_resources=$OUT/res
android_merged_assets=$OUT/assets
PROPS
echo "android-prepare: R.java for $APP_PKG + $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) library packages; $((${#res_args[@]} / 2)) res dirs -> $OUT/resources.ap_"
