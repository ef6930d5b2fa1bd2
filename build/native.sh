#!/usr/bin/env bash
# Builds the JNI libraries (libnativecameraoperations.so, libsaveasimage.so, libsaveasvideo.so)
# from src/main/cpp against Debian's OpenCV, for the JDK of JAVA_HOME or else of javac on PATH.
# A library is rebuilt only when its .cpp is newer.
# Usage: build/native.sh <output dir>
set -euo pipefail
out="$1"
src="$(cd "$(dirname "$0")/.." && pwd)/src/main/cpp"
jdk="${JAVA_HOME:-$(dirname "$(readlink -f "$(command -v javac)")")/..}"
mkdir -p "$out"
for cpp in "$src"/*.cpp; do
    lib="$out/lib$(basename "$cpp" .cpp).so"
    [ "$lib" -nt "$cpp" ] && continue
    g++ -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" $(pkg-config --cflags opencv4) \
        "$cpp" -o "$lib" $(pkg-config --libs opencv4)
done
