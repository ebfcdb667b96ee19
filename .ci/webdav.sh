#!/bin/bash
# The WebDAV peer for the tests: Debian's apache2 with mod_dav/mod_dav_fs, run as its own instance
# (own config, pid and logs in BUILD_DIR/webdav-peer, not the system service) on loopback:
#   http://127.0.0.1:18180/basic/  and /digest/   (Basic / Digest auth, user tester, password secret)
#   https://localhost:18543/basic/ and /digest/   (only once BUILD_DIR/test-peers.p12 exists: its
#                                                  key and certificate, converted to PEM, serve TLS)
#   /ntlm/ and /negotiate/ on both ports           (mod_auth_gssapi: NTLM through gss-ntlmssp, user
#                                                  WORKGROUP\tester; Kerberos through a local MIT KDC
#                                                  on 127.0.0.1:18188, realm WEBDAV.TEST, principals
#                                                  tester and HTTP/localhost; the clients' krb5.conf
#                                                  is BUILD_DIR/webdav-peer/kdc/krb5.conf)
# All locations serve one folder, BUILD_DIR/webdav-peer/root. /busy answers 503 and /elsewhere
# redirects to an ftp: URL (the HTTP engines' error paths).
# Usage: .ci/webdav.sh [BUILD_DIR]   (default: target). Installs the packages when missing; starts the
# instance and its KDC, or restarts them when the config or key changed; does nothing when they are up.
set -euo pipefail
cd "$(dirname "$0")/.."

BUILD_DIR=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
# the instance's folder sits in /tmp, where apache's www-data workers can reach it whatever the
# checkout's parents allow; BUILD_DIR/webdav-peer links to it
STATE="/tmp/webdav-peer-$(printf '%s' "$BUILD_DIR" | md5sum | cut -c1-8)"
HTTP_PORT=18180
HTTPS_PORT=18543
USER_NAME=tester
USER_PASS=secret
REALM=webdav
KRB_REALM=WEBDAV.TEST
KDC_PORT=18188
MARK=/tmp/webdav-peer.instance   # the state folder of the instance that runs, if any
# one run at a time (the test JVMs of other build folders call it too); the daemons don't keep the lock
exec 9>/tmp/webdav-peer.lock
flock 9

if [ ! -x /usr/sbin/apache2 ] || [ ! -f /usr/lib/apache2/modules/mod_dav_fs.so ] \
    || ! command -v htpasswd >/dev/null || ! command -v openssl >/dev/null \
    || [ ! -f /usr/lib/apache2/modules/mod_auth_gssapi.so ] || [ ! -f /etc/gss/mech.d/mech.ntlmssp.conf ] \
    || [ ! -x /usr/sbin/krb5kdc ] || [ ! -x /usr/sbin/kadmin.local ]; then
  # keep the package's own service from starting (it would take port 80)
  made_policy=
  if [ ! -e /usr/sbin/policy-rc.d ]; then
    printf '#!/bin/sh\nexit 101\n' > /usr/sbin/policy-rc.d && chmod 755 /usr/sbin/policy-rc.d && made_policy=1
  fi
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq apache2 apache2-utils openssl \
    libapache2-mod-auth-gssapi gss-ntlmssp krb5-kdc krb5-admin-server >/dev/null
  [ -n "$made_policy" ] && rm -f /usr/sbin/policy-rc.d
fi

mkdir -p "$STATE/root" "$STATE/run" "$STATE/lock" "$STATE/kdc"
RUN_USER=$(id -un)
RUN_GROUP=$(id -gn)
if [ "$(id -u)" = 0 ]; then
  # apache refuses to serve as root: its workers run as www-data, which owns the served folder
  RUN_USER=www-data
  RUN_GROUP=www-data
  chown -R www-data:www-data "$STATE/root" "$STATE/lock"
fi
chmod 777 "$STATE/root"

htpasswd -cbB "$STATE/htpasswd" "$USER_NAME" "$USER_PASS" 2>/dev/null
echo "$USER_NAME:$REALM:$(printf '%s' "$USER_NAME:$REALM:$USER_PASS" | md5sum | cut -d' ' -f1)" > "$STATE/htdigest"
# gss-ntlmssp's users (apache's NTLM_USER_FILE)
echo "WORKGROUP:$USER_NAME:$USER_PASS" > "$STATE/ntlm-users"

# the KDC: its own config and database in $STATE/kdc, and the clients' krb5.conf
KDC="$STATE/kdc"
cat > "$KDC/krb5.conf" <<EOF
[libdefaults]
  default_realm = $KRB_REALM
  dns_lookup_kdc = false
  dns_lookup_realm = false
  dns_canonicalize_hostname = false
  rdns = false
  udp_preference_limit = 1
[realms]
  $KRB_REALM = {
    kdc = 127.0.0.1:$KDC_PORT
  }
EOF
cat > "$KDC/kdc.conf" <<EOF
[kdcdefaults]
  kdc_listen = 127.0.0.1:$KDC_PORT
  kdc_tcp_listen = 127.0.0.1:$KDC_PORT
[realms]
  $KRB_REALM = {
    database_name = $KDC/principal
    key_stash_file = $KDC/stash
  }
[logging]
  kdc = FILE:$KDC/kdc.log
EOF
export KRB5_CONFIG="$KDC/krb5.conf" KRB5_KDC_PROFILE="$KDC/kdc.conf"
if [ ! -f "$KDC/http.keytab" ]; then
  rm -f "$KDC"/principal* "$KDC/stash"
  kdb5_util create -s -r "$KRB_REALM" -P "master-$$" >/dev/null
  kadmin.local -q "addprinc -pw $USER_PASS $USER_NAME" >/dev/null
  kadmin.local -q "addprinc -randkey HTTP/localhost" >/dev/null
  kadmin.local -q "ktadd -k $KDC/http.keytab HTTP/localhost" >/dev/null
fi
chmod 644 "$KDC/http.keytab" "$STATE/ntlm-users"

TLS=
if [ -f "$BUILD_DIR/test-peers.p12" ]; then
  openssl pkcs12 -in "$BUILD_DIR/test-peers.p12" -passin pass:changeit -nokeys -clcerts -out "$STATE/peer.crt" 2>/dev/null
  openssl pkcs12 -in "$BUILD_DIR/test-peers.p12" -passin pass:changeit -nocerts -nodes -out "$STATE/peer.key" 2>/dev/null
  TLS=1
fi

M=/usr/lib/apache2/modules
{
  cat <<EOF
ServerRoot "$STATE"
ServerName localhost
PidFile "$STATE/run/apache2.pid"
DefaultRuntimeDir "$STATE/run"
Mutex file:$STATE/run default
ErrorLog "$STATE/error.log"
LogLevel warn
User $RUN_USER
Group $RUN_GROUP
LoadModule mpm_event_module $M/mod_mpm_event.so
LoadModule authz_core_module $M/mod_authz_core.so
LoadModule authz_user_module $M/mod_authz_user.so
LoadModule authn_core_module $M/mod_authn_core.so
LoadModule authn_file_module $M/mod_authn_file.so
LoadModule auth_basic_module $M/mod_auth_basic.so
LoadModule auth_digest_module $M/mod_auth_digest.so
LoadModule alias_module $M/mod_alias.so
LoadModule mime_module $M/mod_mime.so
LoadModule dav_module $M/mod_dav.so
LoadModule dav_fs_module $M/mod_dav_fs.so
LoadModule auth_gssapi_module $M/mod_auth_gssapi.so
TypesConfig /etc/mime.types
# a steady set of workers: no child is started or retired while the tests run
StartServers 2
ServerLimit 4
ThreadsPerChild 25
MaxRequestWorkers 100
MinSpareThreads 25
MaxSpareThreads 75
KeepAlive On
KeepAliveTimeout 1
DavLockDB "$STATE/lock/davlock"
Listen 127.0.0.1:$HTTP_PORT
LogFormat "%h %u \"%r\" %>s %b" dav
CustomLog "$STATE/access.log" dav
DocumentRoot "$STATE/root"
Redirect 503 /busy
Redirect 302 /elsewhere ftp://127.0.0.1/elsewhere
Alias /basic "$STATE/root"
Alias /digest "$STATE/root"
Alias /ntlm "$STATE/root"
Alias /negotiate "$STATE/root"
<Directory />
  Require all denied
</Directory>
<Directory "$STATE/root">
  Dav On
  Require all granted
</Directory>
<Location /basic>
  AuthType Basic
  AuthName "$REALM"
  AuthBasicProvider file
  AuthUserFile "$STATE/htpasswd"
  Require valid-user
</Location>
<Location /digest>
  AuthType Digest
  AuthName "$REALM"
  AuthDigestProvider file
  AuthUserFile "$STATE/htdigest"
  Require valid-user
</Location>
<Location /ntlm>
  AuthType GSSAPI
  GssapiAllowedMech ntlmssp
  GssapiConnectionBound On
  Require valid-user
</Location>
<Location /negotiate>
  AuthType GSSAPI
  GssapiAllowedMech krb5
  GssapiCredStore keytab:$KDC/http.keytab
  Require valid-user
</Location>
EOF
  if [ -n "$TLS" ]; then
    cat <<EOF
LoadModule socache_shmcb_module $M/mod_socache_shmcb.so
LoadModule ssl_module $M/mod_ssl.so
SSLSessionCache "shmcb:$STATE/run/ssl_scache(512000)"
Listen 127.0.0.1:$HTTPS_PORT
<VirtualHost 127.0.0.1:$HTTPS_PORT>
  SSLEngine on
  SSLCertificateFile "$STATE/peer.crt"
  SSLCertificateKeyFile "$STATE/peer.key"
</VirtualHost>
EOF
  fi
} > "$STATE/apache2.conf.new"

[ -n "$TLS" ] || rm -f "$STATE/peer.crt" "$STATE/peer.key"
STAMP=$(cat "$STATE/apache2.conf.new" "$KDC/kdc.conf" $([ -n "$TLS" ] && echo "$STATE/peer.crt") | md5sum | cut -d' ' -f1)

running_pid() {  # the pid of the instance (or with $2 krb5kdc its KDC) whose state folder is $1, if alive
  local f="$1/run/${2:-apache2}.pid"
  [ -f "$f" ] && kill -0 "$(cat "$f")" 2>/dev/null && cat "$f"
}

if [ -f "$MARK" ]; then
  OTHER=$(cat "$MARK")
  if pid=$(running_pid "$OTHER"); then
    if [ "$OTHER" = "$STATE" ] && [ "$(cat "$STATE/stamp" 2>/dev/null)" = "$STAMP" ] \
        && running_pid "$STATE" krb5kdc >/dev/null; then
      exit 0   # already up with this config and key
    fi
    kill "$pid"
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  fi
  if pid=$(running_pid "$OTHER" krb5kdc); then
    kill "$pid"
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  fi
fi

if [ -d "$BUILD_DIR/webdav-peer" ] && [ ! -L "$BUILD_DIR/webdav-peer" ]; then rm -rf "$BUILD_DIR/webdav-peer"; fi
ln -sfn "$STATE" "$BUILD_DIR/webdav-peer"
mv "$STATE/apache2.conf.new" "$STATE/apache2.conf"
echo "$STAMP" > "$STATE/stamp"
rm -f "$STATE/run/apache2.pid" "$STATE/run/krb5kdc.pid"
# their output goes to a file: a caller's pipes (a test JVM's) must not stay open in the daemons
/usr/sbin/krb5kdc -P "$STATE/run/krb5kdc.pid" </dev/null >>"$STATE/start.log" 2>&1 9>&-
# gss-ntlmssp reads its users from NTLM_USER_FILE; level 2 takes the NTLM2 session responses
NTLM_USER_FILE="$STATE/ntlm-users" LM_COMPAT_LEVEL=2 \
  /usr/sbin/apache2 -d "$STATE" -f "$STATE/apache2.conf" -k start </dev/null >>"$STATE/start.log" 2>&1 9>&-
echo "$STATE" > "$MARK"
for _ in $(seq 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/$HTTP_PORT) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/$KDC_PORT) 2>/dev/null; then exit 0; fi
  sleep 0.1
done
echo "webdav peer did not come up; see $STATE/error.log" >&2
exit 1
