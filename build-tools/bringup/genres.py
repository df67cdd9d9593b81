#!/usr/bin/env python3
"""Generates the resources that the Java code names and that no library defines:
layouts (with just the views the code looks up), ids, drawables/mipmaps (small solid PNGs),
colors, anims, styles, attrs/styleables, raw files, dimens/bools/arrays, and public.xml pins
for every raw number the code uses plus the given R$string/R ids.
Writes into /work/main/src/main/res/ files named gen_* (values) or the resource's own name."""
import os, re, sys, zlib, struct, collections, hashlib, json

ROOT = '/work/main'
SRC = ROOT + '/src/main/java'
RES = ROOT + '/src/main/res'
SKIP = {}

lib = collections.defaultdict(set)   # type -> names defined by libraries (R.txt of the last link)
import zipfile
for aar in open(ROOT + '/target/aar-main.txt').read().strip().split(':'):
    with zipfile.ZipFile(aar) as z:
        if 'R.txt' in z.namelist():
            for line in z.read('R.txt').decode().splitlines():
                f = line.split()
                if len(f) >= 3:
                    lib[f[1]].add(f[2])

# app-defined names already present in res (hand-written files)
def existing_names():
    have = collections.defaultdict(set)
    for dirpath, _, files in os.walk(RES):
        d = os.path.basename(dirpath)
        t = d.split('-')[0]
        for fn in files:
            p = os.path.join(dirpath, fn)
            if t == 'values':
                if fn.startswith('gen_') or fn == 'public.xml':
                    continue
                s = open(p, encoding='utf-8').read()
                for m in re.finditer(r'<(string|color|dimen|bool|integer|style|declare-styleable|array|string-array|integer-array|attr)\s+name="([^"]+)"', s):
                    tt = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(m.group(1), m.group(1))
                    have[tt].add(m.group(2).replace('.', '_'))
                for m in re.finditer(r'<item\s+[^>]*type="(\w+)"[^>]*name="([^"]+)"|<item\s+[^>]*name="([^"]+)"[^>]*type="(\w+)"', s):
                    if m.group(1):
                        have[m.group(1)].add(m.group(2))
                    else:
                        have[m.group(4)].add(m.group(3))
            else:
                if fn.startswith('gen_'):
                    continue
                have[t].add(fn.split('.')[0])
                if t == 'layout':
                    for m in re.finditer(r'@\+id/(\w+)', open(p, encoding='utf-8').read()):
                        have['id'].add(m.group(1))
    return have

GENLIST = '/work/main/target/genres-files.txt'
if os.path.exists(GENLIST):
    for p in open(GENLIST).read().split():
        # a file edited by hand loses the marker and stays
        if os.path.exists(p) and (p.endswith('.png') or '<!-- generated -->' in open(p, encoding='utf-8').read()):
            os.remove(p)
GENERATED = []
have = existing_names()

# ---- given R files: names <-> numbers
given = {}  # number -> (type, name)
for rel in ['com/draralor/phone/R$string.java', 'com/draralor/R.java', 'com/bumptech/glide/R$string.java']:
    s = open(os.path.join(ROOT, 'src/main/given-r', rel)).read()
    cur = 'string'
    for line in s.splitlines():
        m = re.search(r'class (\w+)\s*\{', line)
        if m and m.group(1) not in ('R',):
            cur = m.group(1) if m.group(1) != 'R$string' else 'string'
        for m in re.finditer(r'(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d{6,});', line):
            given[int(m.group(2), 0)] = (cur if cur in ('string', 'xml') else 'string', m.group(1))

TYPE_BY_BYTE = {0x01: 'anim', 0x03: 'array', 0x06: 'color', 0x08: 'drawable', 0x09: 'id', 0x0c: 'layout', 0x10: 'string', 0x11: 'style', 0x13: 'xml'}

def snake(s):
    s = re.sub(r'^m(?=[A-Z])', '', s)
    s = re.sub(r'([a-z0-9])([A-Z])', r'\1_\2', s)
    s = re.sub(r'([A-Z]+)([A-Z][a-z])', r'\1_\2', s)
    return re.sub(r'[^a-z0-9_]', '_', s.lower()).strip('_')

# ---- read sources
files = {}
for dirpath, _, fs in os.walk(SRC):
    for fn in fs:
        if fn.endswith('.java'):
            p = os.path.join(dirpath, fn)
            rel = os.path.relpath(p, SRC)
            if rel in SKIP:
                continue
            files[rel] = open(p, encoding='utf-8', errors='replace').read()

NUM = r'(?<![\w.])(21\d{8}|0x7f[0-9a-fA-F]{6})(?![\w])'
REF = re.compile(r'\bR\.(id|layout|drawable|color|string|anim|array|style|dimen|mipmap|raw|xml|bool|integer|attr)\.(\w+)|' + NUM)

# raw numbers -> invented names
raw_names = {}  # number -> name
raw_type = {}
used_names = collections.defaultdict(set)
for t in lib:
    used_names[t] |= lib[t]
for n, (t, name) in given.items():
    used_names[t].add(name)

def class_of(rel):
    return os.path.basename(rel)[:-5].replace('_ViewBinding', '').replace('$', '_')

def context_name(text, pos, number, rel, t):
    """Name for a raw number from what surrounds it."""
    line_start = text.rfind('\n', 0, pos) + 1
    line_end = text.find('\n', pos)
    line = text[line_start:line_end]
    if t == 'id':
        m = re.search(re.escape(text[pos:pos + len(str(number))]) + r'\s*,\s*"(?:field|method) \'(\w+)\'', text[pos:pos + 200])
        if m:
            return snake(m.group(1))
        m = re.search(r'(\w+)\s*=\s*(?:\([\w.]+\)\s*)?[\w.()]*findViewById\(\s*' + re.escape(str(number)), line)
        if not m:
            m = re.search(r'(\w+)\s*=\s*[\w.]*\.findRequiredView\w*\([^,]*,\s*' + re.escape(str(number)), line)
        if m and m.group(1) not in ('view', 'v'):
            return snake(m.group(1))
        m = re.search(r'case\s+' + re.escape(str(number)), line)
        return snake(class_of(rel)) + '_view'
    if t == 'layout':
        return snake(class_of(rel))
    if t == 'drawable':
        return snake(class_of(rel)) + '_image'
    if t == 'color':
        return snake(class_of(rel)) + '_color'
    if t == 'anim':
        return snake(class_of(rel)) + '_anim'
    if t == 'array':
        return snake(class_of(rel)) + '_array'
    if t == 'style':
        return snake(class_of(rel)) + '_style'
    return snake(class_of(rel)) + '_' + t

def uniq(t, base):
    name = base or t
    if name[0].isdigit():
        name = t + '_' + name
    k = 1
    cand = name
    while cand in used_names[t]:
        k += 1
        cand = f'{name}_{k}'
    used_names[t].add(cand)
    return cand

# pass 1: name the raw numbers
for rel, text in sorted(files.items()):
    for m in re.finditer(NUM, text):
        v = int(m.group(1), 0)
        if v >> 24 != 0x7f:
            continue
        if v in given:
            continue
        tb = (v >> 16) & 0xff
        t = TYPE_BY_BYTE.get(tb)
        if t is None:
            continue
        if v in raw_names:
            continue
        raw_type[v] = t
        raw_names[v] = uniq(t, context_name(text, m.start(1), m.group(1), rel, t))

def ref_of(m):
    if m.group(1):
        return m.group(1), m.group(2)
    v = int(m.group(3), 0)
    if v in given:
        return given[v]
    if v in raw_names:
        return raw_type[v], raw_names[v]
    return None, None

# pass 2: collect refs
refs = collections.defaultdict(set)  # type -> names
layout_ids = collections.defaultdict(dict)  # layout -> {id: viewtype}
id_types = {}
layout_of_class = {}
orphan_ids = set()

WIDGET_PKGS = ('android.widget.', 'android.view.', 'android.webkit.')

def imports(text):
    imp = {}
    pkg = re.search(r'^package\s+([\w.]+);', text, re.M)
    for m in re.finditer(r'^import\s+([\w.]+)\.(\w+);', text, re.M):
        imp[m.group(2)] = m.group(1) + '.' + m.group(2)
    return imp, (pkg.group(1) if pkg else '')

def resolve_type(tn, text, rel):
    if not tn or tn in ('View', 'Object'):
        return None
    tn = tn.split('<')[0]
    imp, pkg = imports(text)
    outer = tn.split('.')[0]
    if outer in imp:
        fq = imp[outer] + tn[len(outer):]
    elif '.' in tn and tn[0].islower():
        fq = tn
    elif os.path.exists(os.path.join(SRC, pkg.replace('.', '/'), outer + '.java')):
        fq = pkg + '.' + tn
    else:
        fq = tn  # framework simple name (TextView, ImageView, ...)
    if fq.startswith(WIDGET_PKGS):
        return fq.split('.')[-1] if fq.count('.') == 2 else fq
    parts = fq.split('.')
    # inner class: Outer.Inner -> Outer$Inner
    for i in range(len(parts) - 1):
        if parts[i][:1].isupper() and i + 1 < len(parts):
            return '.'.join(parts[:i + 1]) + '$' + '$'.join(parts[i + 1:])
    return fq

def field_types(text):
    ft = {}
    for m in re.finditer(r'(?:^|[;{}\s])(?:(?:private|public|protected|static|final)\s+)*([A-Z][\w.]*(?:<[^>]*>)?)\s+(\w+)\s*(?:[;=,)])', text):
        ft.setdefault(m.group(2), m.group(1))
    return ft

def infer_type(text, pos, end, fts):
    seg_after = text[end:end + 160]
    seg_before = text[max(0, pos - 160):pos]
    m = re.match(r'\s*,\s*"[^"]*"\s*,\s*([\w.]+)\.class', seg_after)
    if m:
        return m.group(1)
    m = re.match(r'\s*\)\s*(?:\n\s*)?(?:(?:public|private|protected|final)\s+)*([A-Z][\w.]*)\s+\w+\s*;', seg_after)
    if m and re.search(r'@BindView\(\s*$', seg_before):
        return m.group(1)
    m = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*[\w.()\s]*findViewById\(\s*$', seg_before)
    if m:
        return m.group(1)
    m = re.search(r'([A-Z][\w.]*)(?:<[^>]*>)?\s+\w+\s*=\s*[\w.()\s]*findViewById\(\s*$', seg_before)
    if m:
        return m.group(1)
    m = re.search(r'(?:this\.|target\.)?(\w+)\s*=\s*[\w.()\s]*findViewById\(\s*$', seg_before)
    if m and m.group(1) in fts:
        return fts[m.group(1)]
    return None

CONTENT = re.compile(r'(provideContentViewId|setContentView|getLayoutId|getContentViewId|layoutId|onCreateView)')

for rel, text in sorted(files.items()):
    fts = field_types(text)
    events = []
    for m in REF.finditer(text):
        t, name = ref_of(m)
        if not t:
            continue
        refs[t].add(name)
        events.append((m.start(), m.end(), t, name))
    lay = [e for e in events if e[2] == 'layout']
    base = rel.replace('_ViewBinding.java', '.java')
    if rel.endswith('_ViewBinding.java') or not lay:
        # the bound class's content layout
        owner_text = files.get(base, '')
        olay = [m for m in REF.finditer(owner_text)]
        olays = [ref_of(m)[1] for m in olay if ref_of(m)[0] == 'layout']
        content = olays[0] if olays else None
    else:
        content = None
    for (s, e, t, name) in events:
        if t != 'id':
            continue
        ty = infer_type(text, s, e, fts)
        if ty:
            ty = resolve_type(ty, text if not rel.endswith('_ViewBinding.java') else text, rel)
        if ty:
            id_types.setdefault(name, ty)
        target = None
        if lay and not rel.endswith('_ViewBinding.java'):
            prev = [l for l in lay if l[0] < s]
            target = (prev[-1] if prev else lay[0])[3]
        else:
            target = content
        if target:
            if ty and not layout_ids[target].get(name):
                layout_ids[target][name] = ty
            else:
                layout_ids[target].setdefault(name, None)
        else:
            orphan_ids.add(name)

refs['layout'] |= set(layout_ids)

def need(t, name):
    return name not in lib[t] and name not in have[t]

# ---------- writers
def w(path, text):
    GENERATED.append(path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w', encoding='utf-8').write(text)

SCROLLY = ('RecyclerView', 'ListView', 'GridView', 'ViewPager', 'ViewFlipper', 'WebView', 'ViewPager2', 'ScrollView', 'SmartRefreshLayout', 'FrameLayout', 'NestedScrollView', 'ExpandableListView')

def xml_attr_text(idname, ty):
    base = re.sub(r'^(btn|bt|tv|txt|button)_', '', idname)
    for cand in (idname, base, 'public_' + base, 'string_' + base, base + '_text', 'text_' + base):
        if cand in refs['string'] or cand in lib['string']:
            return '@string/' + cand
    if re.search(r'_view(_\d+)?$', idname):
        return '确定'
    words = [WORDS[w] for w in re.split(r'_|(?<=[a-z])(?=[A-Z])', idname) if w.lower() in WORDS for w in [w.lower()]]
    return ''.join(dict.fromkeys(words)) or '确定'

WORDS = {'confirm': '确定', 'ok': '确定', 'ensure': '确定', 'sure': '确定', 'cancel': '取消', 'save': '保存',
         'back': '返回', 'return': '返回', 'next': '下一步', 'start': '开始', 'stop': '停止', 'login': '登录',
         'register': '注册', 'submit': '提交', 'delete': '删除', 'del': '删除', 'add': '添加', 'edit': '编辑',
         'search': '搜索', 'scan': '扫描', 'bind': '绑定', 'unbind': '解绑', 'sync': '同步', 'update': '更新',
         'upload': '上传', 'retry': '重试', 'close': '关闭', 'measure': '测量', 'share': '分享', 'setting': '设置',
         'set': '设置', 'send': '发送', 'code': '验证码', 'connect': '连接', 'disconnect': '断开', 'test': '测试',
         'print': '打印', 'export': '导出', 'clear': '清除', 'reset': '重置', 'refresh': '刷新', 'more': '更多',
         'skip': '跳过', 'agree': '同意', 'finish': '完成', 'done': '完成', 'open': '打开', 'write': '写入',
         'read': '读取', 'calibrate': '校准', 'calibration': '校准', 'select': '选择', 'choose': '选择',
         'forget': '忘记密码', 'password': '密码', 'photo': '拍照', 'album': '相册', 'active': '激活',
         'activate': '激活', 'help': '帮助', 'detail': '详情', 'history': '历史', 'report': '报告',
         'exit': '退出', 'logout': '退出登录', 'copy': '复制', 'check': '检查', 'upgrade': '升级',
         'wechat': '微信', 'qq': 'QQ', 'phone': '手机', 'email': '邮箱', 'device': '设备', 'data': '数据',
         'time': '时间', 'date': '日期', 'sn': 'SN', 'log': '日志', 'record': '记录', 'list': '列表'}

NAME_TYPES = [(r'(^|_)(tv|txt|text|title|label)(_|$)|_tv$|Tv$', 'TextView'), (r'(^|_)(btn|bt|button)(_|$)', 'Button'),
              (r'(^|_)(iv|img|image|icon)(_|$)', 'ImageView'), (r'(^|_)(et|edit|input)(_|$)', 'EditText'),
              (r'(^|_)(ll|layout|lyt)(_|$)', 'LinearLayout'), (r'(^|_)(rl)(_|$)', 'RelativeLayout'),
              (r'(^|_)(fl)(_|$)', 'FrameLayout'), (r'(^|_)(cb|checkbox)(_|$)', 'CheckBox'),
              (r'(^|_)(rv|recycler|recyclerview)(_|$)', 'androidx.recyclerview.widget.RecyclerView'),
              (r'(^|_)(lv|list|listview)(_|$)', 'ListView'), (r'(^|_)(sw|switch)(_|$)', 'Switch'),
              (r'(^|_)(pb|progress)(_|$)', 'ProgressBar'), (r'(^|_)(sv|scroll)(_|$)', 'ScrollView'),
              (r'(^|_)(vp|viewpager|pager)(_|$)', 'androidx.viewpager.widget.ViewPager'), (r'(^|_)(wv|webview|web)(_|$)', 'WebView')]
clickable = set()
for rel, text in files.items():
    for m in re.finditer(r'(?:@OnClick\(\{?|case\s+)([^)}:]*)', text):
        for r2 in REF.finditer(m.group(1)):
            t, name = ref_of(r2)
            if t == 'id':
                clickable.add(name)
    for r2 in re.finditer(r'findViewById\(\s*(R\.id\.\w+|\d{10})\s*\)\s*\.setOnClickListener|"method \'\w+\'', text):
        pass
    for m in re.finditer(r'(?:Utils\.\w+|findViewById)\(\s*(?:\w+\s*,\s*)?(R\.id\.\w+|\d{10})\s*,\s*"[^"]*method', text):
        r2 = REF.search(m.group(1))
        if r2:
            t, name = ref_of(r2)
            if t == 'id':
                clickable.add(name)

def name_type(iname):
    for pat, ty in NAME_TYPES:
        if re.search(pat, iname):
            return ty
    return 'TextView' if iname in clickable else 'View'

layout_count = 0
for lname in sorted(refs['layout']):
    if not need('layout', lname):
        continue
    ids = layout_ids.get(lname, {})
    body = []
    for iname in sorted(ids):
        ty = ids.get(iname) or id_types.get(iname)
        if not ty or not re.match(r'^[A-Za-z_][\w.$]*[A-Za-z0-9_]$', ty) or ty.split('.')[-1][:1].islower():
            ty = name_type(iname)
        short = ty.split('.')[-1].split('$')[-1]
        if short in SCROLLY or short.endswith('RecyclerView') or short.endswith('ViewPager'):
            size = 'android:layout_width="match_parent"\n        android:layout_height="0dp"\n        android:layout_weight="1"'
        elif ty == 'View':
            size = 'android:layout_width="match_parent"\n        android:layout_height="1dp"'
        else:
            size = 'android:layout_width="match_parent"\n        android:layout_height="wrap_content"'
        extra = ''
        if short in ('Button', 'AppCompatButton', 'MaterialButton') or (short == 'TextView' and iname in clickable):
            extra = f'\n        android:text="{xml_attr_text(iname, ty)}"'
        body.append(f'    <{ty}\n        android:id="@+id/{iname}"\n        {size}{extra} />')
    w(f'{RES}/layout/{lname}.xml', '<?xml version="1.0" encoding="utf-8"?>\n<!-- generated -->\n'
      '<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"\n'
      '    android:layout_width="match_parent"\n    android:layout_height="match_parent"\n'
      '    android:orientation="vertical">\n' + ('\n'.join(body) + '\n' if body else '') + '</LinearLayout>\n')
    layout_count += 1

all_layout_ids = set()
for l in layout_ids.values():
    all_layout_ids |= set(l)
ids_needed = sorted(n for n in (refs['id'] | orphan_ids) if need('id', n) and n not in all_layout_ids)

def color_for(name, salt=''):
    n = name.lower()
    table = [('transparent', '#00000000'), ('white', '#FFFFFFFF'), ('black', '#FF000000'), ('red', '#FFE53935'),
             ('green', '#FF43A047'), ('blue', '#FF1E88E5'), ('yellow', '#FFFDD835'), ('orange', '#FFFB8C00'),
             ('gray', '#FF9E9E9E'), ('grey', '#FF9E9E9E'), ('purple', '#FF8E24AA'), ('pink', '#FFD81B60'),
             ('cyan', '#FF00ACC1'), ('text', '#FF333333'), ('line', '#FFE0E0E0'), ('divider', '#FFE0E0E0'),
             ('background', '#FFF5F5F5'), ('bg', '#FFF5F5F5'), ('main', '#FF1E88E5'), ('theme', '#FF1E88E5')]
    for k, v in table:
        if k in n:
            return v
    m = re.search(r'(?:^|_)c?_?([0-9a-f]{6})(?:$|_)', n)
    if m:
        return '#FF' + m.group(1).upper()
    h = hashlib.md5((name + salt).encode()).hexdigest()
    return '#FF' + h[:6].upper()

def png(path, w_, h_, argb):
    a = int(argb[1:3], 16); r = int(argb[3:5], 16); g = int(argb[5:7], 16); b = int(argb[7:9], 16)
    row = b'\x00' + bytes([r, g, b, a]) * w_
    raw = row * h_
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w_, h_, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    GENERATED.append(path)
    open(path, 'wb').write(data)

dcount = 0
for t, folder in (('drawable', 'drawable'), ('mipmap', 'mipmap')):
    for name in sorted(refs[t]):
        if not need(t, name):
            continue
        png(f'{RES}/{folder}/{name}.png', 24, 24, color_for(name))
        dcount += 1

colors = [n for n in sorted(refs['color']) if need('color', n)]
anims = {
    'in_from_left': '<translate android:fromXDelta="-100%p" android:toXDelta="0" android:duration="300" />',
    'in_from_right': '<translate android:fromXDelta="100%p" android:toXDelta="0" android:duration="300" />',
    'out_from_left': '<translate android:fromXDelta="0" android:toXDelta="-100%p" android:duration="300" />',
    'out_from_right': '<translate android:fromXDelta="0" android:toXDelta="100%p" android:duration="300" />',
    'slide_in_from_left': '<translate android:fromXDelta="-100%p" android:toXDelta="0" android:duration="300" />',
    'slide_in_from_right': '<translate android:fromXDelta="100%p" android:toXDelta="0" android:duration="300" />',
    'slide_out_to_left': '<translate android:fromXDelta="0" android:toXDelta="-100%p" android:duration="300" />',
    'slide_out_to_right': '<translate android:fromXDelta="0" android:toXDelta="100%p" android:duration="300" />',
    'left_exit': '<translate android:fromXDelta="0" android:toXDelta="-100%p" android:duration="300" />',
    'fade_in': '<alpha android:fromAlpha="0" android:toAlpha="1" android:duration="300" />',
    'fade_out': '<alpha android:fromAlpha="1" android:toAlpha="0" android:duration="300" />',
}
ROT = '<rotate android:fromDegrees="0" android:toDegrees="360" android:pivotX="50%" android:pivotY="50%" android:duration="1000" android:repeatCount="-1" />'
for name in sorted(refs['anim']):
    if not need('anim', name):
        continue
    body = anims.get(name, ROT if ('rotate' in name or 'loading' in name) else '<alpha android:fromAlpha="0" android:toAlpha="1" android:duration="300" />')
    w(f'{RES}/anim/{name}.xml', '<?xml version="1.0" encoding="utf-8"?>\n<!-- generated -->\n<set xmlns:android="http://schemas.android.com/apk/res/android">\n    ' + body + '\n</set>\n')

for name in sorted(refs['raw']):
    if not need('raw', name):
        continue
    pass

# styles
def style_parent(n):
    l = n.lower()
    if 'anim' in l:
        return None
    if 'transparent' in l or 'trans' in l:
        return 'Theme.AppCompat.Dialog'
    return 'Theme.AppCompat.Light.Dialog'

vals = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- generated -->', '<!-- Generated from the names the code uses; plain values. -->', '<resources>']
for n in colors:
    vals.append(f'    <color name="{n}">{color_for(n)}</color>')
for n in ids_needed:
    vals.append(f'    <item type="id" name="{n}" />')
for n in sorted(refs['style']):
    if not need('style', n) or '_' in n and n.replace('_', '.') != n and False:
        continue
    xn = n
    p = style_parent(n)
    if p is None:
        vals.append(f'    <style name="{xn}">\n        <item name="android:windowEnterAnimation">@anim/fade_in</item>\n        <item name="android:windowExitAnimation">@anim/fade_out</item>\n    </style>')
    else:
        vals.append(f'    <style name="{xn}" parent="{p}">\n        <item name="android:windowNoTitle">true</item>\n    </style>')
for n in sorted(refs['dimen']):
    if need('dimen', n):
        vals.append(f'    <dimen name="{n}">56dp</dimen>')
for n in sorted(refs['bool']):
    if need('bool', n):
        vals.append(f'    <bool name="{n}">false</bool>')
vals.append('</resources>')
w(f'{RES}/values/gen_values.xml', '\n'.join(vals) + '\n')

# styleables: named entries plus enough entries for the highest index the code reads
styleables = collections.defaultdict(set)
maxidx = collections.defaultdict(lambda: -1)
for rel, text in files.items():
    for m in re.finditer(r'\bR\.styleable\.(\w+)', text):
        n = m.group(1)
        base = None
        for cand in sorted(set(re.findall(r'R\.styleable\.([A-Za-z0-9]+)\b(?!_)', text)), key=len, reverse=True):
            if n.startswith(cand + '_'):
                base = cand
                break
        if base:
            styleables[base].add(n[len(base) + 1:])
        else:
            styleables.setdefault(n, set())
    for m in re.finditer(r'obtainStyledAttributes\([^;]*?R\.styleable\.(\w+)\)', text):
        n = m.group(1)
        tail = text[m.end():m.end() + 4000]
        for k in re.findall(r'\.get\w+\(\s*(\d+)\s*[,)]', tail):
            maxidx[n] = max(maxidx[n], int(k))
lib_attrs = lib['attr']
attr_defs = []
decl = []
FMT = 'reference|string|color|dimension|boolean|integer|float|fraction'
for sname in sorted(styleables):
    if sname in lib['styleable'] or sname in have['styleable']:
        continue
    names = sorted(styleables[sname])
    k = 0
    while len(names) < maxidx[sname] + 1:
        names.append(f'{snake(sname)}_{k}')
        k += 1
    decl.append(f'    <declare-styleable name="{sname}">')
    for a in names:
        if a in lib_attrs:
            decl.append(f'        <attr name="{a}" />')
        else:
            if a not in attr_defs:
                attr_defs.append(a)
            decl.append(f'        <attr name="{a}" />')
    decl.append('    </declare-styleable>')
w(f'{RES}/values/gen_attrs.xml', '<?xml version="1.0" encoding="utf-8"?>\n<!-- generated -->\n<resources>\n' +
  ''.join(f'    <attr name="{a}" format="{FMT}" />\n' for a in attr_defs) + '\n'.join(decl) + '\n</resources>\n')

# public.xml: given ids + raw numbers
pub = ['<?xml version="1.0" encoding="utf-8"?>',
       '<!-- Pins the ids that compiled code uses as numbers: the given R files and every raw',
       '     resource number in the code keep their values. -->', '<resources>']
for v, (t, name) in sorted(given.items()):
    pub.append(f'    <public type="{t}" name="{name}" id="0x{v:08x}" />')
for v, name in sorted(raw_names.items()):
    pub.append(f'    <public type="{raw_type[v]}" name="{name}" id="0x{v:08x}" />')
pub.append('</resources>')
w(f'{RES}/values/public.xml', '\n'.join(pub) + '\n')

open(GENLIST, 'w').write('\n'.join(p for p in GENERATED if not p.endswith(('public.xml',))))
json.dump({'raw_names': {hex(k): [raw_type[k], v] for k, v in raw_names.items()}, 'orphan_ids': sorted(orphan_ids)},
          open('/work/main/target/genres.json', 'w'), indent=0)
print(f'layouts {layout_count}, ids-only {len(ids_needed)}, images {dcount}, colors {len(colors)}, raw numbers {len(raw_names)}, given {len(given)}')
