#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes on the class path (target/classes), makes R for the app and every library package
# with Debian's aapt, and target/resources.ap_ for Robolectric. It also makes the stand-in portal server's
# self-signed certificate (target/, never committed) and fetches pdf.js into the app's assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PDFJS_VERSION=3.11.174
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/assets"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

# pdf.js for assets/pdfjs (Document_ViewActivity's PDF viewer page), from the npm registry, not committed.
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
if [ -d src/main/assets/pdfjs ]; then
    cache="$T/pdfjs-dist-$PDFJS_VERSION"
    if [ ! -d "$cache" ]; then
        tmp=$(mktemp -d)
        # --prefer-offline: once npm's own cache holds it, no network is needed (without it npm retries for minutes).
        (cd "$tmp" && npm pack --silent --prefer-offline "pdfjs-dist@$PDFJS_VERSION" >/dev/null)
        mkdir -p "$cache" && tar -xzf "$tmp"/pdfjs-dist-*.tgz -C "$cache" && rm -rf "$tmp"
    fi
    mkdir -p "$T/assets/pdfjs/build"
    cp "$cache/package/build/pdf.min.js" "$cache/package/build/pdf.worker.min.js" "$T/assets/pdfjs/build/"
fi

IFS=:; extra="${packages[*]}"; unset IFS
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$T/assets" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

# The stand-in server's certificate: its SAN names every host in stubs/hosts.
if [ ! -f "$T/portal-truststore.p12" ]; then
    san=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
    keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=portal stand-in" \
        -ext "SAN=$san,ip:127.0.0.1" -storetype PKCS12 -keystore "$T/portal-keystore.p12" \
        -storepass changeit -keypass changeit >/dev/null 2>&1
    keytool -exportcert -alias portal -keystore "$T/portal-keystore.p12" -storepass changeit -file "$T/portal.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -alias portal -file "$T/portal.cer" -storetype PKCS12 \
        -keystore "$T/portal-truststore.p12" -storepass changeit >/dev/null 2>&1
fi
