#!/usr/bin/env python3
"""Usage: python3 build/excludes.py [ROOT] [--write]
Compiles every src/main/java file of ROOT (plus target/generated-sources/r and stubs/) with javac, drops the files
with errors, and repeats until the rest compiles. Prints the counts; writes ROOT/target/fixpoint/excluded.txt
(files that don't compile yet) and javac output of each round to ROOT/target/fixpoint/round<N>.txt.
With --write, also rewrites the <excludes> list of ROOT/pom.xml with that list.
Needs `mvn -q generate-sources` run once in ROOT first (and again after changing src/main/res)."""
import subprocess, re, sys, os
args=[a for a in sys.argv[1:] if not a.startswith('--')]
root=os.path.abspath(args[0] if args else '.'); out=root+'/target/fixpoint'; os.makedirs(out+'/classes',exist_ok=True)
if not os.path.exists(root+'/target/cp.txt') or os.path.getmtime(root+'/target/cp.txt')<os.path.getmtime(root+'/pom.xml'):
    subprocess.run(['mvn','-B','-q','dependency:build-classpath','-Dmdep.outputFile='+root+'/target/cp.txt'],cwd=root,check=True,stdout=subprocess.DEVNULL)
cp=open(root+'/target/cp.txt').read().strip()+':'+root+'/target/classes'
def walk(d):
    r=[]
    for dd,_,fs in os.walk(d):
        r+= [os.path.join(dd,f) for f in fs if f.endswith('.java')]
    return r
srcs=walk(root+'/src/main/java'); extra=walk(root+'/target/generated-sources/r')+walk(root+'/stubs')
# out of the build by decision (README): another version's service and its debug screens, another version's
# classes, obfuscated copies of support-library classes
FIXED=('com/velnovel/android/mdm/service/','com/lorsatia/support/phoenix/activity/','com/weltaza/astro/module/CloudInfoScanService.java',
       'com/weltaza/astro/gui/onboarding/OBUsageAccessPermissionFragment.java','android/support/transition/y.java','unnamed/ap.java')
excl=set(s for s in srcs if os.path.relpath(s,root+'/src/main/java').startswith(FIXED)); it=0
while True:
    it+=1
    files=[s for s in srcs if s not in excl]+extra
    open(out+'/files.txt','w').write('\n'.join(files))
    r=subprocess.run(['javac','-nowarn','-d',out+'/classes','-cp',cp,'-sourcepath',out+'/nosp','-Xmaxerrs','100000','-encoding','UTF-8','--release','17','@'+out+'/files.txt'],capture_output=True,text=True)
    open(out+'/round%d.txt'%it,'w').write(r.stderr)
    errs=set(m.group(1) for m in re.finditer(r'^(/\S+\.java):\d+: error',r.stderr,re.M))
    print('round',it,'files',len(files),'files with errors',len(errs),flush=True)
    if errs & set(extra): print('ERRORS IN generated/stubs files:', sorted(errs&set(extra)))
    bad=errs-set(extra)
    if r.returncode==0 or not bad:
        if r.returncode: print(r.stderr[-3000:])
        break
    excl|=bad
rel=sorted(os.path.relpath(s,root+'/src/main/java') for s in excl)
open(out+'/excluded.txt','w').write('\n'.join(rel)+'\n')
print('excluded',len(rel),'compiling',len(srcs)-len(rel))
if '--write' in sys.argv:
    p=root+'/pom.xml'; s=open(p).read()
    body=''.join('            <exclude>%s</exclude>\n'%e for e in rel)
    s=re.sub(r'(<!-- EXCLUDES[^>]*-->\n)(.*?)(          </excludes>)', lambda m: m.group(1)+body+m.group(3), s, flags=re.S)
    open(p,'w').write(s); print('pom.xml excludes rewritten')
