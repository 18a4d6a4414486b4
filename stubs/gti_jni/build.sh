#!/bin/sh
# Builds the libgti_jni stand-in (gti_jni.c) into <outdir>/libgti_jni.so.
# Usage: stubs/gti_jni/build.sh <outdir>
set -e
OUT="${1:?usage: build.sh <outdir>}"
if [ -z "$JAVA_HOME" ]; then
	JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")"
fi
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	-o "$OUT/libgti_jni.so" "$(dirname "$0")/gti_jni.c"
