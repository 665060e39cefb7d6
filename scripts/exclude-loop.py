import re, subprocess, sys, os
# Iterates the build, adding files that fail to compile to build-excludes.txt
root=os.getcwd()
for it in range(int(sys.argv[1]) if len(sys.argv)>1 else 30):
    r=subprocess.run(['mvn','-B','-o','compile'],capture_output=True,text=True)
    out=r.stdout+r.stderr
    open('/tmp/loop-%d.log'%it,'w').write(out)
    if r.returncode==0 and 'BUILD SUCCESS' in out:
        print('compiled'); break
    bad=set()
    for m in re.finditer(r'(?:^e: file://|^\[ERROR\] (?:file://)?)(/\S+?\.(?:kt|java))',out,re.M):
        p=m.group(1)
        if '/src-filtered/' in p: bad.add(p.split('/src-filtered/')[1])
    if not bad:
        print('no file errors; see /tmp/loop-%d.log'%it); break
    ex=set(l.strip() for l in open('build-excludes.txt') if l.strip())
    new=bad-ex
    print('round',it,'errors in',len(bad),'new',len(new), flush=True)
    if not new: print('stuck'); break
    ex|=new
    open('build-excludes.txt','w').write('\n'.join(sorted(ex))+'\n')
