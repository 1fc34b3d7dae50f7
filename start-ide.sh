#!/usr/bin/env bash
# Starts an Eclipse IDE workbench, assembled from the Eclipse 4.33 bundles of Maven Central, with
# this plug-in and the stand-in bundle of stubs/ installed, on a fresh workspace (or on the
# workspace folder given as first argument). Without a display it runs under Xvfb.
set -euo pipefail
cd "$(dirname "$0")"
if [ -z "${DISPLAY:-}" ]; then
	exec xvfb-run -a -s "-screen 0 1280x1024x24" bash "$0" "$@"
fi
ide="$PWD/target/ide"
workspace="${1:-$ide/workspace}"
[ $# -gt 0 ] || rm -rf "$workspace"
rm -rf "$ide/plugins" "$ide/configuration"
mvn -B -q -Pide package -DskipTests dependency:copy-dependencies \
	-DoutputDirectory="$ide/plugins" -DexcludeArtifactIds=junit,hamcrest-core
cp target/fr.ac6.library-*.jar "$ide/plugins/"

python3 - "$ide" <<'EOF'
import glob, os, re, sys, zipfile

ide = sys.argv[1]
plugins = os.path.join(ide, 'plugins')

def read_manifest(jar):
    with zipfile.ZipFile(jar) as z:
        if 'META-INF/MANIFEST.MF' not in z.namelist():
            return {}
        text = z.read('META-INF/MANIFEST.MF').decode('utf-8').replace('\r\n', '\n').replace('\n ', '')
    return dict(line.split(': ', 1) for line in text.split('\n') if ': ' in line)

def write_manifest(jar, headers):
    def wrap(line):
        data = line.encode('utf-8')
        parts = [data[:72]] + [b' ' + data[i:i + 71] for i in range(72, len(data), 71)]
        return b'\r\n'.join(parts) + b'\r\n'
    manifest = b''.join(wrap(k + ': ' + v) for k, v in headers.items()) + b'\r\n'
    tmp = jar + '.tmp'
    with zipfile.ZipFile(jar) as src, zipfile.ZipFile(tmp, 'w', zipfile.ZIP_DEFLATED) as dst:
        dst.writestr('META-INF/MANIFEST.MF', manifest)
        for item in src.infolist():
            if item.filename != 'META-INF/MANIFEST.MF' and not re.match(r'META-INF/[^/]+\.(SF|RSA|DSA)$', item.filename):
                dst.writestr(item, src.read(item))
    os.replace(tmp, jar)

def packages(jar):
    with zipfile.ZipFile(jar) as z:
        return sorted({os.path.dirname(n).replace('/', '.') for n in z.namelist()
                       if n.endswith('.class') and '/' in n and not n.startswith('META-INF')})

# Plain jars that the CSS engine of the workbench needs as bundles.
plain = {'batik-css': 'org.apache.batik.css', 'batik-util': 'org.apache.batik.util',
         'batik-i18n': 'org.apache.batik.i18n', 'batik-constants': 'org.apache.batik.constants',
         'xmlgraphics-commons': 'org.apache.xmlgraphics', 'xml-apis-ext': 'org.w3c.css.sac'}
for artifact, name in plain.items():
    jar = glob.glob(os.path.join(plugins, artifact + '-*.jar'))[0]
    version = '1.3.0' if artifact == 'xml-apis-ext' else re.search(r'-([\d.]+)\.jar$', jar).group(1) + '.0'
    write_manifest(jar, {'Manifest-Version': '1.0', 'Bundle-ManifestVersion': '2', 'Bundle-SymbolicName': name,
                         'Bundle-Version': version, 'DynamicImport-Package': '*',
                         'Export-Package': ','.join(p + ';version="' + version + '"' for p in packages(jar))})

# commons-jxpath imports packages that no bundle here exports: make them optional.
jar = glob.glob(os.path.join(plugins, 'commons-jxpath-*.jar'))[0]
headers = read_manifest(jar)
clauses = re.split(r',(?=(?:[^"]*"[^"]*")*[^"]*$)', headers['Import-Package'])
headers['Import-Package'] = ','.join(c + ';resolution:=optional' if re.match(r'(javax\.servlet|org\.apache\.commons\.beanutils|org\.jdom)', c) else c
                                     for c in clauses)
write_manifest(jar, headers)

starts = {'org.apache.felix.scr': '@2:start', 'org.eclipse.equinox.common': '@2:start', 'org.eclipse.core.runtime': '@start'}
bundles = []
for jar in sorted(glob.glob(os.path.join(plugins, '*.jar'))):
    name = read_manifest(jar).get('Bundle-SymbolicName', '').split(';')[0].strip()
    if name and name not in ('org.eclipse.osgi', 'org.eclipse.equinox.launcher'):
        bundles.append('reference:file:' + jar + starts.get(name, ''))
os.makedirs(os.path.join(ide, 'configuration'), exist_ok=True)
with open(os.path.join(ide, 'configuration', 'config.ini'), 'w') as config:
    config.write('eclipse.application=org.eclipse.ui.ide.workbench\nosgi.bundles.defaultStartLevel=4\n'
                 'osgi.bundles=' + ','.join(bundles) + '\n')
EOF

launcher=$(ls "$ide"/plugins/org.eclipse.equinox.launcher-*.jar)
osgi=$(ls "$ide"/plugins/org.eclipse.osgi-*.jar)
exec java -Duser.home="$ide/home" -Dosgi.framework="file:$osgi" -jar "$launcher" \
	-configuration "$ide/configuration" -data "$workspace" -consoleLog -nosplash -clean
