#!/usr/bin/env python3
"""git merge driver for build-excludes.txt: a file leaves the list when either side took it out;
a line that either side added stays. Usage (git): merge-excludes.py %O %A %B"""
import sys
base, ours, theirs = ([l.strip() for l in open(p) if l.strip()] for p in sys.argv[1:4])
b = set(base)
keep = (set(ours) & set(theirs)) | (set(ours) - b) | (set(theirs) - b)
open(sys.argv[2], 'w').write(''.join(l + '\n' for l in sorted(keep)))
