#!/usr/bin/env python3
"""The pending list and the whole-tree compile.

  tools/pending.py errors [--skip-mvn]  compile every file of src/main/java (pending ones included)
                                        and print the errors grouped by part and by file
                                        (target/compile-all/<part>.txt holds each part's in full)
  tools/pending.py shrink [--exact]     find the files of the pending list that compile now with the
                                        build, and take them off the list (compiles a few times; a
                                        failing file takes the files that name it out too, unless
                                        --exact, which leaves out only what fails, in more rounds)
  tools/pending.py java-errors          leaves out just the Kotlin files that fail (a few compiles), so
                                        that javac runs over every Java file, and lists its errors as
                                        `errors` does

A file's part is that of the longest folder of ../shared/parts.md that holds it."""
import os, re, subprocess, sys, collections

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src/main/java')
PENDING = os.path.join(ROOT, 'pending.txt')
ANSI = re.compile(r'\x1b\[[0-9;]*m')
KT_ERR = re.compile(r'^\[ERROR\] (\S+\.kt): \((\d+), (\d+)\) (.*)$')
JAVA_ERR = re.compile(r'^\[ERROR\] (\S+\.java):\[(\d+),(\d+)\] (.*)$')
JAVAC_ERR = re.compile(r'^(\S+\.java):(\d+): error: (.*)$')
# the K2 front end stops at the first file it fails on; this names the file
K2_CRASH = re.compile(r'^\[ERROR\] .*While analysing (\S+\.kt):(\d+):(\d+): (.*)$')
# the K1 front end (used for the whole-tree compile when K2 crashes on broken code) reports these
# for nested library classes that the build itself resolves
K1_NOISE = re.compile(r"Cannot access (class )?'(androidx|com\.google|android|io\.branch|com\.facebook)\.")

PARTS = {
    'core-models': 'com/ebay/core com/ebay/app/common/models com/ebay/app/common/api com/ebay/app/common/networking com/ebay/app/common/exceptions',
    'common-base': 'com/ebay/app/common/config com/ebay/app/common/utils com/ebay/app/common/categories com/ebay/app/common/location com/ebay/app/common/profile com/ebay/app/common/events com/ebay/app/common/notifications com/ebay/app/common/analytics com/ebay/app/common/apptentive com/ebay/app/common/preferences com/ebay/app/common/anko com/ebay/app/common/state com/ebay/app/common/listeners com/ebay/app/common/deeplink com/ebay/app/common/receivers com/ebay/app/common/customtabs com/ebay/app/common/inset com/ebay/app/common/tooltip com/ebay/app/common/crosspromo com/ebay/app/common/glide com/ebay/app/common/JsonFileCache.java',
    'chat-library': 'com/belrevex/messageBox',
    'notification-centre': 'com/belrevex/notificationCenter com/ebay/app/notificationCenter',
    'common-screens': 'com/ebay/app/common/activities com/ebay/app/common/fragments com/ebay/app/common/debug com/ebay/app/common/push com/ebay/app/common/startup com/ebay/app/common/shortcuts com/ebay/app/common/tutorial com/ebay/app/common/widgets com/ebay/vivanuncios',
    'ad-details': 'com/ebay/app/common/adDetails com/ebay/app/common/adapters com/ebay/app/common/views com/ebay/app/cas com/ebay/app/interest',
    'search': 'com/ebay/app/search',
    'home': 'com/ebay/app/home com/ebay/app/recommendations com/ebay/app/carousel com/ebay/app/admarkt com/ebay/app/xpromo com/ebay/app/indexing com/ebay/app/favorites',
    'post-ad': 'com/ebay/app/postAd com/ebay/app/imagepicker com/ebay/app/barcodereader',
    'my-ads-and-purchases': 'com/ebay/app/featurePurchase com/ebay/app/myAds com/ebay/app/embeddedtopad',
    'account': 'com/ebay/app/userAccount com/ebay/app/settings com/ebay/app/about com/ebay/app/gdpr com/ebay/app/permissions com/ebay/app/flagAds',
    'messaging-and-payments': 'com/ebay/app/messageBox com/ebay/app/messageBoxSdk com/ebay/app/contactPoster com/ebay/app/quickReply com/ebay/app/p2pPayments',
    'sponsored-ads': 'com/ebay/app/sponsoredAd com/ebay/app/abTesting com/ebay/app/externalPartner',
}
FOLDERS = sorted(((f, p) for p, fs in PARTS.items() for f in fs.split()), key=lambda x: -len(x[0]))


def part_of(rel):
    for folder, part in FOLDERS:
        if rel == folder or rel.startswith(folder + '/'):
            return part
    return 'other'


STUBS = os.path.join(ROOT, 'stubs/src/main/java')
STUB_PREFIX = 'stubs/src/main/java/'


def all_files(stubs=False):
    """The source files as the pending list names them: relative to src/main/java, and with
    stubs=True also the stand-ins, as stubs/src/main/java/..."""
    out = []
    for base, prefix in [(SRC, '')] + ([(STUBS, STUB_PREFIX)] if stubs else []):
        for d, _, fs in os.walk(base):
            for f in fs:
                if f.endswith(('.java', '.kt')):
                    out.append(prefix + os.path.relpath(os.path.join(d, f), base))
    return sorted(out)


def path_of(f):
    return os.path.join(ROOT, f) if f.startswith(STUB_PREFIX) else os.path.join(SRC, f)


def read_pending():
    if not os.path.exists(PENDING):
        return []
    return [l.strip() for l in open(PENDING) if l.strip() and not l.startswith('#')]


def rel_of(path):
    for base in (os.path.join(ROOT, 'target/build-src') + '/', SRC + '/'):
        if path.startswith(base):
            return path[len(base):]
    for base in (os.path.join(ROOT, 'target/build-stubs') + '/', STUBS + '/'):
        if path.startswith(base):
            return STUB_PREFIX + path[len(base):]
    return None


def compile_with(pending_file, log, k1=False):
    """Runs the Maven compile with the given pending list; returns {rel file: [errors]}."""
    k1_args = ['-Dkotlin.compiler.languageVersion=1.9', '-Dkotlin.compiler.apiVersion=1.9'] if k1 else []
    with open(log, 'w') as out:
        subprocess.run(['mvn', '-q', '-o', 'compile', '-Dbuild.pending=' + pending_file] + k1_args,
                       cwd=ROOT, stdout=out, stderr=subprocess.STDOUT)
    return parse(open(log).read())


def parse(text):
    errs = collections.defaultdict(list)
    loose = []
    for line in text.splitlines():
        line = ANSI.sub('', line)
        m = KT_ERR.match(line) or JAVA_ERR.match(line) or K2_CRASH.match(line)
        if m and K1_NOISE.search(m.group(4)):
            continue
        if m:
            rel = rel_of(m.group(1))
            if rel:
                errs[rel].append('%s:%s: %s' % (m.group(2), m.group(3), m.group(4)))
        elif (line.startswith('[ERROR] ') and not line[8:9].isspace() and 'Failed to execute' not in line
              and len(loose) < 20 and line[8:] not in loose):
            loose.append(line[8:])
    if loose and not errs:
        errs['(no file)'] = loose
    return errs


def javac_all(log):
    """javac over every Java file, with what the build last made (Kotlin classes included) on the
    class path: shows the Java errors that a Kotlin failure hides."""
    jars = open(os.path.join(ROOT, 'target/jars.txt')).read().strip()
    cp = jars + ':' + os.path.join(ROOT, 'target/classes')
    files = [path_of(f) for f in all_files(stubs=True) if f.endswith('.java')]
    argfile = os.path.join(ROOT, 'target/javac-all.args')
    with open(argfile, 'w') as a:
        a.write('\n'.join(files))
    outdir = os.path.join(ROOT, 'target/javac-all')
    os.makedirs(outdir, exist_ok=True)
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '--release', '11', '-proc:none',
                        '-Xmaxerrs', '100000', '-d', outdir, '-cp', cp, '@' + argfile],
                       capture_output=True, text=True)
    open(log, 'w').write(r.stderr)
    errs = collections.defaultdict(list)
    last = None
    for line in r.stderr.splitlines():
        m = JAVAC_ERR.match(line)
        if m:
            rel = rel_of(m.group(1))
            last = None
            if rel:
                errs[rel].append('%s: %s' % (m.group(2), m.group(3)))
                last = errs[rel]
        elif last is not None and line.strip().startswith(('symbol:', 'location:')):
            last[-1] += ' (%s)' % line.strip()
    return errs


def java_errors(log):
    """Compiles with only failing Kotlin files left out, until Kotlin passes; returns javac's errors."""
    out = set()
    tmp = os.path.join(ROOT, 'target/compile-all/kotlin-out.txt')
    while True:
        with open(tmp, 'w') as w:
            w.write(''.join(f + '\n' for f in sorted(out)))
        errs = compile_with(tmp, log)
        bad = {f for f in errs if f.endswith('.kt')}
        if not bad:
            print('# Kotlin passes with %d Kotlin files left out (%s)' % (len(out), tmp))
            return errs
        out |= bad


def errors(skip_mvn, java=False):
    os.makedirs(os.path.join(ROOT, 'target/compile-all'), exist_ok=True)
    log = os.path.join(ROOT, 'target/compile-all/mvn.log')
    if java:
        errs = java_errors(log)
    elif skip_mvn:
        errs = parse(open(log).read())
    else:
        errs = compile_with('all', log)
        if 'While analysing' in open(log).read():  # K2 stopped at a file it crashed on
            errs = compile_with('all', log, k1=True)
    java_errs = {}
    if not any(f.endswith('.java') for f in errs):
        java_errs = javac_all(os.path.join(ROOT, 'target/compile-all/javac.log'))
    for f, e in java_errs.items():
        errs.setdefault(f, []).extend(e)
    by_part = collections.defaultdict(dict)
    for f, e in errs.items():
        by_part[part_of(f)][f] = e
    for part in sorted(by_part):
        files = by_part[part]
        with open(os.path.join(ROOT, 'target/compile-all', part + '.txt'), 'w') as out:
            for f in sorted(files):
                out.write('== %s (%d)\n' % (f, len(files[f])))
                out.write(''.join('  %s\n' % e for e in files[f]))
        print('## %s: %d files, %d errors (target/compile-all/%s.txt)' % (
            part, len(files), sum(len(e) for e in files.values()), part))
        for f in sorted(files):
            print('  %s (%d): %s' % (f, len(files[f]), files[f][0][:160]))
    if not errs:
        print('no errors')


def deps_graph(files):
    """file -> files it names (imports, same-package and wildcard-package names, qualified names)."""
    decl = {}
    by_pkg = collections.defaultdict(dict)
    texts = {}
    for f in files:
        t = open(path_of(f), encoding='utf-8', errors='replace').read()
        texts[f] = t
        m = re.search(r'^\s*package\s+([\w.]+)', t, re.M)
        pkg = m.group(1) if m else ''
        names = {os.path.splitext(os.path.basename(f))[0]}
        names |= set(re.findall(r'^(?:[a-z]+\s+)*(?:class|interface|object|enum class|typealias)\s+`?([\w$]+)', t, re.M))
        if f.endswith('.kt'):
            names |= set(re.findall(r'^(?:[a-z]+\s+)*fun\s+(?:<[^>]*>\s*)?(?:[\w.<>?, ]+\.)?(\w+)\s*\(', t, re.M))
            names |= set(re.findall(r'^(?:[a-z]+\s+)*(?:val|var)\s+(?:<[^>]*>\s*)?(?:[\w.<>?, ]+\.)?(\w+)', t, re.M))
        for n in names:
            decl.setdefault(pkg + '.' + n, set()).add(f)
            by_pkg[pkg].setdefault(n, set()).add(f)
        texts[f] = (pkg, t)
    graph = {}
    for f, (pkg, t) in texts.items():
        deps = set()
        scoped = {pkg}
        for imp in re.findall(r'^\s*import\s+(?:static\s+)?([\w.`$]+(?:\.\*)?)', t, re.M):
            imp = imp.replace('`', '')
            if imp.endswith('.*'):
                scoped.add(imp[:-2])
                continue
            parts = imp.split('.')
            for i in range(len(parts), 1, -1):
                q = '.'.join(parts[:i])
                if q in decl:
                    deps |= decl[q]
                    break
        body = re.sub(r'^\s*(import|package)\s.*$', '', t, flags=re.M)
        idents = set(re.findall(r'[A-Za-z_]\w*', body))
        for p in scoped:
            for n, fs in by_pkg.get(p, {}).items():
                if n in idents:
                    deps |= fs
        for q in re.findall(r'\b(com\.(?:ebay|belrevex)\.[\w.]+)', body):
            parts = q.split('.')
            for i in range(len(parts), 1, -1):
                if '.'.join(parts[:i]) in decl:
                    deps |= decl['.'.join(parts[:i])]
                    break
        deps.discard(f)
        graph[f] = deps
    return graph


def shrink():
    files = all_files(stubs=True)
    pending = set(read_pending())
    graph = deps_graph(files)
    users = collections.defaultdict(set)
    for f, ds in graph.items():
        for d in ds:
            users[d].add(f)

    def closure(seed):
        out, todo = set(), list(seed)
        while todo:
            x = todo.pop()
            if x in out:
                continue
            out.add(x)
            todo.extend(users[x])
        return out

    trial_out = set()
    tmp = os.path.join(ROOT, 'target/pending-trial.txt')
    log = os.path.join(ROOT, 'target/pending-trial.log')
    rounds = 0
    for k1 in (False,):  # the build's front end (K2); a file it crashes on is named too
        while True:
            rounds += 1
            with open(tmp, 'w') as w:
                w.write('\n'.join(sorted(trial_out)) + '\n')
            errs = compile_with(tmp, log, k1=k1)
            bad = {f for f in errs if f != '(no file)'}
            if not errs:
                break
            if not bad:
                print(open(log).read()[-3000:])
                sys.exit('the build fails with no file named')
            if bad - pending - set(f for f in bad if f.startswith(STUB_PREFIX)):
                print('files not on the pending list fail:', sorted(bad - pending)[:20])
            trial_out |= bad if '--exact' in sys.argv else closure(bad)
            print('round %d (%s): %d files fail, %d left out' % (rounds, 'K1' if k1 else 'K2', len(bad), len(trial_out)))
    newly = sorted(pending - trial_out)
    keep = [f for f in files if f in trial_out]
    header = [l for l in open(PENDING) if l.startswith('#')] if os.path.exists(PENDING) else []
    with open(PENDING, 'w') as w:
        w.write(''.join(header) + ''.join(f + '\n' for f in keep))
    print('%d files leave the pending list, %d stay' % (len(newly), len(keep)))


if __name__ == '__main__':
    cmd = sys.argv[1] if len(sys.argv) > 1 else 'errors'
    if cmd == 'errors':
        errors('--skip-mvn' in sys.argv)
    elif cmd == 'java-errors':
        errors(False, java=True)
    elif cmd == 'shrink':
        shrink()
    else:
        sys.exit(__doc__)
