/*
 * Exercises TvAdb directly against the python TV server: whole-file and ranged pulls, the rerun of
 * a shell cut off by its timeout, a newer connect that survives an older failing one, the port
 * remembered for a bare host, pushes by sync or by resumable base64 chunks, and IconFetch's
 * on-disk icon cache. The server works on this machine's paths, so tests write and check files
 * under /data/local/tmp with java.nio. TvAdb's connection is static and shared, so each test
 * connects first.
 */
package com.talrora.tvtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/** Job 7 and the TvAdb rules the jobs rest on, against the TV stand-in; IconFetch's cache. */
@RunWith(RobolectricTestRunner.class)
public class TvAdbTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Seeded with n, so the same length gives the same bytes on every run.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    @Test
    public void pullsWholeFilesAndExactRanges() throws Exception {
        TvAdb.connect(ctx, Tv.host(true));
        byte[] data = bytes(70_001);
        Path file = Paths.get("/data/local/tmp/tvadb-pull.bin");
        Files.write(file, data);
        assertArrayEquals(data, TvAdb.pullFile(file.toString()));
        assertArrayEquals(Arrays.copyOfRange(data, 1500, 4500), TvAdb.readRange(file.toString(), 1500, 3000));
        // A range that runs past the end returns what is left (1 byte here), and one that starts
        // past the end returns an empty array.
        assertArrayEquals(Arrays.copyOfRange(data, 70_000, 70_001), TvAdb.readRange(file.toString(), 70_000, 100));
        assertEquals(0, TvAdb.readRange(file.toString(), 80_000, 10).length);
        Files.delete(file);
    }

    @Test
    public void aShellCutShortByItsTimeoutIsRunAgain() throws Exception {
        TvAdb.connect(ctx, Tv.host(true));
        Path mark = Paths.get("/data/local/tmp/tvadb-slow");
        Files.deleteIfExists(mark);
        // the first run hangs after half its answer; the retry answers at once
        String cmd = "echo part; [ -f " + mark + " ] || { touch " + mark + "; sleep 8; }; echo whole";
        // The first run sleeps 8 s past its 1 s timeout; the rerun finds the mark and answers at
        // once. The result holds one "part", so the rerun's output replaces the cut-off one rather
        // than adding to it.
        assertEquals("part\nwhole", TvAdb.shell(cmd, 1));
        Files.delete(mark);
    }

    @Test
    public void anOlderConnectThatFailsLeavesTheNewerConnection() throws Exception {
        String tv = Tv.host(true);
        CountDownLatch newerDone = new CountDownLatch(1);
        // A backlog-1 socket that accepts but never replies, so the older connect hangs in its
        // handshake.
        try (ServerSocket silentTv = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread older = new Thread(() -> {
                try { TvAdb.connect(ctx, "127.0.0.1:" + silentTv.getLocalPort()); } catch (Exception expected) {}
            });
            // the older attempt's failure is handled only once the newer connect is done
            TvAdb.attemptListener = msg -> {
                if (Thread.currentThread() == older && msg.startsWith("· 连接过程失败")) {
                    try { newerDone.await(); } catch (InterruptedException e) {}
                }
            };
            older.start();
            // Reading one byte proves the older attempt is inside its handshake before the newer
            // connect starts.
            silentTv.accept().getInputStream().read();   // the older one waits on the handshake
            TvAdb.connect(ctx, tv);
            newerDone.countDown();
            older.join();
        } finally {
            // Cleared because the listener is static and would otherwise stay in place for later
            // tests.
            TvAdb.attemptListener = null;
        }
        assertEquals(tv, TvAdb.getHost());
        assertEquals("ok", TvAdb.shell("echo ok", 10));
    }

    @Test
    public void hostPortIsRememberedForABareHost() throws Exception {
        String host = Tv.host(true);
        TvAdb.connect(ctx, host);
        assertEquals(Integer.parseInt(host.substring(host.indexOf(':') + 1)), TvAdb.getPreferredPort());
        // Spaces are trimmed, and the bare host is given the port remembered from the last
        // connect.
        TvAdb.connect(ctx, " 127.0.0.1 ");
        assertEquals(host, TvAdb.getHost());
    }

    @Test
    public void pushesExactBytesBySyncElseByBase64AndResumes() throws Exception {
        Path file = Paths.get("/data/local/tmp/tvadb-push.bin");
        byte[] small = bytes(10_000);
        TvAdb.connect(ctx, Tv.host(true));
        TvAdb.pushBytes(small, file.toString(), null);
        assertTrue(TvAdb.usedSync());
        assertArrayEquals(small, Files.readAllBytes(file));

        // this TV refuses sync: the base64 channel takes over, in chunks sized for its 256 KiB packets
        TvAdb.connect(ctx, Tv.host(false));
        byte[] data = bytes(300_000);
        List<Long> seen = new ArrayList<>();
        TvAdb.pushBytes(data, file.toString(), (written, total) -> {
            seen.add(written);
            // Throwing from the second progress report aborts the first push partway.
            if (seen.size() == 2) throw new IllegalStateException("the screen went away");
        });
        assertFalse(TvAdb.usedSync());
        assertArrayEquals(data, Files.readAllBytes(file));
        // the failed attempt is resumed from what the TV already holds, not from zero,
        // and in chunks of half the 98304 bytes that the TV's 256 KiB packets allowed
        assertEquals(Arrays.asList(0L, 98_304L, 98_304L, 147_456L), seen.subList(0, 4));
        assertEquals(49_152, TvAdb.currentChunk());
        Files.delete(file);
    }

    @Test
    public void iconFetchCachesAnApksIcon() throws Exception {
        TvAdb.connect(ctx, Tv.host(true));
        String apk = "";
        for (String[] p : MainActivity.packages(TvAdb.shell("pm list packages -f", 30)))
            if (p[1].equals("com.qwzx.plq")) apk = p[0];
        File icon = IconFetch.get(ctx, "com.qwzx.plq", apk);
        assertNotNull(icon);
        // The cached file is an image of 96 x 96 pixels.
        assertArrayEquals(new int[]{96, 96}, ZipIcon.imageSize(Files.readAllBytes(icon.toPath())));

        TvAdb.disconnect();
        // After disconnect the same file still comes back from the cache, while a package never
        // fetched gives null.
        assertEquals(icon, IconFetch.get(ctx, "com.qwzx.plq", apk));
        assertNull(IconFetch.get(ctx, "com.acme.adproxy", apk));

        // Storing a different cache version makes existing entries stale, so cached() no longer
        // returns them.
        ctx.getSharedPreferences("tvtools", Context.MODE_PRIVATE).edit().putInt("icon_cache_ver", 7).commit();
        assertNull(IconFetch.cached(ctx, "com.qwzx.plq"));
    }
}
