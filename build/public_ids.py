#!/usr/bin/env python3
"""Writes values/public.xml into the folder given as argv[1], so that aapt gives each resource that the
hand-kept id classes (ht/sview/frame/SviewResources.java, ht/sview2d/frame/ResourceIds.java,
ht/svbase/R.java) name by number that same number. Only resources that exist (in src/main/res or the
resource folders given after it) are listed, since aapt fails on a public entry with no resource.
A resource type is told by the number's type byte, named by the nested classes that hold it."""
import collections, glob, os, re, sys

SRC = "src/main/java/"
CLASSES = ["ht/sview/frame/SviewResources.java", "ht/svbase/R.java", "ht/sview2d/frame/ResourceIds.java"]
KINDS = [("styleable", None), ("anim", "anim"), ("attr", "attr"), ("bool", "bool"), ("color", "color"),
         ("dimen", "dimen"), ("drawable", "drawable"), ("integer", "integer"), ("layout", "layout"),
         ("menu", "array"), ("array", "array"), ("string", "string"), ("style", "style"), ("view", "id"),
         ("id", "id")]


def kind_of(cls):
    low = cls.lower()
    for key, kind in KINDS:
        if low.startswith(key):
            return kind
    return None


def read_numbers():
    found = []  # (kind by class, name, number)
    for path in CLASSES:
        cls = None
        for line in open(SRC + path, encoding="utf-8"):
            m = re.search(r"\bclass\s+(\w+)", line)
            if m:
                cls = m.group(1)
                continue
            if cls is None or "[]" in line:
                continue
            for name, num in re.findall(r"\b([A-Za-z_]\w*)\s*=\s*(0x7f[0-9a-fA-F]{6}|21\d{8})\b", line):
                found.append((kind_of(cls), name, int(num, 0)))
    return found


def existing(res_dirs):
    """The (type, name) pairs that exist, and the ids that only a layout's @+id makes."""
    have, layout_ids = set(), set()
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, "*", "*")):
            folder = os.path.basename(os.path.dirname(path)).split("-")[0]
            base = os.path.basename(path).split(".")[0]
            text = open(path, encoding="utf-8", errors="replace").read() if path.endswith(".xml") else ""
            if folder == "values":
                for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([^\"]+)\"", text):
                    m = re.search(r"<item\s[^>]*type=\"(\w+)\"[^>]*name=\"%s\"" % re.escape(name), text) \
                        or re.search(r"<item\s[^>]*name=\"%s\"[^>]*type=\"(\w+)\"" % re.escape(name), text)
                    if tag == "item" and m:
                        have.add((m.group(1), name))
                    elif tag in ("string-array", "integer-array", "array"):
                        have.add(("array", name))
                    elif tag == "declare-styleable":
                        continue
                    elif tag in ("string", "color", "dimen", "bool", "integer", "style", "attr", "plurals"):
                        have.add((tag, name))
            else:
                have.add(({"mipmap": "mipmap"}.get(folder, folder), base))
            if res == "src/main/res":
                layout_ids.update(re.findall(r"@\+id/(\w+)", text))
    # aapt counts no @+id as defined for public.xml: such ids are declared beside it
    layout_ids -= {name for rtype, name in have if rtype == "id"}
    return have | {("id", name) for name in layout_ids}, layout_ids


def main():
    out = sys.argv[1]
    res_dirs = ["src/main/res"] + sys.argv[2:]
    numbers = read_numbers()
    votes = collections.defaultdict(collections.Counter)
    for kind, name, num in numbers:
        if kind:
            votes[(num >> 16) & 0xff][kind] += 1
    type_of = {tt: c.most_common(1)[0][0] for tt, c in votes.items()}
    have, layout_ids = existing(res_dirs)
    by_name, by_num = {}, {}
    for kind, name, num in numbers:
        rtype = type_of.get((num >> 16) & 0xff)
        if not rtype or (rtype, name) not in have or (rtype, name) in by_name or num in by_num:
            continue
        by_name[(rtype, name)] = num
        by_num[num] = (rtype, name)
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as fh:
        fh.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
        for (rtype, name), num in sorted(by_name.items(), key=lambda kv: kv[1]):
            fh.write("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n" % (rtype, name, num))
        for name in sorted(layout_ids):
            fh.write("    <item type=\"id\" name=\"%s\"/>\n" % name)
        fh.write("</resources>\n")


if __name__ == "__main__":
    main()
