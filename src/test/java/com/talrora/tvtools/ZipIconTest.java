/*
 * Checks ZipIcon's icon lookup and its image-size parsing. The lookup test builds an APK with an
 * external Python script and copies its entries into an insertion-ordered map. It then re-zips
 * edited copies in memory so that each assertion removes one clue: first the manifest and
 * resources.arsc, then entry names, then image shape. The size test hand-builds PNG and WebP
 * headers with known dimensions.
 */
package com.talrora.tvtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Job 8: ZipIcon on a real APK of the stand-in's and on hand-made ZIPs for its fallbacks. */
public class ZipIconTest {

    /** A PNG header of the given size: all that ZipIcon reads of an image. */
    private static byte[] png(int w, int h) {
        // Bytes 16..23 hold the width and then the height, big-endian; the remaining bytes stay
        // zero up to 45.
        return ByteBuffer.allocate(45).put(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13,
                'I', 'H', 'D', 'R'}).putInt(w).putInt(h).array();
    }

    /**
     * Entries are written in map iteration order, so a LinkedHashMap fixes which image the shape
     * fallback meets first.
     */
    private static byte[] zip(Map<String, byte[]> entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
            }
        }
        return out.toByteArray();
    }

    private static byte[] icon(byte[] zip) throws Exception {
        // extractIcon sees the archive only through this range reader. The end is clamped to the
        // archive length, so a read past the end returns a shorter array.
        return ZipIcon.extractIcon((off, len) -> Arrays.copyOfRange(zip, (int) off, (int) Math.min(zip.length, off + len)),
                zip.length);
    }

    private static int[] size(byte[] image) { return image == null ? null : ZipIcon.imageSize(image); }

    @Test
    public void findsTheIconByManifestAndArscThenByNameThenByShape() throws Exception {
        File apk = new File("target/zipicon.apk");
        // The script must exit 0, or the test stops before any ZIP is read.
        assertEquals(0, new ProcessBuilder("python3", "stubs/tv/tvd.py", "--apk", "com.demo.zip", apk.getPath())
                .inheritIO().start().waitFor());
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipFile z = new ZipFile(apk)) {
            for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                entries.put(e.getName(), z.getInputStream(e).readAllBytes());
            }
        }
        byte[] launcher = entries.get("res/mipmap-xhdpi-v4/ic_launcher.png");
        assertArrayEquals(launcher, icon(Files.readAllBytes(apk.toPath())));

        // a better-named image loses to the one that the manifest and resources.arsc name ...
        entries.put("res/mipmap-xxxhdpi/ic_launcher_big.png", png(192, 192));
        assertArrayEquals(launcher, icon(zip(entries)));
        // ... and wins by its name once there is no manifest
        entries.remove("AndroidManifest.xml");
        assertArrayEquals(new int[]{192, 192}, size(icon(zip(entries))));

        // no names to go by: the first near-square image of at least 96, else of 48..95
        Map<String, byte[]> plain = new LinkedHashMap<>();
        plain.put("res/drawable/wide.png", png(300, 100));
        plain.put("res/drawable/tiny.png", png(30, 30));
        plain.put("res/drawable/mid.png", png(64, 66));
        // wide is 3:1, not near-square, and tiny is under 48, so mid at 64x66 is the only
        // candidate.
        assertArrayEquals(new int[]{64, 66}, size(icon(zip(plain))));
        plain.put("res/drawable/sq.png", png(120, 128));
        // sq is added last but wins, because 120 is at least 96.
        assertArrayEquals(new int[]{120, 128}, size(icon(zip(plain))));
        plain.keySet().retainAll(Arrays.asList("res/drawable/wide.png", "res/drawable/tiny.png"));
        assertNull(icon(zip(plain)));
    }

    @Test
    public void readsPngAndWebpSizes() {
        assertArrayEquals(new int[]{300, 100}, ZipIcon.imageSize(png(300, 100)));
        byte[] vp8x = webp("VP8X");
        vp8x[24] = (byte) 0xFF;
        // Width minus one is the 24-bit little-endian value at 24..26 (0xFF gives 256). Height
        // minus one is at 27..29 (0x7F, 0x01 gives 383, so 384).
        vp8x[27] = 0x7F;
        vp8x[28] = 0x01;
        assertArrayEquals(new int[]{256, 384}, ZipIcon.imageSize(vp8x));
        byte[] vp8 = webp("VP8 ");
        // Each size is a 14-bit little-endian field: 0xC190 masked to 0x190 is 400, and 0x0140 is
        // 320.
        vp8[26] = (byte) 0x90; vp8[27] = (byte) 0xC1; vp8[28] = 0x40; vp8[29] = 0x01;
        assertArrayEquals(new int[]{400, 320}, ZipIcon.imageSize(vp8));
        byte[] vp8l = webp("VP8L");
        // Both sizes are stored minus one, packed from byte 21: 199 in the low 14 bits and 149
        // above them.
        int bits = (200 - 1) | ((150 - 1) << 14);
        for (int i = 0; i < 4; i++) vp8l[21 + i] = (byte) (bits >> (8 * i));
        assertArrayEquals(new int[]{200, 150}, ZipIcon.imageSize(vp8l));
        // Forty zero bytes carry neither signature, so no size is reported.
        assertNull(ZipIcon.imageSize(new byte[40]));
    }

    private static byte[] webp(String chunk) {
        // RIFF at 0, WEBP at 8 and the chunk tag at 12; each test fills in the rest.
        byte[] b = new byte[40];
        System.arraycopy("RIFF".getBytes(), 0, b, 0, 4);
        System.arraycopy("WEBP".getBytes(), 0, b, 8, 4);
        System.arraycopy(chunk.getBytes(), 0, b, 12, 4);
        return b;
    }
}
