#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources/ in the layout that unnamed.StreamUtil reads:
a big-endian u2 count, then that many items; a text is a u2 length and its UTF-8 bytes (readUTF), an
int is four bytes. Run from the project's root: python3 tools/make_resources.py"""
import os, struct

R = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b

def strings(items):
    return struct.pack('>H', len(items)) + b''.join(utf(s) for s in items)

def ints(values):
    return struct.pack('>H', len(values)) + b''.join(struct.pack('>i', v) for v in values)

def groups(gs):
    return struct.pack('>H', len(gs)) + b''.join(strings(g) for g in gs)

def write(name, data):
    with open(os.path.join(R, name), 'wb') as f:
        f.write(data)

def midi(notes):
    """A one-track MIDI file playing the notes (pitch, ticks) on a flute."""
    ev = b'\x00\xc0\x49'
    for pitch, ticks in notes:
        ev += b'\x00\x90' + bytes([pitch, 80]) + bytes([ticks]) + b'\x80' + bytes([pitch, 0])
    ev += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev

ABOUT = [
    '\u6e38\u620f\u540d\u79f0\uff1a\u5c11\u6797\u4f20\u5947',
    '\u6e38\u620f\u7c7b\u578b\uff1a\u52a8\u4f5c\u89d2\u8272\u626e\u6f14',
    '\u626e\u6f14\u5c11\u6797\u5f1f\u5b50\uff0c\u884c\u8d70\u6c5f\u6e56\uff0c\u7834\u9b54\u6559\u4e4b\u9634\u8c0b\u3002',
]
HELP = [
    '\u65b9\u5411\u952e\u62162/4/6/8\u952e\uff1a\u79fb\u52a8',
    '5\u952e\u6216\u786e\u5b9a\u952e\uff1a\u653b\u51fb\uff0c\u6309\u4f4f\u4e0d\u653e\u53ef\u8fde\u7eed\u653b\u51fb',
    '\u4e0a\u952e\u62162\u952e\uff1a\u8df3\u8dc3\uff0c\u7a7a\u4e2d\u63095\u952e\u53ef\u7a7a\u4e2d\u653b\u51fb',
    '7\u952e\u30019\u952e\uff1a\u4f7f\u7528\u6280\u80fd',
    '*\u952e\u3001#\u952e\uff1a\u4f7f\u7528\u5feb\u6377\u9053\u5177',
    '\u5de6\u8f6f\u952e\uff1a\u7cfb\u7edf\u83dc\u5355\u3000\u53f3\u8f6f\u952e\uff1a\u79d8\u7c4d\u83dc\u5355',
]

def main():
    write('about.bin', strings(ABOUT))
    write('help.bin', strings(HELP))
    with open(os.path.join(R, 'yicha.txt'), 'w') as f:
        f.write('More games|http://localhost/')
    write('menu.mid', midi([(60, 48), (64, 48), (67, 48), (72, 96)]))
    write('gate.mid', midi([(57, 48), (60, 48), (64, 48), (62, 96)]))
    write('cg.mid', midi([(55, 96), (59, 96), (62, 96)]))

if __name__ == '__main__':
    main()
