#!/usr/bin/env bash
# Remakes stubs/server.p12, the key store of the server stand-in (stubs/server/java/stubserver):
# one self-signed RSA certificate whose SAN lists every host name of stubs/hosts, valid from 2000
# to 2099 so that any machine clock accepts it. The stand-in serves it on its https ports
# (7777, 443) and the test JVM trusts it through
# -Djavax.net.ssl.trustStore=stubs/server.p12 -Djavax.net.ssl.trustStorePassword=changeit.
set -eu
cd "$(dirname "$0")/.."
san=$(awk '!/^#/ && NF>=2 {print "dns:" $2}' hosts | paste -sd, -)
rm -f server.p12
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -startdate 2000/01/01 -validity 36500 \
  -dname "CN=cshcar server stand-in" -ext "SAN=$san" \
  -storetype PKCS12 -keystore server.p12 -storepass changeit -keypass changeit
