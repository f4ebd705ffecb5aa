#!/usr/bin/env python3
"""Rewrites the compiler <excludes> of pom.xml: the files of src/main/java that do not compile yet
(javac errors; stubs/src/main/java included, directly or through another excluded file). Run from the repository root after a
gap is filled: usage: tools/excludes.py <classpath>"""
import os, re, subprocess, sys, tempfile

cp = sys.argv[1]
roots = ["src/main/java", "stubs/src/main/java"]
srcs = sorted(os.path.join(d, f) for r in roots for d, _, fs in os.walk(r) for f in fs if f.endswith(".java"))
excluded = set()
out = tempfile.mkdtemp()
while True:
    lst = os.path.join(out, "srcs.txt")
    open(lst, "w").write("\n".join(s for s in srcs if s not in excluded))
    r = subprocess.run(["javac", "-nowarn", "-proc:none", "-encoding", "UTF-8", "-d", out, "-cp", cp,
                        "-Xmaxerrs", "100000", "@" + lst], capture_output=True, text=True)
    bad = set(re.findall(r"^((?:stubs/)?src/main/java/\S+\.java):\d+: error", r.stderr, re.M))
    if not bad:
        break
    excluded |= bad
pom = open("pom.xml").read()
items = "".join("                <exclude>%s</exclude>\n" % s.split("src/main/java/", 1)[1] for s in sorted(excluded))
pom = re.sub(r"(<excludes>\n).*?(</excludes>)", lambda m: m.group(1) + items + "              </excludes>", pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(len(excluded), "of", len(srcs), "files left out")
