#!/usr/bin/env python3
"""Writes the blank placeholder images into src/main/resources/: one flat colour each, of the size
that the game cuts from it. Run from the project's root: python3 tools/make_placeholders.py"""
import os, struct, zlib

def png(path, w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)
R = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources') + os.sep
S = {
 'bbox': (120, 60), 'red': (16, 16), 'king86': (120, 60),
 'splash1': (176, 208), 'splash2': (176, 208), 'splash4': (24, 17), 'splash6': (141, 48), 'splash9': (176, 30),
 'weapsmllicon': (96, 15), 'point': (44, 11), 'num': (77, 7), 'money': (16, 16), 'shuxing': (25, 130), 'tash': (48, 17),
 'cool2': (40, 40), 'goodluckBK': (176, 208), 'goddluckkey': (21, 50), 'goodluckico': (300, 42),
 'story1': (391, 465), 'mapworld': (176, 208), 'selectmap': (180, 43), 'dalog': (176, 48),
 'ceo': (32, 48), 'res': (240, 12), 'eat': (16, 16), 'key': (22, 31), 'line1': (176, 8), 'line2': (176, 8), 'line3': (176, 8),
 'cool0': (176, 32), 'cool': (176, 32), 'cool3': (36, 16), 'win': (120, 40), 'attackpro': (176, 208),
 'num2': (150, 14), 'num3': (150, 14), 'hitnum1': (240, 29), 'hitnum2': (240, 29), 'numflash': (60, 20), 'keyhelp': (120, 48),
 'Bullet': (16, 16), 'contrlLR': (32, 32), 'dici': (48, 16), 'door': (32, 48), 'feibiao': (16, 16), 'futai': (48, 16),
 'qiangci': (16, 48), 'jiguanqiang': (32, 32), 'duanqiao': (48, 16), 'shibei': (32, 48), 'ball': (32, 32),
 'suny1': (176, 40), 'suny2': (176, 40), 'suny3': (176, 40), 'bossBlood': (80, 12),
}
for i in range(1, 9): S['zhujiao%d' % i] = (128, 224)
for i in range(1, 6): S['enemy%d' % i] = (96, 96)
for i in range(1, 4): S['boss%d' % i] = (128, 128)
for i in range(1, 8): S['npc%d' % i] = (32, 48)
for i in range(1, 12): S['head%d' % i] = (60, 80)
for i in range(1, 13): S['level%d_tile' % i] = (128, 128); S['level%d_0_tile' % i] = (176, 208)
for i in range(1, 13): S['cg/cg%d' % i] = (240, 260)
colours = [(40, 60, 90), (90, 60, 40), (60, 90, 40), (80, 80, 80), (120, 40, 40), (40, 100, 110)]
for k, (name, (w, h)) in enumerate(sorted(S.items())):
    png(R + name + '.png', w, h, colours[k % len(colours)])
