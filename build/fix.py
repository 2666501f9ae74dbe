#!/usr/bin/env python3
# Run from the checkout's top folder: python3 build/fix.py. Retries every file that build/excluded.txt lists as
# 'does not compile yet' (also 'does not compile yet: needs ...', whose reason is kept while it still fails): compiles all of them, drops the ones with errors, repeats until `mvn compile` passes, and
# rewrites the list. Entries with any other reason stay out untouched.
import subprocess, re, os, sys
top = os.getcwd()
original = open('build/excluded.txt').read()
perm, waiting = {}, {}
for l in original.splitlines():
    p = l.split('#')[0].strip()
    reason = l.split('#', 1)[1].strip() if '#' in l else ''
    if p and not reason.startswith('does not compile yet'):
        perm[p] = reason
    elif p:
        waiting[p] = reason
allf = sorted(subprocess.run("cd src/main/java && find . -type f | sed 's|^./||'", shell=True, capture_output=True, text=True).stdout.split())
out = dict(perm)
rx = re.compile(re.escape(top) + r'/target/app-src/([^\s:\[]+\.(?:java|kt))')
extra = sys.argv[1:]
for rnd in range(40):
    with open('build/excluded.txt', 'w') as f:
        for p in allf:
            if p in out: f.write(f"{p}  # {out[p]}\n")
    r = subprocess.run(['mvn', '-B', '-o', '-q', 'clean', 'compile'] + extra, capture_output=True, text=True)
    log = r.stdout + r.stderr
    open('target/fix-round.log', 'w').write(log)
    bad = {m.group(1) for line in log.splitlines() if ('ERROR' in line or line.startswith('e: ')) for m in [rx.search(line)] if m}
    print(f'round {rnd}: rc={r.returncode} files with errors={len(bad)} left out={len(out)}', flush=True)
    if r.returncode == 0: break
    if not bad:
        open('build/excluded.txt', 'w').write(original)
        print('the build fails outside src/main/java (list left as it was): see target/fix-round.log'); sys.exit(1)
    for b in bad: out[b] = waiting.get(b, 'does not compile yet')
print('compiled:', len(allf) - len(out), 'of', len(allf))
