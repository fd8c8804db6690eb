#!/bin/sh
# Run by Maven at generate-sources, after maven-dependency-plugin copied every AAR into target/aar/.
# 1) each AAR's classes.jar (+ libs/*.jar) -> target/classes, so its classes are on the compile and test class path;
# 2) aapt: R.java for the app and for every library package (+ extra packages given as arguments),
#    and target/resources.ap_, the resource APK that Robolectric loads.
set -eu
T=target
res="" pkgs=""
for a in $T/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  case "$a" in *support-*) continue;; esac  # old support libs: classes only (Glide 3 needs them), their res clash with androidx
  if [ -d "$d"/res ]; then
    # aapt v1 (unlike aapt2) rejects a bare <id/> tag, a format on an android: attr in a declare-styleable,
    # and an @id/ reference to an id that is only created (@+id/) further down
    find "$d"/res -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d"/res -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res="$res -S $d/res"
  fi
  if [ -s "$d"/R.txt ]; then pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -n1)"; fi
done
for p in "$@"; do pkgs="$pkgs:$p"; done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "${pkgs#:}" -F $T/resources.ap_
