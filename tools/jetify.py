#!/usr/bin/env python3
"""Points the class files of a jar that were built on the pre-AndroidX support library at the
AndroidX classes (the work of Android's jetifier, which no registry here serves): rewrites the
class names in each class file's constant pool and writes the classes into a folder.

  tools/jetify.py IN.jar OUT_DIR"""
import struct, sys, zipfile, os

MAP = [  # longest prefix first
    ('android/support/v4/util/ArrayMap', 'androidx/collection/ArrayMap'),
    ('android/support/v4/util/SimpleArrayMap', 'androidx/collection/SimpleArrayMap'),
    ('android/support/v4/util/', 'androidx/core/util/'),
    ('android/support/v4/app/', 'androidx/fragment/app/'),
    ('android/support/v4/content/res/', 'androidx/core/content/res/'),
    ('android/support/v4/content/', 'androidx/core/content/'),
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/v7/view/', 'androidx/appcompat/view/'),
    ('android/support/v7/content/res/', 'androidx/appcompat/content/res/'),
    ('android/support/v7/widget/', 'androidx/recyclerview/widget/'),
    ('android/support/annotation/', 'androidx/annotation/'),
]


def rewrite(text):  # bytes of a (modified UTF-8) constant; the names are ASCII
    for old, new in MAP:
        text = text.replace(old.encode(), new.encode())
    return text


def jetify_class(data):
    out = bytearray(data[:10])
    count = struct.unpack('>H', data[8:10])[0]
    i, pos = 1, 10
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            b = rewrite(bytes(data[pos + 3:pos + 3 + n]))
            out += bytes([1]) + struct.pack('>H', len(b)) + b
            pos += 3 + n
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3,
                    17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[pos:pos + size]
            pos += size
            if tag in (5, 6):
                i += 1
        i += 1
    out += data[pos:]
    return bytes(out)


def main(jar, outdir):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith('/'):
                continue
            data = z.read(name)
            if name.endswith('.class'):
                data = jetify_class(data)
            path = os.path.join(outdir, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
