#!/usr/bin/env python3
"""Build step for the plain Maven build of this Android app (run by exec-maven-plugin in generate-sources).

1. Unzips each AAR that Maven resolved (target/aar-classpath.txt, class-path order) and its classes.jar and
   libs/*.jar into target/classes, so javac, kotlinc and surefire see them.
2. Copies each AAR's res/ and drops an attr that an earlier AAR already defined (aapt v1 refuses duplicates).
3. Runs Debian's aapt on src/main/res + the AAR resources against framework-res.apk: R.java for cn.brarerix, the
   in-tree packages that use their own R and every AAR package with resources; target/resources.ap_.
4. Writes Robolectric's test_config.properties so tests find the manifest and the resources.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "target")
CLASSES = os.path.join(T, "classes")
AARS = os.path.join(T, "aars")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
OWN_PACKAGES = ["cn.selnolin.views", "com.norrito.photovideopicker"]


def unpack(aar, dest):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, "classes.jar")]
    libs = os.path.join(dest, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.endswith(".class") and not n.startswith("META-INF/"):
                        z.extract(n, CLASSES)


def package_of(dest):
    m = re.search(r'package="([^"]+)"', open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read())
    return m.group(1)


def dedupe_attrs(res, seen):
    """Keeps the first definition of each attr: later top-level ones go, later ones with a format inside a
    declare-styleable become references."""
    vals = [d for d in os.listdir(res) if d.startswith("values")]
    for d in vals:
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            tree = ET.parse(path)
            root = tree.getroot()
            changed = False
            for el in list(root):
                if el.tag == "attr" and "format" in el.attrib or el.tag == "attr" and len(el):
                    name = el.get("name")
                    if name in seen:
                        root.remove(el)
                        changed = True
                    else:
                        seen.add(name)
            for st in root.findall("declare-styleable"):
                for el in st.findall("attr"):
                    name = el.get("name")
                    if name.startswith("android:") or ("format" not in el.attrib and not len(el)):
                        continue
                    if name in seen:
                        for c in list(el):
                            el.remove(c)
                        el.attrib.pop("format", None)
                        changed = True
                    else:
                        seen.add(name)
            if changed:
                tree.write(path, encoding="utf-8", xml_declaration=True)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    aars = [p for p in open(os.path.join(T, "aar-classpath.txt")).read().strip().split(os.pathsep) if p]
    stamp = os.path.join(AARS, "stamp")
    fresh = not os.path.exists(stamp) or open(stamp).read() != "\n".join(aars)
    res_dirs, packages = [], []
    seen = set()
    if fresh:
        shutil.rmtree(AARS, ignore_errors=True)
    for i, aar in enumerate(aars):
        dest = os.path.join(AARS, "%02d-%s" % (i, os.path.basename(aar)[:-4]))
        if fresh:
            unpack(aar, dest)
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            if fresh:
                dedupe_attrs(res, seen)
            res_dirs.append(res)
            rtxt = os.path.join(dest, "R.txt")
            if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
                packages.append(package_of(dest))
    if fresh:
        open(stamp, "w").write("\n".join(aars))
    elif not os.path.exists(os.path.join(CLASSES, "android", "support")):
        for i, aar in enumerate(aars):
            unpack(aar, os.path.join(AARS, "%02d-%s" % (i, os.path.basename(aar)[:-4])))

    gen = os.path.join(T, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(ROOT, "src/main/res")]
    for r in res_dirs:
        cmd += ["-S", r]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(T, "resources.ap_"),
            "--extra-packages", ":".join(OWN_PACKAGES + sorted(set(packages)))]
    r = subprocess.run(cmd)
    if r.returncode:
        sys.exit(r.returncode)

    cfg = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        f.write("android_merged_resources=%s\n" % os.path.join(ROOT, "src/main/res"))
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_custom_package=cn.brarerix\n")


if __name__ == "__main__":
    main()
