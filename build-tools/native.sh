#!/bin/sh
# Builds the stand-ins of the app's native libraries: each stubs/native/<name>.c becomes
# <out>/lib<name>.so, loaded by System.loadLibrary("<name>") through java.library.path.
set -e
src="$1"; out="$2"; jdk="$3"
mkdir -p "$out"
for c in "$src"/*.c; do
  [ -f "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$c" -lm
done
