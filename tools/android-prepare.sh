#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths,
# fixes their resources for Debian's aapt (AAPT1) and runs aapt once to make R.java and the
# resource apk that Robolectric reads. Usage: android-prepare.sh <package> <apk name>
set -euo pipefail
pkg=$1; apk=$2
framework=/usr/share/android-framework-res/framework-res.apk
t=target; u=$t/aar/unpacked
rm -rf "$u" "$t/generated-sources/aapt"
mkdir -p "$u" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt"
fwattrs=$(aapt dump resources "$framework" | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u)
ress=(); extras=(); assets=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in "$t"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$u/$scope/$(basename "$aar" .aar)
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    rm -f "$out/META-INF/MANIFEST.MF"
    [ $scope = main ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$p" in com.kc.openset|xyz.doikki.videoplayer.exo) continue;; esac
    if [ -d "$d/res" ]; then
      for f in $(grep -rl '<id name=' "$d/res" 2>/dev/null || true); do
        sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$f"
      done
      for a in $(grep -rhoE 'android:[A-Za-z0-9_]+' "$d/res/values"* 2>/dev/null | sed 's/android://' | sort -u); do
        grep -qx "$a" <<<"$fwattrs" && continue
        for f in $(grep -rl "android:$a\b" "$d/res/values"* ); do
          sed -i -e "s#<attr name=\"android:$a\"\s*/>#<attr name=\"android_$a\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>#g" \
                 -e "/<item name=\"android:$a\">.*<\/item>/d" "$f"
        done
      done
      ress+=(-S "$d/res")
    fi
    [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    [ -n "$p" ] && [ "$p" != "$pkg" ] && extras+=("$p")
  done
done
[ -d src/main/assets ] && assets=(-A src/main/assets "${assets[@]}")
extra=$(IFS=:; echo "${extras[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${ress[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$t/generated-sources/aapt" -F "$t/$apk"
echo "android-prepare: ${#extras[@]} library packages, R for $pkg written"
