#!/bin/bash
# The S3 peer for the tests: s3rver 3.7.1 from npm, started on 127.0.0.3 port 80 with a fresh
# temporary data folder. WDInetS3 always talks to http://s3.amazonaws.com (S3Client.setUseHttps,
# which inetConnectEx calls, puts that Url back), so the test JVM's hosts file
# (src/test/resources/hosts) maps s3.amazonaws.com and the virtual-host bucket names onto
# 127.0.0.3. Does nothing when the peer already answers. Called from .ci/run; a test runs it when
# the peer isn't up.
#
# One change is made to the installed s3rver: for a bucket request whose path ends in "/"
# (/bucket/, or / on bucket.s3.amazonaws.com) AWS signature version 2 signs the resource as
# "/bucket/", as the real service does; s3rver 3.7.1 signs "/bucket" and so refuses such requests
# with SignatureDoesNotMatch. The patch makes it keep the trailing slash.
set -euo pipefail
ADDR=127.0.0.3
PORT=80
DIR=${S3RVER_DIR:-${TMPDIR:-/tmp}/s3rver-3.7.1}

up() { (exec 3<>/dev/tcp/$ADDR/$PORT) 2>/dev/null; }
if up; then exit 0; fi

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
setsid nohup node "$DIR/node_modules/s3rver/bin/s3rver.js" -d "$DATA" -a $ADDR -p $PORT --silent \
  >"$DIR/s3rver.log" 2>&1 </dev/null &
echo $! >"$DIR/pid"
for i in $(seq 1 100); do
  if up; then exit 0; fi
  if ! kill -0 "$(cat "$DIR/pid")" 2>/dev/null; then break; fi
  sleep 0.2
done
echo "s3.sh: s3rver did not start on $ADDR:$PORT" >&2
cat "$DIR/s3rver.log" >&2
exit 1
