#!/usr/bin/env python3
"""Bring-up: compile everything, drop files with errors, repeat. Prints the exclusion list."""
import subprocess, re, os, sys, collections, tempfile
OUT=tempfile.mkdtemp(prefix='bu-')
root='/work/main'
os.chdir(root)
cp=[p for p in open('/work/main/target/cp.txt').read().strip().split(':') if not p.endswith('.aar')]
cp=['target/classes']+cp
def files():
    out=[]
    for base in ['src/main/java','stubs/java','target/generated-sources/r']:
        for r,d,fs in os.walk(base):
            for f in fs:
                if f.endswith('.java'): out.append(os.path.join(r,f))
    return out
skip=set()
fs=[f for f in files() if f not in skip]
only=os.environ.get('BU_FILE')
keep_always=set(f for f in fs if not f.startswith('src/main/java'))
excluded=set(l.strip() for l in open(sys.argv[1])) if len(sys.argv)>1 and os.path.exists(sys.argv[1]) else set()
reasons=collections.defaultdict(list)
it=0
while True:
    it+=1
    cur=[f for f in fs if f not in excluded]
    open(OUT+'/files.txt','w').write('\n'.join(cur))
    r=subprocess.run(['javac','-proc:none','-nowarn','-Xmaxerrs','100000','-encoding','UTF-8','-d',OUT+'/classes','-cp',':'.join(cp),'@'+OUT+'/files.txt'],capture_output=True,text=True)
    errs=collections.defaultdict(list)
    for m in re.finditer(r'^(\S+\.java):(\d+): error: (.*)$',r.stderr,re.M):
        errs[m.group(1)].append(m.group(3))
    bad=[f for f in errs if f not in keep_always]
    print(f'iter {it}: {len(cur)} files, {sum(len(v) for v in errs.values())} errors in {len(errs)} files', file=sys.stderr)
    if not errs: break
    for f in errs: reasons[f]=errs[f]
    if not bad:
        print(r.stderr[:5000],file=sys.stderr); break
    excluded|=set(bad)
open(os.environ.get('BU_EXCL','/work/main/target/bu-excluded.txt'),'w').write('\n'.join(sorted(excluded))+'\n')
import json
json.dump({k:v for k,v in reasons.items()},open(os.environ.get('BU_REASONS','/work/main/target/bu-reasons.json'),'w'),indent=0,ensure_ascii=False)
print(len(excluded),'excluded', file=sys.stderr)
