#!/usr/bin/env bash
# Starts the stand-in servers (stubs/server.py) on 127.0.0.1:80 and :443 around a command, e.g.
#   bash stubs/run.sh mvn test
# It writes a hosts file and a trust store with a certificate made now for every host that the
# code and the stand-in data name; pom.xml hands both to the test JVM. Needs root for the ports.
set -u
here=$(cd "$(dirname "$0")" && pwd)
dir=/tmp/singkaraoke-stubs
hosts="api-sing.smule.com www.smule.com apps.config-host.example cdn.media.example"
mkdir -p "$dir" && rm -f "$dir/stub.p12"
san=$(printf 'DNS:%s,' $hosts)
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=stub -addext "subjectAltName=${san%,}" \
  -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null || exit 1
keytool -importcert -noprompt -alias stub -file "$dir/cert.pem" -keystore "$dir/stub.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1 || exit 1
printf '127.0.0.1 %s\n' $hosts > "$dir/hosts"
python3 "$here/server.py" "$dir/cert.pem" "$dir/key.pem" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
trap 'kill -TERM $child 2>/dev/null' INT TERM
for _ in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $server 2>/dev/null || { echo "stand-in server did not start" >&2; exit 1; }
  sleep 0.1
done
"$@" &
child=$!
wait $child
status=$?
[ $status -gt 128 ] && wait $child
exit $status
