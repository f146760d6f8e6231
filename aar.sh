#!/bin/bash
# Called by the build (pom.xml, antrun): $1 the local Maven repository, $2 the AARs in it, ';'-separated.
# Each AAR's classes.jar goes into target/classes; the res/ folders are compiled with the app's by aapt,
# which writes R for the app and each library into target/generated-sources/r, and target/resources.ap_.
set -e
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r
res=()
pkgs=()
IFS=';' read -ra aars <<< "$2"
for a in "${aars[@]}"; do
    d=$t/aar/${a//\//_}
    unzip -qo "$1/$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
