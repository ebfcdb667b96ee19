#!/bin/bash
# The archive readers the zip tests (src/test/java/telrifen/ZipTest.java) check telrifen.Zip's
# archives with: Info-ZIP unzip (plain and traditional encryption) and 7z (AES). Installs them
# when missing.
set -euo pipefail

if ! command -v unzip >/dev/null || ! command -v 7z >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq unzip p7zip-full >/dev/null
fi
