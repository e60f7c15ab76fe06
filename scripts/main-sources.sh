#!/usr/bin/env bash
# Copies src/main/java into the folder both compilers read, less the parts named after it (paths under
# src/main/java: the parts README lists as left out of the build). Called by Maven in generate-sources.
set -euo pipefail
out=$1
shift
rm -rf "$out"
mkdir -p "$out"
cp -a "$(dirname "$0")/../src/main/java/." "$out"
for part in "$@"; do
  rm -r "${out:?}/$part"
done
