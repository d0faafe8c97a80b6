#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of the AARs (Maven leaves them off the class
# path) into target/classes (test-scope AARs into target/test-classes), then makes R and
# target/resources.ap_ with Debian's aapt from the app's and the AARs' resources.
set -e
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
res=() pkgs=()
for aar in $T/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    x=$T/aar-x/$name
    [ -d "$x" ] || { mkdir -p "$x"; unzip -qo "$aar" -d "$x"; }
    dest=$T/test-classes
    if [ -f "$T/aar/$name.aar" ]; then
        dest=$T/classes
        [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res+=(-S "$x/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/*" -d $dest || [ $? = 11 ]; }
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
find $T/generated-sources/r -name Manifest.java -delete
