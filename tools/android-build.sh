#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, makes R and the resource APK with Debian's aapt, and makes the stand-in servers' key pair.
set -e
target=$1; storepass=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
extra=com.evledex.scanlib
res_args=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar-x/$(basename "$aar" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  out="$target/classes"
  case "$pkg" in androidx.test*) out="$target/test-classes";; esac
  [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$dir/classes.jar" && rm -rf META-INF)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res"); extra="$extra:$pkg"
  fi
done
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
# the stand-in servers' key pair, named for every host in stubs/hosts; the tests trust it
if [ ! -f "$target/stubs.jks" ] || [ "$base/stubs/hosts" -nt "$target/stubs.jks" ]; then
  rm -f "$target/stubs.jks"
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' "$base/stubs/hosts" | sed 's/,$//')
  keytool -genkeypair -keystore "$target/stubs.jks" -storepass "$storepass" -keypass "$storepass" -alias stubs \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs -ext "san=ip:127.0.0.1${san:+,$san}" >/dev/null 2>&1
fi
