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

# Items: 0-8 weapons (id % 3 is the weapon type), 9-17 clothes/shoes/wrist guards, 18-41 aid, 42 the
# quest token, 43-52 materials, 53 the return scroll. A record: kind, hp, mp, attack, defence, agility,
# level, recipe (material id * 100 + count), price, upgrade.
WEAPONS = ['\u6728\u68cd', '\u94c1\u5251', '\u98de\u5200', '\u94dc\u68cd', '\u9752\u950b\u5251', '\u67f3\u53f6\u5200',
           '\u9f50\u7709\u68cd', '\u771f\u6b66\u5251', '\u5c60\u9f99\u5200']
ARMOUR = ['\u5e03\u8863', '\u5e03\u978b', '\u5e03\u62a4\u8155', '\u76ae\u7532', '\u76ae\u9774', '\u76ae\u62a4\u8155',
          '\u91d1\u4e1d\u7532', '\u4e91\u9774', '\u91d1\u62a4\u8155']
AID = ['\u91d1\u521b\u836f', '\u5927\u8fd8\u4e39', '\u5c0f\u8fd8\u4e39', '\u56de\u6c14\u4e38', '\u6e05\u5fc3\u6563', '\u7075\u829d']
MATERIALS = ['\u7cbe\u94c1', '\u7384\u94c1', '\u517d\u76ae', '\u4e1d\u7ef8', '\u7075\u77f3']

def items():
    names, about, table = [], [], []
    for i in range(54):
        if i < 9:
            n = WEAPONS[i]; rec = [0, 0, 0, 12 + 10 * (i // 3) * 2, 0, 2 * (i % 3), 0, 0, 800 * (i // 3 + 1) * (i // 3 + 1), 0]
            d = '\u653b\u51fb+%d' % rec[3]
        elif i < 18:
            k = (i - 9) % 3; kind = (2, 3, 1)[k]; tier = (i - 9) // 3
            n = ARMOUR[i - 9]; rec = [kind, 20 * (tier + 1), 0, 0, 5 + 8 * tier, 2 * tier, 0, 0, 600 * (tier + 1) * (tier + 1), 0]
            d = '\u9632\u5fa1+%d' % rec[4]
        elif i < 42 or i == 53:
            n = AID[i % len(AID)] + ('' if i < 24 else str((i - 18) // 6 + 1)) if i != 53 else '\u4e5d\u8f6c\u91d1\u4e39'
            heal = 50 * ((i - 18) % 6 + 1)
            rec = [4, heal if i % 2 == 0 else 0, heal if i % 2 else 0, 0, 0, 0, 0, 0, 20 + heal, 0]
            d = '\u6062\u590d' + ('\u751f\u547d' if i % 2 == 0 else '\u5185\u529b') + str(heal)
            if i == 53:
                rec = [4, 9999, 9999, 0, 0, 0, 0, 0, 1000, 0]; d = '\u6062\u590d\u5168\u90e8\u751f\u547d\u4e0e\u5185\u529b'
        elif i == 42:
            n = '\u5c11\u6797\u4ee4'; rec = [6, 0, 0, 0, 0, 0, 0, 0, 0, 0]; d = '\u4efb\u52a1\u7269\u54c1'
        else:
            n = MATERIALS[(i - 43) % 5] + ('' if i < 48 else '\u7cbe\u534e'); rec = [5, 0, 0, 0, 0, 0, 0, 0, 50, 0]
            d = '\u5408\u6210\u6750\u6599'
        if i in (33, 34):
            n = ('\u5f3a\u5316\u77f3', '\u5929\u8695\u4e1d')[i - 33]; rec = [5, 0, 0, 0, 0, 0, 0, 0, 300, 0]; d = '\u88c5\u5907\u5347\u7ea7\u6750\u6599'
        if i in (6, 7, 8, 15, 16, 17):
            rec[7] = (43 + i % 5) * 100 + 3  # crafted from three of a material
        names.append(n); about.append(d); table.extend(rec)
    return names, about, table

# Tasks: state, next, extra, chained, reward item, count, gold, exp. Each text is the task's name,
# what it asks, the NPC (12-17) whose list offers it and the stage whose clearing finishes it ("" for a
# task that other things finish: a quick key set (4), an upgrade (9), a skill learnt (14), a save in
# town (15), the five tablets (23)).
GIVERS = {12: '\u884c\u8d70\u5546\u4eba', 13: '\u8fbe\u6469\u9662\u9996\u5ea7', 14: '\u6728\u4eba\u5df7\u7ba1\u4e8b',
          15: '\u65b9\u4e08', 16: '\u85cf\u7ecf\u9601\u7ba1\u4e8b', 17: '\u884c\u8d70\u5546\u4eba'}
HERO_NAME = '\u609f\u7f18'
TASKS = [  # giver, goal, name
    (15, '101', '\u62dc\u89c1\u65b9\u4e08'), (15, '301', '\u6e05\u6e90\u91ce\u5916'), (12, '302', '\u6e05\u6e90\u91ce\u5916\u4e8c'),
    (13, '201', '\u6e05\u6e90\u9547'), (15, '', '\u8bbe\u7f6e\u5feb\u6377\u952e'), (12, '202', '\u6e05\u6e90\u9547\u56db'),
    (13, '203', '\u6e05\u6e90\u9547\u4e94'), (14, '701', '\u6728\u4eba\u5df7'), (16, '101', '\u85cf\u7ecf\u9601'),
    (12, '', '\u88c5\u5907\u5347\u7ea7'), (14, '701', '\u518d\u95ef\u6728\u4eba\u5df7'), (13, '302', '\u5de1\u67e5\u91ce\u5916'),
    (12, '202', '\u5de1\u67e5\u9547\u5b50'), (15, '401', '\u738b\u5e9c\u5916'), (13, '', '\u5b66\u4e60\u6280\u80fd'),
    (16, '', '\u5b58\u50a8\u6e38\u620f'), (12, '501', '\u738b\u5e9c\u5185'), (13, '502', '\u738b\u5e9c\u5185\u4e8c'),
    (14, '601', '\u738b\u5e9c\u5bc6\u5ba4'), (15, '601', '\u5bc6\u5ba4\u7ebf\u7d22'), (16, '303', '\u6f5c\u9f99\u8c37'),
    (12, '304', '\u6f5c\u9f99\u8c37\u4e8c'), (13, '306', '\u5185\u8c37\u6076\u6218'), (15, '', '\u4e94\u884c\u77f3\u7891'),
    (16, '1008', '\u516b\u5366\u9635'), (12, '1101', '\u4e7e\u5764'), (13, '1102', '\u9b54\u6559\u603b\u575b\u5916'),
    (14, '1103', '\u9b54\u6559\u603b\u575b\u5185'), (15, '1104', '\u9b54\u6559\u5927\u6bbf'),
]
# Story dialogs: 11 the arrival in town, 13-17 the five tablets, 18-20 the bosses of the story.
STORY = {
    11: ['\u65b9\u4e08\uff1a\u609f\u7f18\uff0c\u4f60\u4f24\u52bf\u5df2\u597d\uff0c\u6b66\u6797\u5927\u4e71\uff0c\u6b63\u9700\u4f60\u51fa\u529b\u3002',
         '\u609f\u7f18\uff1a\u5f1f\u5b50\u613f\u4e3a\u5c11\u6797\u4e0b\u5c71\uff0c\u67e5\u660e\u771f\u76f8\u3002'],
    18: ['\u4e03\u661f\u9053\u4eba\uff1a\u81ed\u79c3\u9a74\uff0c\u53c8\u662f\u4f60\uff01', '\u609f\u7f18\uff1a\u5341\u65e5\u4e4b\u4ec7\uff0c\u4eca\u65e5\u4e86\u7ed3\uff01'],
    19: ['\u77f3\u517d\u5929\uff1a\u6765\u8005\u4f55\u4eba\uff1f\u4e7e\u5764\u4e4b\u5730\u4e0d\u5bb9\u64c5\u95ef\uff01', '\u609f\u7f18\uff1a\u5c11\u6797\u5f1f\u5b50\uff0c\u8bf7\u8d50\u6559\u3002'],
    20: ['\u6155\u5bb9\u901a\u5929\uff1a\u5c0f\u548c\u5c1a\uff0c\u4f60\u7ec8\u4e8e\u6765\u4e86\u3002', '\u609f\u7f18\uff1a\u9b54\u6559\u7684\u9634\u8c0b\uff0c\u5230\u6b64\u4e3a\u6b62\uff01'],
}
for i, e in enumerate('\u91d1\u6728\u6c34\u706b\u571f'):
    STORY[13 + i] = ['\u609f\u7f18\uff1a\u77f3\u7891\u4e0a\u523b\u7740\u201c' + e + '\u201d\u5b57\uff0c\u8fd9\u662f\u4e94\u884c\u9635\u7684\u9635\u773c\u3002']

def tasks():
    data, texts, dialog = [], [], [[] for _ in range(29 * 3)]
    for t, (giver, goal, name) in enumerate(TASKS):
        nxt = t + 1 if t < 28 else 0
        chained = 1 if t == 22 else 0
        data += [0, nxt, 0, chained, 18 + t % 6, 2, 200 * (t + 1), 100 * (t + 1)]
        where = '\u6e05\u7406' + goal + '\u5173\u5361\u4e2d\u7684\u654c\u4eba\u3002' if goal and goal != '101' else '\u4e0e' + GIVERS[giver] + '\u4ea4\u8c08\u3002'
        texts.append([name, where, str(giver), goal])
        dialog[t * 3 + 1] = [GIVERS[giver] + '\uff1a' + name + '\uff0c' + where, HERO_NAME + '\uff1a\u5f1f\u5b50\u9075\u547d\u3002']
        dialog[t * 3 + 2] = [GIVERS[giver] + '\uff1a\u505a\u5f97\u597d\uff0c\u8fd9\u662f\u4f60\u7684\u5956\u52b1\u3002']
    for s, lines in STORY.items():
        dialog[s * 3] = lines
    return data, texts, dialog

# The story's chapters, each a list of steps (kind, value): 1 a cutscene, 2 a stage, 3 wait for the
# stage to be cleared, 4 a story dialog, 5 a key hint, 6 wait for one of those keys. Scene 4 waits a
# frame of play after scene 3, whose end frees the pictures.
CHAPTERS = [
    [],
    [(1, 1), (5, 42), (6, 12368), (5, 5), (6, 16416), (5, 1), (6, 1028), (3, 0), (1, 2)],
    [(2, 2), (3, 0), (2, 3), (3, 0), (1, 3), (3, 0), (1, 4), (2, 101)],
    [], [],
    [(4, 18)], [(4, 19)], [(4, 20)],
]
SONG_PROLOGUE = ('\u4e03\u661f\u9053\u4eba\u4e00\u638c\u51fb\u4e2d\u667a\u7a7a\uff0c\u667a\u7a7a\u5760\u5165\u5c71\u8c37\u3002\n'
                 '\u5e78\u5f97\u5c11\u6797\u50e7\u4eba\u6551\u8d77\uff0c\u62dc\u5165\u5c11\u6797\u95e8\u4e0b\uff0c\u6cd5\u53f7\u609f\u7f18\u3002\n'
                 '\u4ed6\u6b66\u529f\u5c3d\u5931\uff0c\u53ea\u5f97\u4ece\u5934\u7ec3\u8d77\u3002')
SONG_END = ('\u6155\u5bb9\u901a\u5929\u4f0f\u8bdb\uff0c\u9b54\u6559\u5927\u6bbf\u5d29\u584c\u3002\n'
            '\u6f5c\u9f99\u8c37\u7684\u771f\u76f8\u5927\u767d\u4e8e\u5929\u4e0b\u3002\n'
            '\u609f\u7f18\u56de\u5230\u5c11\u6797\uff0c\u6b66\u6797\u91cd\u5f52\u5b89\u5b81\u3002\n\u5168\u5267\u7ec8')

def main():
    names, about, table = items()
    write('resName.bin', strings(names))
    write('resabout.bin', strings(about))
    write('res1.bin', ints(table))
    write('res2.bin', ints(table))
    data, texts, dialog = tasks()
    write('TaskDate.bin', ints(data))
    write('TaskText.bin', groups(texts))
    write('dalog.bin', groups(dialog))
    story = [len(CHAPTERS)]
    for c in CHAPTERS:
        story.append(len(c))
        for step in c:
            story.extend(step)
    write('story.bin', ints(story))
    write('about.bin', strings(ABOUT))
    write('song.bin', strings([SONG_PROLOGUE, SONG_END]))
    write('help.bin', strings(HELP))
    with open(os.path.join(R, 'yicha.txt'), 'w') as f:
        f.write('More games|http://localhost/')
    write('menu.mid', midi([(60, 48), (64, 48), (67, 48), (72, 96)]))
    write('gate.mid', midi([(57, 48), (60, 48), (64, 48), (62, 96)]))
    write('cg.mid', midi([(55, 96), (59, 96), (62, 96)]))


# ---- animations (/a.bin) and stages (/stageN.bin)

def grid(w, h, cw, ch):
    return [(x * cw, y * ch, cw, ch) for y in range(h // ch) for x in range(w // cw)]

def anim(image, modules, bounds, actions):
    """modules (x, y, w, h); one frame a module, drawn with its feet at the actor's place; actions
    are lists of (frame, frames to show)."""
    out = struct.pack('>HH', image, len(modules)) + b''.join(bytes(m) for m in modules)
    out += struct.pack('>H', len(modules))
    for (x, y, w, h) in modules:
        out += bytes([0, 1]) + struct.pack('>Bbbb', modules.index((x, y, w, h)), -(w // 2), -h, 0)
        out += bytes([0, 0, bounds[0], bounds[1], 0, 0, 0, 0])
    out += struct.pack('>H', len(actions))
    for steps in actions:
        out += bytes([1 + 2 * len(steps) + 1, len(steps)]) + b''.join(bytes([f, d]) for f, d in steps) + b'\x00'
    return out

HERO = grid(128, 224, 32, 56)
HERO_ACTIONS = [[(0, 4)], [(2, 2), (3, 2), (4, 2), (5, 2)], [(6, 1), (7, 1), (8, 2)], [(9, 1), (10, 1), (11, 2)],
                [(12, 1), (13, 2)], [(14, 1)], [(15, 3)], [(15, 30)]]
SKILL = [[(0, 8), (1, 2), (2, 2), (3, 2), (1, 2), (2, 2), (3, 2)]]
ENEMY_GRID = grid(96, 96, 32, 48)
ENEMY_ACTIONS = [[(0, 3), (1, 3)], [(2, 3), (3, 3)], [(4, 3)], [(5, 4), (5, 4)]]
BOSS_GRID = grid(128, 128, 64, 64)
BOSS_ACTIONS = [[(0, 4), (1, 4)], [(2, 4), (2, 2)], [(3, 3)], [(3, 6), (3, 6)]]
ONE = [[(0, 4)]]

def animations():
    a = [None] * 67
    a[0] = a[19] = a[36] = anim(0, HERO, (24, 50), HERO_ACTIONS)
    a[1] = a[20] = a[37] = anim(1, HERO, (24, 50), HERO_ACTIONS)
    a[3] = anim(3, HERO, (24, 50), SKILL)
    a[4] = a[38] = a[39] = anim(4, HERO, (24, 50), SKILL)
    for t in range(5):
        a[40 + t] = anim(10 + t, ENEMY_GRID, (24, 44), ENEMY_ACTIONS)
    a[45] = anim(30, BOSS_GRID, (48, 60), BOSS_ACTIONS)
    a[46] = anim(31, [(0, 0, 48, 16)], (44, 12), ONE)                      # spikes
    a[47] = anim(33, [(0, 0, 16, 16)], (14, 14), ONE)                      # darts
    a[48] = anim(35, [(0, 0, 32, 32)], (28, 30), ONE)                      # gun
    a[49] = anim(36, [(0, 32, 16, 16), (0, 0, 16, 48)], (14, 44), [[(0, 4)], [(1, 4)]])  # spears
    a[50] = anim(32, [(0, 0, 48, 16)], (48, 16), ONE)                      # broken bridge
    a[51] = anim(39, [(0, 0, 32, 48)], (28, 46), ONE)                      # door
    a[53] = anim(37, [(0, 0, 32, 48)], (28, 46), ONE)                      # stone tablet
    a[54] = anim(34, [(0, 0, 48, 16)], (48, 16), ONE)                      # platform
    a[55] = anim(38, [(0, 0, 32, 32)], (28, 30), ONE)                      # ball
    for n in range(7):
        a[60 + n] = anim(20 + n, [(0, 0, 32, 48)], (28, 46), ONE)         # NPCs
    blank = anim(0, [(0, 0, 1, 1)], (1, 1), ONE)
    return struct.pack('>H', len(a)) + b''.join(x or blank for x in a)

ENEMY, SPIKES, DARTS, GUN, SPEARS, BRIDGE, DOOR, NPC, TABLET, PLATFORM, BALL, EXIT = 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13
BOSS_KIND = 2
# What each stage holds, after the images that loadStageImages loads for it: enemy types, bosses,
# traps by kind.
MAP_ORDER = [101, 301, 302, 201, 202, 203, 401, 501, 502, 601, 303, 304, 305, 306, 1102, 1103, 1104, 1001, 1002,
             1003, 1004, 1005, 1006, 1007, 1008, 1101, 801, 802, 901, 902, 3]
HOLDS = {
    1: ([2], [], [SPIKES, DARTS]), 2: ([], [1], []), 3: ([3, 5], [], [SPIKES, DARTS, TABLET]),
    201: ([1, 4], [], [SPIKES, DARTS, PLATFORM]), 202: ([1, 4], [], [SPIKES, DARTS, SPEARS]),
    203: ([4], [], [SPIKES, DARTS, SPEARS, PLATFORM]), 301: ([1], [], [SPIKES, SPEARS, DARTS]),
    302: ([1], [], [SPIKES, DARTS, GUN]), 303: ([4, 5], [], [SPIKES, DARTS, GUN]), 304: ([4, 5], [], [SPIKES, DARTS]),
    305: ([4, 5], [], [SPIKES, DARTS, GUN]), 306: ([], [2], []), 401: ([1, 4], [], [SPIKES, DARTS]),
    501: ([4, 5], [], [SPIKES, DARTS, GUN, SPEARS]), 502: ([4, 5], [], [SPIKES, DARTS, GUN, SPEARS]),
    601: ([5, 3], [], [SPIKES, DARTS, GUN, SPEARS]), 701: ([3, 3, 3], [], [SPIKES, SPEARS, DARTS]),
    801: ([3, 5], [], [DARTS, SPIKES, GUN, BRIDGE, TABLET]), 802: ([3, 5], [], [DARTS, SPIKES, TABLET]),
    901: ([5], [], [SPIKES, DARTS, TABLET]), 902: ([3, 5], [], [BALL, SPIKES, DARTS, TABLET]),
    1001: ([5, 2], [], [BALL, BRIDGE, SPIKES, DARTS, GUN]), 1101: ([], [1], []),
    1102: ([2], [], [BRIDGE, SPIKES, DARTS, GUN]), 1103: ([2], [], [SPIKES, DARTS, GUN]), 1104: ([2], [3], []),
}
for s in (1002, 1003):
    HOLDS[s] = ([4, 2], [], [BRIDGE, SPIKES, DARTS, GUN])
HOLDS[1004] = ([5, 2], [], [BRIDGE, SPIKES, DARTS, GUN])
for s in (1005, 1006, 1007, 1008):
    HOLDS[s] = ([2], [], [BRIDGE, SPIKES, DARTS, GUN])

# The first map of each world-map group; a group's last map leads back to town.
GROUP_STARTS = (1, 6, 10, 14, 17, 26)
# Stages whose images hold no door: their way on is the map's right end. From stage 2 the story
# takes the hero on.
NO_DOOR = (2, 301, 302, 306, 401, 801, 1101, 1104)
FIVE = (801, 802, 901, 902, 3)

def stage(sid):
    if sid == 101:
        w, h = 24, 13
    elif sid in (2, 306, 1101, 1104):
        w, h = 14, 13
    else:
        w, h = 48, 13
    cells = [[0] * w for _ in range(h)]
    for x in range(w):
        cells[11][x] = cells[12][x] = 1
    things = []
    if sid == 101:
        # The town: six NPCs, the way out to the world map at its right end.
        for n, npc in enumerate((12, 13, 14, 15, 16, 17)):
            things.append((NPC, 4 + 3 * n, 11, npc))
        things.append((EXIT, w - 1, 11, -1))
    else:
        enemies, bosses, traps = HOLDS.get(sid, ([1], [], []))
        x = 8
        for i, kind in enumerate(traps):
            things.append((kind, x, 11 if kind != PLATFORM else 9, 3 if kind in (DARTS, BALL, PLATFORM) else 0))
            if kind == BRIDGE:
                for c in range(x - 1, x + 2):
                    cells[11][c] = cells[12][c] = 0
            x += 7
        for i, t in enumerate(enemies * 2):
            things.append((ENEMY, 12 + i * 8 % (w - 16), 11, t))
        for b in bosses:
            things.append((BOSS_KIND, w - 4, 11, b))
        if sid == 301:
            things.append((NPC, 5, 11, 18))  # the save keeper away from town
        if sid in FIVE and TABLET not in traps:
            things.append((TABLET, w - 6, 11, 0))
        if w > 20:
            for c in range(20, 24):
                cells[6][c] = 1
        # The way on: the next map of the world, back to town after the last one.
        nxt = {1: 2, 2: 3, 3: 101, 701: 101}.get(sid)
        if nxt is None:
            i = MAP_ORDER.index(sid)
            nxt = MAP_ORDER[i + 1] if i + 1 not in GROUP_STARTS and i + 1 < len(MAP_ORDER) else 101
        if sid not in NO_DOOR:
            things.append((DOOR, w - 2, 11, nxt))
        elif sid != 2:
            things.append((EXIT, w - 1, 11, nxt))
    flat = [w, h, 2, 11] + [c for row in cells for c in row] + [len(things)]
    for t in things:
        flat.extend(t)
    return flat

def world():
    write('a.bin', animations())
    for sid in sorted(set(MAP_ORDER + [1, 2, 3, 701])):
        write('stage%d.bin' % sid, ints(stage(sid)))

if __name__ == '__main__':
    main()
    world()
