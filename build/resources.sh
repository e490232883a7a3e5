#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes,
# resources for aapt), then compiles src/main/res with Debian's aapt into R.java (target/generated-sources/r)
# and the resource table target/resources.ap_ that Robolectric reads.
# Optional args: another R folder and resource table (build/compile-all.sh uses its own).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=${1:-$T/generated-sources/r}
APK=${2:-$T/resources.ap_}
mkdir -p $T/classes $GEN $T/aars
res_args=()
packages=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=$T/aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    if [ -f "$dir/classes.jar" ]; then (cd $T/classes && jar xf "../../$dir/classes.jar"); fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
# Test-scope AARs (androidx.test): their classes go on the test class path only.
mkdir -p $T/test-classes
for aar in $T/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=$T/test-aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    if [ -f "$dir/classes.jar" ]; then (cd $T/test-classes && jar xf "../../$dir/classes.jar"); fi
  fi
done
# Packages whose R the app's code imports besides the manifest's own (ht.sview).
packages+=(ht.sview.frame ht.sview2d.frame com.m7.imkfsdk)
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$GEN" && mkdir -p "$GEN"
# Resources named by number in the hand-kept id classes keep that number (values/public.xml).
PUB=$(dirname "$APK")/public-res-$(basename "$APK" .ap_)
rm -rf "$PUB"
python3 build/public_ids.py "$PUB" "${res_args[@]/#-S/}"
aapt package -f -m --auto-add-overlay -J "$GEN" -M src/main/AndroidManifest.xml -S "$PUB" -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk -F "$APK" \
  --extra-packages "$extra"
