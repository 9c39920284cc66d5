#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the Android libraries (AARs) that
# maven-dependency-plugin copied into $B/aars, puts their classes on the class path, and runs
# Debian's aapt over the app's resources and theirs, generating R for the app and every library.
# Edits to the library resources that aapt 1 needs: see ../shared/BUILD-NOTES.md.
set -euo pipefail
BASE="$1"; B="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/test-classes" "$B/aar" "$B/generated-sources/r"
pkgs=(); androidx_res=(); support_res=()
for aar in "$B"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$B/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    case "$name" in monitor-*) out="$B/test-classes" ;; *) out="$B/classes" ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9].*' -exec rm -rf {} +
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
      case "$name" in constraintlayout-*)
        sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' "$dir"/res/values/values.xml ;;
      esac
      case "$name" in *-28.0.0|*-24.2.0)   # com.android.support: res without values*
        find "$dir/res" -maxdepth 1 -type d -name 'values*' -exec rm -rf {} + ;;
      esac
    fi
    touch "$dir/.done"
  fi
  case "$name" in monitor-*) continue ;; esac
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    case "$name" in *-28.0.0|*-24.2.0) support_res+=(-S "$dir/res") ;; *) androidx_res+=(-S "$dir/res") ;; esac
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.teltetro.skyhighenglish' | paste -sd: -)
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" -S "$BASE/stubs/res" \
  "${androidx_res[@]}" "${support_res[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  -J "$B/generated-sources/r" --extra-packages "$extra" -F "$B/resources.ap_"
