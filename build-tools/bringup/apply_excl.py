#!/usr/bin/env python3
"""Writes /work/main/target/bu-excluded.txt (paths under src/main/java) into pom.xml's BRING-UP exclusion list."""
import re,sys
excl=[l.strip() for l in open(sys.argv[1] if len(sys.argv)>1 else '/work/main/target/bu-excluded.txt') if l.strip().startswith('src/main/java/')]
pom=open('/work/main/pom.xml').read()
body=''.join(f'            <exclude>{p[len("src/main/java/"):]}</exclude>\n' for p in sorted(excl))
pom=re.sub(r'(<!-- BRING-UP:[^\n]*\n)(.*?)(\s*<!-- END BRING-UP -->)', lambda m: m.group(1)+body.rstrip('\n')+m.group(3) if body else m.group(1).rstrip('\n')+m.group(3), pom, flags=re.S)
open('/work/main/pom.xml','w').write(pom)
print(len(excl),'files excluded')
