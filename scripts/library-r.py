#!/usr/bin/env python3
"""Writes R.java for one library package: the symbols of the library's R.txt, with the values of the
app's linked R.txt. Usage: library-r.py PACKAGE LIBRARY_R_TXT LINKED_R_TXT OUTPUT_DIR"""
import os, sys

pkg, lib_txt, linked_txt, out = sys.argv[1:5]

def read(path):
    entries = {}
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                kind, rtype, name, value = parts
                entries[(rtype, name)] = (kind, value.strip())
    return entries

linked = read(linked_txt)
by_type = {}
for (rtype, name), (kind, _) in read(lib_txt).items():
    if (rtype, name) in linked:
        by_type.setdefault(rtype, []).append((kind, name, linked[(rtype, name)][1]))

lines = ["package %s;" % pkg, "", "public final class R {"]
for rtype in sorted(by_type):
    lines.append("  public static final class %s {" % rtype)
    for kind, name, value in sorted(by_type[rtype], key=lambda e: e[1]):
        if kind == "int[]":
            value = "{ %s }" % value.strip("{} ")
        lines.append("    public static final %s %s = %s;" % (kind, name, value))
    lines.append("  }")
lines.append("}")
path = os.path.join(out, *pkg.split("."))
os.makedirs(path, exist_ok=True)
with open(os.path.join(path, "R.java"), "w") as f:
    f.write("\n".join(lines) + "\n")
