#!/usr/bin/env python3
"""why.py FILE...: compile the current build set plus FILE(s) and print FILE's errors (first-level reasons)."""
import subprocess,sys,os,tempfile,re
os.chdir('/work/main')
cp=['target/classes']+[p for p in open('/work/main/target/cp.txt').read().strip().split(':') if not p.endswith('.aar')]
excl=set(l.strip() for l in open(os.environ.get('BU_EXCL','/work/main/target/bu-excluded.txt')) if l.strip())
fs=[]
for base in ['src/main/java','stubs/java','target/generated-sources/r']:
    for r,d,f in os.walk(base):
        fs+= [os.path.join(r,x) for x in f if x.endswith('.java')]
skip=set()
want=set(sys.argv[1:])
cur=[f for f in fs if f not in skip and (f not in excl or f in want)]
d=tempfile.mkdtemp()
open(d+'/f','w').write('\n'.join(cur))
r=subprocess.run(['javac','-proc:none','-nowarn','-Xmaxerrs','100000','-encoding','UTF-8','-d',d+'/c','-cp',':'.join(cp),'@'+d+'/f'],capture_output=True,text=True)
blocks=re.split(r'(?m)^(?=\S+\.java:\d+: error)',r.stderr)
for b in blocks:
    if any(b.startswith(w+':') for w in want): print(b.rstrip())
