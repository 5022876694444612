#!/usr/bin/env bash
# build/android-res.sh, run by Maven (antrun, generate-sources) from the project root. It unpacks each AAR that
# dependency:copy-dependencies put in target/aarfiles, rewrites the support-library ones to
# AndroidX, unpacks their classes into target/classes (Maven puts no AAR on a class path), and
# runs Debian's aapt over the app's and the libraries' resources: R classes for the app and for
# every library package, and target/resources.ap_ for Robolectric's binary resources.
set -e
T=target
APP_PACKAGES=com.fenvero.shortcut:com.fenvero.ads:com.fenvero.tools   # the app's other R packages, beside the manifest's
mkdir -p $T/classes $T/generated-sources/r $T/aar
java -cp "$T/jetifier/*" build/Jetify.java $T/aarfiles/refresh-*.aar
S=""; P=""
for f in $T/aarfiles/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n
  rm -rf $d; mkdir -p $d
  (cd $d && unzip -q -o ../../aarfiles/$n.aar 'classes.jar' 'AndroidManifest.xml' 'res/*' 2>/dev/null || true)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../aar/$n/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then
    S="$S -S $d/res"
    # aapt 1 reads neither <id name=..> nor a format on a platform attribute, nor @id before @+id.
    find $d/res -path '*values*' -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    find $d/res -path '*layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml 2>/dev/null | head -1)
  [ -n "$pkg" ] && P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages $APP_PACKAGES$P -F $T/resources.ap_
