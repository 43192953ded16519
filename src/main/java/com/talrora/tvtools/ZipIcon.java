/*
 * Pulls an app icon out of an APK as raw PNG or WebP bytes, reading the ZIP only through ranged
 * reads. extractIcon tries three routes in turn. First it takes the icon resource id from the
 * binary AndroidManifest.xml, maps it through resources.arsc to a res/ path, and reads that entry
 * (or a same-named PNG/WebP when the path is XML). Next it tries the image with the best filename
 * score. Last it takes the first near-square image among the largest entries. Each entry lookup
 * re-parses the central directory through listEntries, and each entry body is read and inflated by
 * readEntry.
 */
package com.talrora.tvtools;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.Inflater;

public final class ZipIcon {

    /**
     * Returns archive bytes starting at an absolute offset; every read in the class goes through
     * it. Callers check the returned length where it matters, for example head.length < 30, so a
     * short array is tolerated.
     */
    public interface RangeReader {
        byte[] read(long offset, int length) throws Exception;
    }

    /**
     * One central-directory record. compSize and method come from the central directory,
     * localOffset points at the local header, and nameScore is -1 for anything that is not a
     * candidate icon image.
     */
    public static final class Entry {
        public String name;
        public long compSize;
        public long localOffset;
        public int method;
        public int nameScore;
    }

    // ----- 入口 -----

    /** 提取 APK 图标（原始 PNG/WebP 字节），失败返回 null。 */
    public static byte[] extractIcon(RangeReader reader, long length) throws Exception {
        // 首选：解析 resources.arsc 直接定位图标
        try {
            // Any exception in this first route is swallowed so the name-based routes still run.
            String resolved = resolveIconPath(reader, length);
            if (resolved != null) {
                byte[] byId = readByName(reader, resolved, length);
                if (isImage(byId)) return byId;
                // An XML icon path cannot be returned as image bytes, so a bitmap whose name
                // shares its base is looked for instead.
                if (resolved.endsWith(".xml")) {
                    byte[] png = readSiblingPng(reader, resolved, length);
                    if (png != null) return png;
                }
            }
        } catch (Exception ignored) {}

        // Holds only scored image candidates, largest compressed size first; both later routes
        // depend on this order.
        List<Entry> entries = listImages(reader, length);

        // 次选：命名启发（*ic_launcher*）
        Entry best = null;
        for (Entry e : entries) {
            // Score 0 is excluded, and the strict comparison makes the larger entry win a tie.
            if (e.nameScore > 0 && (best == null || e.nameScore > best.nameScore)) best = e;
        }
        if (best != null) {
            byte[] data = readEntry(reader, best);
            if (isImage(data)) return data;
        }

        // 回退：在前 24 张图中挑接近正方形的图，优先边长 ≥96
        int scanned = 0;
        Entry fallback = null;
        Entry small = null;
        for (Entry e : entries) {
            // Only the 24 largest images are probed, since each dims call does a ranged read and a
            // partial inflate.
            if (scanned++ >= 24) break;
            int[] d = dims(reader, e);
            if (d == null) continue;
            int w = d[0], h = d[1];
            if (w < 48 || w > 512) continue;
            // Near-square test. For w=100, h=96 the tolerance is max(2, 100/12)=8, and |100-96|=4
            // passes; for w=48 the tolerance is max(2, 4)=4.
            if (Math.abs(w - h) <= Math.max(2, w / 12)) {
                // Because of the size order, the first square image of at least 96 pixels ends the
                // scan. small keeps only the first square one under 96.
                if (w >= 96) { fallback = e; break; }
                if (small == null) small = e;
            }
        }
        if (fallback == null) fallback = small;
        if (fallback == null) return null;
        byte[] data = readEntry(reader, fallback);
        return isImage(data) ? data : null;
    }

    // ----- resources.arsc 解析（图标路径，最小子集） -----

    /** 定位 AndroidManifest → 取图标资源 id → 解析 arsc 得 res/ 下图标路径。 */
    private static String resolveIconPath(RangeReader reader, long length) throws Exception {
        Entry manifest = findByName(reader, length, "AndroidManifest.xml");
        if (manifest == null) return null;
        byte[] mn = readEntry(reader, manifest);
        int iconId = manifestIconId(mn);
        if (iconId == 0) return null;
        Entry arsc = findByName(reader, length, "resources.arsc");
        // resources.arsc is read whole, so it is skipped above 2 MiB compressed.
        if (arsc == null || arsc.compSize > 2 * 1024 * 1024) return null;
        byte[] arscData = readEntry(reader, arsc);
        return arscLookup(arscData, iconId);
    }

    /** 从二进制 AndroidManifest.xml 取图标资源 id：优先取带 targetActivity 属性的元素的 icon，否则取第一个 icon。 */
    static int manifestIconId(byte[] axml) {
        // Any failure here yields 0, which resolveIconPath treats as "no icon id".
        if (axml == null || axml.length < 40) return 0;
        try {
            // The string pool is expected right after the 8-byte file header.
            List<String> strs = stringPool(axml, 8);
            if (strs == null) return 0;
            // Attribute names are compared by string-pool index, not by text, so a name missing
            // from the pool disables its match.
            int iconAttr = strs.indexOf("icon");
            if (iconAttr < 0) return 0;
            int targetAttr = strs.indexOf("targetActivity");

            int anyIconId = -1;
            int launcherIconId = -1;
            int off = 8;
            // Walks top-level chunks in sequence. Requiring chunkSize >= headerSize >= 8
            // guarantees that each step advances off.
            while (off + 8 <= axml.length) {
                int type = ru16(axml, off);
                int headerSize = ru16(axml, off + 2);
                long chunkSize = ru32(axml, off + 4);
                if (headerSize < 8 || chunkSize < headerSize) break;
                // Only chunks of type 0x0102 with at least 20 bytes past their header are read.
                // Attribute layout fields are relative to ns, the end of the chunk header.
                if (type == 0x0102 && off + headerSize + 20 <= axml.length) {
                    int ns = off + headerSize;
                    int attrStart = ru16(axml, ns + 8);
                    int attrSize = ru16(axml, ns + 10);
                    int attrCount = ru16(axml, ns + 12);
                    // attrCount is capped at 255 and attrSize must be at least 20, so each
                    // attribute read of name (+4) and value (+16) stays in its slot.
                    if (attrSize >= 20 && attrCount > 0 && attrCount < 256) {
                        int base = ns + attrStart;
                        int iconVal = -1;
                        boolean launcher = false;
                        for (int i = 0; i < attrCount; i++) {
                            int p = base + i * attrSize;
                            if (p + 20 > axml.length) break;
                            int nameIdx = (int) ru32(axml, p + 4);
                            int rawVal = (int) ru32(axml, p + 16);
                            if (nameIdx == iconAttr) iconVal = rawVal;
                            else if (targetAttr >= 0 && nameIdx == targetAttr) launcher = true;
                        }
                        // The first element with an icon sets anyIconId; a later element carrying
                        // targetActivity overwrites launcherIconId, so the last such element wins.
                        if (iconVal > 0) {
                            if (anyIconId < 0) anyIconId = iconVal;
                            if (launcher) launcherIconId = iconVal;
                        }
                    }
                }
                off += (int) chunkSize;
            }
            // A targetActivity element's icon beats the first icon seen; 0 means none was found.
            return launcherIconId > 0 ? launcherIconId : Math.max(anyIconId, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 解析 resources.arsc：在目标资源 id 的各配置中选最高密度的 res/ 路径。 */
    static String arscLookup(byte[] a, int id) {
        if (a == null || a.length < 16) return null;
        try {
            // The package count at offset 8 must be 1 to 16, and the global string pool follows
            // the 12-byte table header.
            int packageCount = (int) ru32(a, 8);
            if (packageCount <= 0 || packageCount > 16) return null;
            int off = 12;
            List<String> global = stringPool(a, off);
            if (global == null) return null;

            // The id is split into package, type and entry parts: 0x7f0d0001 gives package 0x7f,
            // type 0x0d, entry 1.
            int reqPkg = (id >>> 24) & 0xff;
            int reqType = (id >>> 16) & 0xff;
            int reqEntry = id & 0xffff;

            String best = null;
            int bestDensity = -1;

            // The walk starts at the global pool chunk itself, which is skipped by its own size.
            int pos = off;
            while (pos + 8 <= a.length) {
                int type = ru16(a, pos);
                int hdr = ru16(a, pos + 2);
                long size = ru32(a, pos + 4);
                if (hdr < 8 || size < hdr) break;
                if (type == 0x0200) {
                    int pkgId = (int) ru32(a, pos + 8);
                    if (pkgId == reqPkg) {
                        int sp = pos + hdr;
                        long pkgEnd = pos + size;
                        // The inner walk stays within the package chunk and uses the same header
                        // checks to guarantee progress.
                        while (sp + 8 <= pkgEnd && sp < a.length) {
                            int t = ru16(a, sp);
                            int th = ru16(a, sp + 2);
                            long ts = ru32(a, sp + 4);
                            if (th < 8 || ts < th) break;
                            if (t == 0x0201) {
                                int typeId = a[sp + 8] & 0xff;
                                int entryCount = (int) ru32(a, sp + 12);
                                long entriesStart = ru32(a, sp + 16);
                                // The entry index must be below entryCount, and the offset table
                                // must fit in the buffer, before the slot for reqEntry is read.
                                if (typeId == reqType && reqEntry < entryCount && sp + th + entryCount * 4L <= a.length && sp + entriesStart < a.length) {
                                    long off32 = ru32(a, sp + th + reqEntry * 4);
                                    // An all-ones offset means this configuration has no value for
                                    // the entry.
                                    if (off32 != 0xFFFFFFFFL) {
                                        int ep = (int) (sp + entriesStart + off32);
                                        if (ep + 8 <= a.length) {
                                            int eflags = ru16(a, ep + 2);
                                            // Entries with the lowest flag bit set are skipped, so
                                            // only single-value entries are read.
                                            if ((eflags & 0x0001) == 0 && ep + 8 <= a.length) {
                                                // The value starts after the entry header, whose
                                                // size is the entry's first 16-bit field.
                                                int vp = ep + ru16(a, ep);
                                                if (vp + 8 <= a.length) {
                                                    int dtype = a[vp + 3] & 0xff;
                                                    // Only data type 3 is used; its data is read as an
                                                    // index into the global string pool.
                                                    if (dtype == 0x03) {
                                                        int sidx = (int) ru32(a, vp + 4);
                                                        if (sidx >= 0 && sidx < global.size()) {
                                                            String path = global.get(sidx);
                                                            if (path != null && path.startsWith("res/")) {
                                                                // The density is read from offset 34 of the type
                                                                // chunk. A raw 0xFFFE is counted as 0, so any
                                                                // positive density outranks it.
                                                                int density = ru16(a, sp + 34);
                                                                if (density == 0xFFFE) density = 0;
                                                                // On equal density the first path found is kept.
                                                                if (best == null || density > bestDensity) {
                                                                    best = path;
                                                                    bestDensity = density;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            sp += (int) ts;
                        }
                    }
                }
                pos += (int) size;
            }
            return best;
        } catch (Exception e) {
            return null;
        }
    }

    /** 解析一个 string pool chunk，返回字符串列表（按 index）。 */
    static List<String> stringPool(byte[] a, int off) {
        try {
            // A pool needs its 28-byte header; any other chunk type, or any exception, returns
            // null.
            if (off + 28 > a.length) return null;
            int type = ru16(a, off);
            if (type != 0x0001) return null;
            int count = (int) ru32(a, off + 8);
            int flags = (int) ru32(a, off + 16);
            int stringsStart = (int) ru32(a, off + 20);
            // Counts above 65535 are rejected so a corrupt header cannot allocate a huge list.
            if (count < 0 || count > 65535) return null;
            boolean utf8 = (flags & 0x100) != 0;
            List<String> out = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                if (off + 28 + i * 4 + 4 > a.length) return null;
                int soff = (int) ru32(a, off + 28 + i * 4);
                int sp = off + stringsStart + soff;
                // Out-of-range offsets still add an empty string, so list positions stay equal to
                // pool indices for indexOf and arscLookup.
                if (sp >= a.length) { out.add(""); continue; }
                out.add(utf8 ? readUtf8(a, sp) : readUtf16(a, sp));
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Skips the two length prefixes, then copies bytes up to a zero byte or the end, widening each
     * byte to a char.
     */
    private static String readUtf8(byte[] a, int p) {
        // 跳过双长度（charLen 然后 byteLen）
        p = skipLen(a, p); if (p < 0) return "";
        p = skipLen(a, p); if (p < 0) return "";
        StringBuilder sb = new StringBuilder();
        while (p < a.length) {
            int c = a[p] & 0xff;
            if (c == 0) break;
            sb.append((char) c);
            p += 1;
        }
        return sb.toString();
    }

    /**
     * Skips one length prefix of one byte, or two bytes when the first has its high bit set.
     * Returns -1 if that runs past the array.
     */
    private static int skipLen(byte[] a, int p) {
        if (p >= a.length) return -1;
        if ((a[p] & 0x80) != 0) {
            p += 1;
            if (p >= a.length) return -1;
        }
        return p + 1;
    }

    /**
     * The length is in 16-bit units. When its high bit is set, the next unit extends it: 0x8001
     * followed by 0x0000 gives 1<<16 = 65536 units. A length that does not fit returns "".
     */
    private static String readUtf16(byte[] a, int p) {
        int len = ru16(a, p); p += 2;
        if ((len & 0x8000) != 0) {
            len = (len & 0x7fff) << 16 | ru16(a, p);
            p += 2;
        }
        if (len < 0 || p + len * 2L > a.length) return "";
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) sb.append((char) ru16(a, p + i * 2));
        return sb.toString();
    }

    // ----- 中央目录与条目 -----

    private static List<Entry> listImages(RangeReader reader, long length) throws Exception {
        List<Entry> all = listEntries(reader, length);
        List<Entry> out = new ArrayList<>();
        for (Entry e : all) {
            if (e.nameScore >= 0) out.add(e);
        }
        // Sorting by compressed size, largest first, is the order that extractIcon's tie-breaking
        // and 24-entry scan rely on.
        out.sort((a, b) -> Long.compare(b.compSize, a.compSize));
        return out;
    }

    private static List<Entry> listEntries(RangeReader reader, long length) throws Exception {
        List<Entry> entries = new ArrayList<>();
        // The end-of-central-directory record sits near the end of the file, so only the last 192
        // KiB (or the whole file if smaller) is fetched.
        int tail = (int) Math.min(192 * 1024, length);
        byte[] tailBuf = reader.read(length - tail, tail);
        if (tailBuf.length < 22) return entries;

        int eocd = -1;
        // Scans backward from the last position where a 22-byte record fits, looking for the ZIP
        // end-of-central-directory signature.
        for (int i = tailBuf.length - 22; i >= 0; i--) {
            if (ru32(tailBuf, i) == 0x06054b50L) { eocd = i; break; }
        }
        if (eocd < 0) return entries;
        long cdSize = ru32(tailBuf, eocd + 12);
        long cdOffset = ru32(tailBuf, eocd + 16);
        // An empty directory, or one larger than 8 MiB, yields an empty list.
        if (cdSize <= 0 || cdSize > 8 * 1024 * 1024) return entries;

        byte[] cd;
        // When the whole directory lies inside the tail already read, it is copied from there
        // instead of read again.
        if (cdOffset >= length - tail && cdOffset + cdSize <= length) {
            int cdStart = (int) (cdOffset - (length - tail));
            int len = (int) Math.min(cdSize, tailBuf.length - cdStart);
            cd = new byte[len];
            System.arraycopy(tailBuf, cdStart, cd, 0, len);
        } else {
            cd = reader.read(cdOffset, (int) cdSize);
        }

        int p = 0;
        while (p + 46 <= cd.length) {
            // Parsing stops at the first record without the central-header signature or at a
            // truncated name.
            if (ru32(cd, p) != 0x02014b50L) break;
            int method = ru16(cd, p + 10);
            long compSize = ru32(cd, p + 20);
            int nameLen = ru16(cd, p + 28);
            int extraLen = ru16(cd, p + 30);
            int commentLen = ru16(cd, p + 32);
            long localOffset = ru32(cd, p + 42);

            if (p + 46 + nameLen > cd.length) break;
            String name = new String(cd, p + 46, nameLen, java.nio.charset.StandardCharsets.UTF_8);

            Entry e = new Entry();
            e.name = name;
            e.compSize = compSize;
            e.method = method;
            e.localOffset = localOffset;
            e.nameScore = nameScore(name);
            entries.add(e);
            // The next record follows the 46-byte fixed part plus the name, extra and comment
            // fields.
            p += 46 + nameLen + extraLen + commentLen;
        }
        return entries;
    }

    private static Entry findByName(RangeReader reader, long length, String want) throws Exception {
        for (Entry e : listEntries(reader, length)) {
            // Matches need an exact name and a compressed size between 1 byte and 32 MiB; the
            // first match wins.
            if (want.equals(e.name) && e.compSize > 0 && e.compSize <= 32L * 1024 * 1024) return e;
        }
        return null;
    }

    /** 精确取某个 entry 的完整字节（按 arsc 给出的路径）。 */
    static byte[] readByName(RangeReader reader, String name, long length) throws Exception {
        Entry e = findByName(reader, length, name);
        return e == null ? null : readEntry(reader, e);
    }

    /** 图标为 XML（如 adaptive-icon）时，取 res/ 下文件名以同名 base 开头的最大 png/webp。 */
    private static byte[] readSiblingPng(RangeReader reader, String path, long length) throws Exception {
        if (!path.endsWith(".xml")) return null;
        String filename = path.substring(path.lastIndexOf('/') + 1);
        // Strips the four-character extension, which the check above guarantees is ".xml".
        String base = filename.substring(0, filename.length() - 4); // 去 .xml
        Entry best = null;
        for (Entry e : listEntries(reader, length)) {
            String n = e.name;
            if (!n.startsWith("res/")) continue;
            if (n.equals(path)) continue;
            if (!(n.endsWith(".png") || n.endsWith(".webp"))) continue;
            String nf = n.substring(n.lastIndexOf('/') + 1);
            // Only the filename is compared by prefix, so a bitmap in any res/ folder matches, and
            // the largest compressed one is kept.
            if (!nf.startsWith(base)) continue;
            if (best == null || e.compSize > best.compSize) best = e;
        }
        if (best == null) return null;
        byte[] data = readEntry(reader, best);
        int[] d = data == null ? null : imageSize(data);
        // The result is rejected unless its header parses and its width is at least 48.
        return (d != null && d[0] >= 48) ? data : null;
    }

    /**
     * Scores res/ PNG and WebP files, excluding nine-patch and XML. For example,
     * "res/mipmap-xxhdpi/ic_launcher.png" scores 85+20=105, while "res/drawable/bg.png" drops from
     * 10 to 0.
     */
    private static int nameScore(String name) {
        String low = name.toLowerCase(Locale.ROOT);
        if (!low.startsWith("res/")) return -1;
        if (low.endsWith(".9.png") || low.endsWith(".xml")) return -1;
        if (!(low.endsWith(".png") || low.endsWith(".webp"))) return -1;
        int score;
        if (low.contains("xxxhdpi")) score = 90;
        else if (low.contains("xxhdpi")) score = 85;
        else if (low.contains("xhdpi")) score = 80;
        else if (low.contains("hdpi")) score = 70;
        else if (low.contains("mdpi")) score = 50;
        else score = 10;
        if (low.contains("ic_launcher")) score += 20;
        else if (low.contains("ic_app") || low.contains("app_icon")) score += 15;
        else if (low.contains("icon") || low.contains("logo")) score += 5;
        else if (score == 10) score = 0; // 几乎不是图标
        return score;
    }

    private static byte[] readEntry(RangeReader reader, Entry e) throws Exception {
        // Reads the local header plus up to 4096 bytes in one call; the name and extra lengths
        // here can differ from the central directory's.
        int headLen = (int) Math.min(4096, e.compSize + 512);
        byte[] head = reader.read(e.localOffset, headLen);
        if (head.length < 30) return null;
        if (ru32(head, 0) != 0x04034b50L) return null;
        int nameLen = ru16(head, 26);
        int extraLen = ru16(head, 28);
        int dataStart = 30 + nameLen + extraLen;
        if (dataStart >= head.length) return null;
        // The compressed body is sliced from the head when it fits, and otherwise re-read from its
        // absolute offset.
        byte[] comp = availSlice(head, dataStart, reader, e.localOffset + dataStart, (int) e.compSize);
        return inflate(comp, e.method, 32 * 1024 * 1024);
    }

    private static int[] dims(RangeReader reader, Entry e) {
        try {
            // Only 1200 bytes are fetched, which is meant to be enough compressed input to reach
            // the image header.
            int headLen = (int) Math.min(1200, e.compSize + 512);
            byte[] head = reader.read(e.localOffset, headLen);
            if (head.length < 30) return null;
            if (ru32(head, 0) != 0x04034b50L) return null;
            int nameLen = ru16(head, 26);
            int extraLen = ru16(head, 28);
            int dataStart = 30 + nameLen + extraLen;
            if (dataStart >= head.length) return null;
            byte[] comp = new byte[head.length - dataStart];
            System.arraycopy(head, dataStart, comp, 0, comp.length);

            // Inflation stops after about 4096 output bytes or when the input runs out, and the
            // partial output is passed to imageSize.
            byte[] partial = inflate(comp, e.method, 4096);
            return partial == null ? null : imageSize(partial);
        } catch (Exception e2) {
            return null;
        }
    }

    private static byte[] availSlice(byte[] head, int dataStart, RangeReader reader, long offset, int size) throws Exception {
        int available = head.length - dataStart;
        // The head already holds the whole body, so it is copied without another read.
        if (available >= size) {
            byte[] out = new byte[size];
            System.arraycopy(head, dataStart, out, 0, size);
            return out;
        }
        return reader.read(offset, size);
    }

    private static byte[] inflate(byte[] comp, int method, int maxOut) {
        if (comp == null || comp.length == 0) return null;
        // Method 0 is stored data and is returned as is; only method 8 is inflated, and any other
        // method gives null.
        if (method == 0) return comp;
        if (method != 8) return null;

        // Raw deflate (nowrap) is used because ZIP entry data carries no zlib header.
        Inflater inf = new Inflater(true);
        try {
            inf.setInput(comp);
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(maxOut, 64 * 1024));
            byte[] buf = new byte[8192];
            while (!inf.finished()) {
                int n = inf.inflate(buf);
                // Zero output when more input or a dictionary is needed ends the loop, which is
                // what lets truncated input in dims produce partial data.
                if (n == 0) {
                    if (inf.needsInput() || inf.needsDictionary()) break;
                    continue;
                }
                out.write(buf, 0, n);
                // The cap is checked after each write, so output can exceed maxOut by up to one
                // 8192-byte buffer.
                if (out.size() >= maxOut) break;
            }
            // The Inflater is released in the finally block on every path.
            return out.size() == 0 ? null : out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            inf.end();
        }
    }

    private static boolean isImage(byte[] data) {
        // Fewer than 32 bytes is never accepted, even with a valid signature.
        if (data == null || data.length < 32) return false;
        // PNG
        if ((data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') return true;
        // WebP
        if (data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P') return true;
        return false;
    }

    /** 解析 PNG / WebP 头的宽高。无法识别返回 null。 */
    public static int[] imageSize(byte[] data) {
        if (data == null || data.length < 32) return null;
        // PNG: IHDR 在偏移 16 起，宽(4)高(4) 大端
        if ((data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            if (data.length < 24) return null;
            // Width and height are read big-endian at offsets 16 and 20, inside the first chunk.
            return new int[]{readBigEndianInt(data, 16), readBigEndianInt(data, 20)};
        }
        // WebP (RIFF ... WEBP ...)
        if (data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') {
            if (data.length < 30) return null;
            // The first chunk type, at offset 12, decides which size layout is read.
            String chunk = new String(data, 12, 4, java.nio.charset.StandardCharsets.US_ASCII);
            if ("VP8X".equals(chunk)) {
                // Each dimension is a 24-bit little-endian value stored minus one: bytes 0x7f 0x00
                // 0x00 give 128.
                int w = 1 + ((data[24] & 0xff) | ((data[25] & 0xff) << 8) | ((data[26] & 0xff) << 16));
                int h = 1 + ((data[27] & 0xff) | ((data[28] & 0xff) << 8) | ((data[29] & 0xff) << 16));
                return new int[]{w, h};
            }
            if ("VP8 ".equals(chunk) && data.length >= 30) {
                // Each dimension is a 16-bit little-endian field at 26 and 28, with the top two
                // bits masked off.
                int w = ((data[26] & 0xff) | ((data[27] & 0xff) << 8)) & 0x3fff;
                int h = ((data[28] & 0xff) | ((data[29] & 0xff) << 8)) & 0x3fff;
                return new int[]{w, h};
            }
            if ("VP8L".equals(chunk) && data.length >= 25) {
                // Both dimensions are packed minus one into a little-endian word, 14 bits each:
                // width from bits 0 to 13, height from bits 14 to 27.
                long bits = (data[21] & 0xff) | ((data[22] & 0xff) << 8) | ((data[23] & 0xff) << 16) | ((data[24] & 0xff) << 24);
                int w = 1 + (int) (bits & 0x3fff);
                int h = 1 + (int) ((bits >> 14) & 0x3fff);
                return new int[]{w, h};
            }
        }
        return null;
    }

    // ----- 字节读取 -----

    private static int readBigEndianInt(byte[] d, int o) {
        return ((d[o] & 0xff) << 24) | ((d[o + 1] & 0xff) << 16) | ((d[o + 2] & 0xff) << 8) | (d[o + 3] & 0xff);
    }

    /**
     * Unsigned 16-bit little-endian read, giving 0 to 65535.
     */
    private static int ru16(byte[] d, int o) {
        return (d[o] & 0xff) | ((d[o + 1] & 0xff) << 8);
    }

    /**
     * Unsigned 32-bit little-endian read returned as a long. Callers that cast it to int turn
     * values at or above 2^31 negative.
     */
    private static long ru32(byte[] d, int o) {
        return (d[o] & 0xffL) | ((d[o + 1] & 0xffL) << 8) | ((d[o + 2] & 0xffL) << 16)
                | ((d[o + 3] & 0xffL) << 24);
    }
}
