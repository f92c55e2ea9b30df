"""Counts the javac errors of each part of ../shared/PLAN.md (the temporary branch of .ci/run)."""
import re
import sys

PARTS = [  # longest prefix wins
    ("A", "com.synoria= com.synoria.utils com.synoria.receivers com.synoria.services com.synoria.runnable "
          "com.synoria.update com.synoria.billing com.synoria.aplipay com.synoria.callback io.card com.alipay "
          "com.android.vending android.test com.amazonaws"),
    ("B", "com.common com.dorlanor com.synoria.db com.synoria.jnibean com.synoria.bean com.synoria.worldlist "
          "galrator com.youdao com.example com.lidroid com.zhy com.lzy"),
    ("C", "com.synoria.map= com.synoria.map.logics com.synoria.map.bean"),
    ("D", "com.synoria.map.adapters com.synoria.map.fragments"),
    ("E", "com.synoria.views com.pulltorefresh com.github.jdsjlzx com.facebook.fresco.helper com.mining kankan"),
    ("F", "com.synoria.chat com.synoria.buz.chat org.jivesoftware"),
    ("G", "com.synoria.buz.login com.synoria.buz.utils com.synoria.buz.wxapi com.synoria.taxi "
          "com.synoria.tripsharing com.tencent com.baidu"),
]


def part_of(package):
    best, length = "?", -1
    for name, prefixes in PARTS:
        for prefix in prefixes.split():
            exact = prefix.endswith("=")
            prefix = prefix.rstrip("=")
            if (package == prefix or (not exact and package.startswith(prefix + "."))) and len(prefix) > length:
                best, length = name, len(prefix)
    return best


counts = {name: 0 for name, _ in PARTS}
counts["?"] = 0
for line in open(sys.argv[1], encoding="utf-8", errors="replace"):
    m = re.match(r"(\S+?)/([^/]+)\.java:\d+: error:", line)
    if not m:
        continue
    path = re.sub(r"^.*?(src/main/java|stubs/java|stubs/shadows|generated-sources/r)/", "", m.group(1))
    counts[part_of(path.replace("/", "."))] += 1
for name, count in counts.items():
    if name != "?" or count:
        print("part %s: %d errors" % (name, count))
print("total: %d errors" % sum(counts.values()))
