#!/bin/sh
# Stand-in for the hospital's web services: builds and starts the local HTTPS server (see Server.java).
# Usage: stubs/server/run.sh [port]   (port 443 by default; the hosts it serves are listed in ./hosts)
set -e
cd "$(dirname "$0")"
T=target PW=changeit
mkdir -p $T/classes
if [ ! -f $T/server.p12 ]; then
  SAN=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' hosts)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=hospital.example \
    -ext "SAN=$SAN" -keystore $T/server.p12 -storetype PKCS12 -storepass $PW -keypass $PW
  keytool -exportcert -rfc -alias standin -keystore $T/server.p12 -storepass $PW -file $T/server.cer
  rm -f $T/truststore.p12
  keytool -importcert -noprompt -alias standin -file $T/server.cer -keystore $T/truststore.p12 -storetype PKCS12 -storepass $PW
fi
javac -encoding UTF-8 -d $T/classes Server.java
exec java -cp $T/classes Server . $T/server.p12 $PW "${1:-443}"
