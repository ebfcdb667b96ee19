#!/bin/bash
# The S3 peer for the tests: s3rver 3.7.1 from npm, started on 127.0.0.3 port 80 with a fresh
# temporary data folder, and its TLS front: a second s3rver on 127.0.0.3 port 443 over the same
# data folder, with the key and certificate of BUILD_DIR/test-peers.p12 (only once that exists).
# WDInetS3 always talks to s3.amazonaws.com, over http or https as the site's iHttpSslMode says
# (S3Client.setUseHttps, which inetConnectEx calls, puts that Url back), so the test JVM's hosts
# file (src/test/resources/hosts) maps s3.amazonaws.com and the virtual-host bucket names onto
# 127.0.0.3. Usage: .ci/s3.sh [BUILD_DIR]. Starts what isn't up; the TLS front is restarted when
# the key changed. Called from .ci/run (before the key is made); the S3 tests run it with theirs.
#
# One change is made to the installed s3rver: for a bucket request whose path ends in "/"
# (/bucket/, or / on bucket.s3.amazonaws.com) AWS signature version 2 signs the resource as
# "/bucket/", as the real service does; s3rver 3.7.1 signs "/bucket" and so refuses such requests
# with SignatureDoesNotMatch. The patch makes it keep the trailing slash.
set -euo pipefail
ADDR=127.0.0.3
PORT=80
DIR=${S3RVER_DIR:-${TMPDIR:-/tmp}/s3rver-3.7.1}

P12="${1:-target}/test-peers.p12"

up() { (exec 3<>/dev/tcp/$ADDR/${1:-$PORT}) 2>/dev/null; }

# the TLS front on 443, over the data folder of the peer on port 80
tls() {
  [ -f "$P12" ] || return 0
  openssl pkcs12 -in "$P12" -passin pass:changeit -nokeys -clcerts -out "$DIR/peer.crt.new" 2>/dev/null
  if up 443 && cmp -s "$DIR/peer.crt.new" "$DIR/peer.crt"; then return 0; fi
  if [ -f "$DIR/tls.pid" ]; then kill "$(cat "$DIR/tls.pid")" 2>/dev/null || true; fi
  for _ in $(seq 50); do up 443 || break; sleep 0.1; done
  mv "$DIR/peer.crt.new" "$DIR/peer.crt"
  openssl pkcs12 -in "$P12" -passin pass:changeit -nocerts -nodes -out "$DIR/peer.key" 2>/dev/null
  setsid nohup node "$DIR/node_modules/s3rver/bin/s3rver.js" -d "$(cat "$DIR/data")" -a $ADDR -p 443 \
    --key "$DIR/peer.key" --cert "$DIR/peer.crt" --silent >"$DIR/s3rver-tls.log" 2>&1 </dev/null &
  echo $! >"$DIR/tls.pid"
  for _ in $(seq 100); do up 443 && return 0; sleep 0.2; done
  echo "s3.sh: s3rver did not start on $ADDR:443" >&2
  cat "$DIR/s3rver-tls.log" >&2
  return 1
}

if up; then tls; exit; fi

if ! command -v npm >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq nodejs npm >/dev/null
fi
mkdir -p "$DIR"
if [ ! -f "$DIR/node_modules/s3rver/package.json" ]; then
  npm install --prefix "$DIR" --no-audit --no-fund --loglevel=error s3rver@3.7.1 >/dev/null
fi

AUTH="$DIR/node_modules/s3rver/lib/middleware/authentication.js"
node - "$AUTH" <<'JS'
const fs = require('fs');
const file = process.argv[2];
let src = fs.readFileSync(file, 'utf8');
const from = "        canonicalizedResource += '/' + ctx.params.key;\n      }\n";
const to = "        canonicalizedResource += '/' + ctx.params.key;\n      } else if (ctx.path.endsWith('/')) {\n        canonicalizedResource += '/';\n      }\n";
if (!src.includes(to)) {
  if (!src.includes(from)) { console.error('s3.sh: unexpected ' + file); process.exit(1); }
  fs.writeFileSync(file, src.replace(from, to));
}
JS

DATA=$(mktemp -d "${TMPDIR:-/tmp}/s3rver-data.XXXXXX")
echo "$DATA" >"$DIR/data"
setsid nohup node "$DIR/node_modules/s3rver/bin/s3rver.js" -d "$DATA" -a $ADDR -p $PORT --silent \
  >"$DIR/s3rver.log" 2>&1 </dev/null &
echo $! >"$DIR/pid"
for i in $(seq 1 100); do
  if up; then tls; exit; fi
  if ! kill -0 "$(cat "$DIR/pid")" 2>/dev/null; then break; fi
  sleep 0.2
done
echo "s3.sh: s3rver did not start on $ADDR:$PORT" >&2
cat "$DIR/s3rver.log" >&2
exit 1
