#!/usr/bin/env bash
# Rewrites the compiler excludes in pom.xml from build/excluded.txt (one path under src/main/java a line).
set -eu
cd "$(dirname "$0")/.."
python3 - <<'PY'
import re
ex = [l.strip() for l in open('build/excluded.txt') if l.strip()]
body = ''.join('            <exclude>%s</exclude>\n' % e for e in ex)
pom = open('pom.xml').read()
pom = re.sub(r'(<excludes>\n).*?(\s*</excludes>)', lambda m: m.group(1) + '            <!-- EXCLUDES -->\n' + body + m.group(2).lstrip('\n').rjust(0), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
PY
