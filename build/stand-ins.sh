#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-test-resources): makes in TARGETDIR/stand-ins what the
# stand-in servers of stubs/servers and the runs that use them need, nothing of it committed:
#  - hosts: updates.example and backend.example on loopback addresses of their own (-Djdk.net.hosts.file);
#  - server.p12, the TLS key of both names (-Djavax.net.ssl.keyStore), truststore.p12 trusting it;
#  - signing.p12 and signing.cer, the key that signs the update and its certificate;
#  - downloads/compass-15.apk, the update: a manifest of com.beldaria.learning with versionCode 15
#    packaged by aapt and signed (v1) by jarsigner, with compass-15.properties beside it.
# usage: stand-ins.sh TARGETDIR FRAMEWORK_RES_APK JAVA_HOME
set -euo pipefail

out=$1/stand-ins
framework=$2
bin=$3/bin
code=15
version=1.5

[ -f "$out/downloads/compass-$code.properties" ] && exit 0
rm -rf "$out"
mkdir -p "$out/downloads"

printf '127.0.0.1 localhost\n127.0.0.2 updates.example\n127.0.0.3 backend.example\n' > "$out/hosts"

key() { # $1 = keystore, $2 = alias, $3... = keytool options
  local store=$1 alias=$2; shift 2
  "$bin/keytool" -genkeypair -keystore "$store" -storepass stand-ins -alias "$alias" \
    -keyalg RSA -keysize 2048 -validity 3650 "$@"
}
key "$out/server.p12" server -dname CN=updates.example -ext SAN=dns:updates.example,dns:backend.example
"$bin/keytool" -exportcert -keystore "$out/server.p12" -storepass stand-ins -alias server -file "$out/server.cer"
"$bin/keytool" -importcert -noprompt -keystore "$out/truststore.p12" -storepass stand-ins -alias server \
  -file "$out/server.cer"
key "$out/signing.p12" compass -dname CN=Compass
"$bin/keytool" -exportcert -keystore "$out/signing.p12" -storepass stand-ins -alias compass -file "$out/signing.cer"

cat > "$out/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.beldaria.learning"
    android:versionCode="$code" android:versionName="$version" />
XML
apk=$out/downloads/compass-$code.apk
aapt package -f -M "$out/AndroidManifest.xml" -I "$framework" -F "$apk"
"$bin/jarsigner" -keystore "$out/signing.p12" -storepass stand-ins "$apk" compass >/dev/null
printf 'versionCode=%s\nversion=%s\n' "$code" "$version" > "$out/downloads/compass-$code.properties"
