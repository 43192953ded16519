/*
 * Drives a TV over ADB on TCP: it opens an authenticated connection, runs shell commands, pushes
 * byte arrays to a remote path and reads files back. All state is static and shared: one
 * connection, its host, a generation counter that lets a newer connect win over an older one still
 * in handshake, and cached sync and base64 results. Pushes try the binary sync service first,
 * under a stall watchdog and a total-time watchdog, then fall back to appending base64 chunks
 * through shell, with resume and size checks. Shell calls retry on the same connection and then
 * reconnect once, so reconnection needs a prior successful connect to have recorded the host and
 * context.
 */
package com.talrora.tvtools;

import android.content.Context;

import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/** ADB 客户端封装：连接、shell、推送（sync 快速通道 / base64 稳定通道）、读取。 */
public class TvAdb {

    /**
     * Key pair, loaded or generated once by getCrypto and reused for every later connection.
     */
    private static AdbCrypto crypto;
    /**
     * The single shared connection that shell, sync and pullFile all use; it is set to null
     * whenever a failure or watchdog tears it down.
     */
    private static AdbConnection conn;
    private static String connectedHost;   // "ip:port" of live connection
    /**
     * Bumped by each connect call; an attempt that finishes its handshake after a newer attempt
     * has started sees a different value and discards its own connection.
     */
    public static volatile long connectGen = 0;            // 每次连接 +1；握手结束时比对，已过期就丢弃
    /**
     * Tri-state: null means sync is untested on this connection, true means it worked, and false
     * means skip straight to base64.
     */
    private static volatile Boolean syncOk = null;
    /**
     * Application context kept so shell and push can reconnect to the same host without a
     * caller-supplied context.
     */
    private static android.content.Context ctxRef;   // 自动重连用
    /**
     * Raw bytes per base64 shell command. It is kept a multiple of 3 so that each chunk encodes
     * without padding and appended decodes concatenate cleanly.
     */
    private static volatile int b64Chunk = 2841; // base64 通道每块原始字节数
    /**
     * Cached decoder command from detectB64Cmd; disconnect does not clear it, so it holds for the
     * rest of the process.
     */
    private static String b64Cmd = null;
    public interface ProgressListener { void onProgress(String msg); }
    public static volatile ProgressListener attemptListener = null;
    /**
     * Port used when the host string carries none; portOf also overwrites it with any valid
     * explicit port.
     */
    private static volatile int preferredPort = 5555;

    /**
     * Values outside 1..65535 are ignored and leave the previous port in place.
     */
    public static void setPreferredPort(int port) { if (port>0&&port<=65535) preferredPort = port; }
    public static int getPreferredPort() { return preferredPort; }
    private static String hostOnly(String raw){
        if (raw==null) raw=""; raw = raw.trim();
        int i = raw.lastIndexOf(':');
        if (i>0){
            String h=raw.substring(0,i).trim();
            String p=raw.substring(i+1).trim();
            if (h.indexOf(':')<0 && p.matches("\\d{1,5}")) return h;
        }
        return raw;
    }
    private static int portOf(String raw){
        if (raw==null) raw=""; raw = raw.trim();
        int i = raw.lastIndexOf(':');
        if (i>0){
            String h=raw.substring(0,i).trim();
            String p=raw.substring(i+1).trim();
            if (h.indexOf(':')<0 && p.matches("\\d{1,5}")){
                try { int n=Integer.parseInt(p); if (n>0&&n<=65535){ preferredPort=n; return n; } } catch (Exception e){}
            }
        }
        return preferredPort>0?preferredPort:5555;
    }
    /**
     * Listener exceptions are swallowed so that diagnostics can never break a connect or push in
     * progress.
     */
    public static void tip(String s){
        ProgressListener l = attemptListener;
        if (l!=null){ try { l.onProgress(s); } catch (Exception e){} }
    }

    /**
     * The adblib key code needs base64 without line breaks, hence NO_WRAP.
     */
    private static AdbBase64 base64() {
        return new AdbBase64() {
            @Override public String encodeToString(byte[] data) {
                return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
            }
        };
    }

    /**
     * Synchronized so that concurrent connects do not both generate and save a key pair. Reusing
     * the saved pair keeps the TV's earlier "allow" authorization valid.
     */
    public static synchronized AdbCrypto getCrypto(Context ctx) throws Exception {
        if (crypto != null) return crypto;
        File priv = new File(ctx.getFilesDir(), "adb_priv_key");
        File pub = new File(ctx.getFilesDir(), "adb_pub_key");
        if (priv.exists() && pub.exists()) {
            crypto = AdbCrypto.loadAdbKeyPair(base64(), priv, pub);
        } else {
            crypto = AdbCrypto.generateAdbKeyPair(base64());
            crypto.saveAdbKeyPair(priv, pub);
        }
        return crypto;
    }

    /** 连接：若已连另一台先断，再连 host。带详细诊断并对"点了点不动"加了进度提示。 */
    public static void connect(Context ctx, String host) throws Exception {
        // The generation is taken before any work, so a later connect call immediately makes this
        // one stale.
        final long myGen = ++connectGen;
        try { connectOnce(ctx, host, myGen); }
        catch (Exception e) {
            throw new Exception("连接电视失败（" + e.getMessage() + "）。请检查：① 电视亮屏 ② 已开网络调试/ADB "
                    + "③ 弹框点「允许」", e);
        }
    }

    private static void connectOnce(Context ctx, String host, long myGen) throws Exception {
        // Closes whatever was connected before, including a connection still being set up by an
        // older attempt.
        disconnect();
        ctxRef = ctx.getApplicationContext();

            String ip = hostOnly(host);
            int port = portOf(host);
            Socket s = new Socket();
            tip("· TCP 连接 " + ip + ":" + port + " …");
            // 8-second TCP timeout; the ADB handshake below has its own, longer 20-second limit
            // because it waits for the user to tap allow on the TV.
            s.connect(new InetSocketAddress(ip, port), 8000);
            s.setTcpNoDelay(true);
            tip("· TCP 已通，ADB 握手中（请在电视上点允许）…");

            // This attempt's own connection: a newer connect may have replaced the shared one.
            AdbConnection c = null;
            try {
                c = AdbConnection.create(s, getCrypto(ctx));
                // The connection is published before the handshake only if this attempt is still
                // the newest, so disconnect or a newer connect can close it while it waits.
                if (connectGen == myGen) conn = c;
                // A false return means the TV did not authorize in time; the socket is then closed
                // and shared state cleared only if it still points at this connection.
                boolean ok = c.connect(20000, TimeUnit.MILLISECONDS, false);
                if (!ok) {
                    tip("· ADB 握手超时：电视可能没点「允许」，或网络调试未真正开启");
                    try { c.close(); } catch (IOException ignore) {}
                    try { s.close(); } catch (IOException ignore) {}
                    if (conn == c) { conn = null; connectedHost = null; }
                    throw new IOException("ADB 握手超时（20秒内电视未完成授权）");
                }
                // 若已被更新的 connectOnce 抢占（比如在等待握手期间用户又提交了新 IP），放弃这次结果
                if (connectGen != myGen) {
                    tip("· 握手完成但连接已被取消（可能点了断开/超时）");
                    try { c.close(); } catch (IOException ignore) {}
                    try { s.close(); } catch (IOException ignore) {}
                    if (conn == c) { conn = null; connectedHost = null; }
                    return;
                }
                connectedHost = ip + ":" + port;
                // Resets the sync probe so that the new connection gets a fresh chance at the fast
                // channel.
                syncOk = null; // 新连接重置快速通道探测
                tip("· ADB 握手成功，正在做 shell 自检…");
                // A short pause before the first shell; the self-check is retried once after 400
                // ms, and a second failure fails the whole connect.
                try { Thread.sleep(200); } catch (InterruptedException ignored) {}
                String ver = shellOnce("echo tvtools_ok", 8);
                tip("· shell 自检返回：" + (ver.length() == 0 ? "(空)" : ver));
                if (!ver.contains("tvtools_ok")) {
                    tip("· shell 自检异常，再试一次…");
                    try { Thread.sleep(400); } catch (InterruptedException ignored) {}
                    String ver2 = shellOnce("echo tvtools_ok", 8);
                    tip("· shell 复检返回：" + (ver2.length() == 0 ? "(空)" : ver2));
                    if (!ver2.contains("tvtools_ok")) throw new IOException("握手成功但 shell 不可用（返回：" + ver2 + "）");
                }
                // Base64 chunk size depends on this connection's maxData, so it is recalibrated
                // only after the connection is proven usable.
                calibrateChunk();
                tip("· 连接就绪（shell 正常）");
            } catch (Exception e) {
                tip("· 连接过程失败：" + (e.getMessage() == null ? e.toString() : e.getMessage()));
                try { s.close(); } catch (IOException ignore) {}
                // The identity check keeps a failing old attempt from wiping out a newer attempt's
                // live connection.
                if (conn == c) { conn = null; connectedHost = null; }
                throw e;
            }
    }

    /**
     * Both fields are needed: conn can be set during a handshake before connectedHost is.
     */
    public static boolean isConnected() { return conn != null && connectedHost != null; }

    /**
     * Looks the method up by reflection, so an adblib build without wasAuthChallenged, or any
     * invocation error, simply yields false.
     */
    public static boolean wasAuthChallenged() {
        try {
            AdbConnection c = conn;
            if (c == null) return false;
            java.lang.reflect.Method m = c.getClass().getMethod("wasAuthChallenged");
            Object r = m.invoke(c);
            return r instanceof Boolean && (Boolean) r;
        } catch (NoSuchMethodException e) { return false; }
        catch (Exception e) { return false; }
    }

    public static String getHost() { return connectedHost; }

    /** 仅辅助：读型号+安卓版本。绝不抛异常、绝不因显示失败影响后续推送。 */
    public static String safeProductLine() {
        // Only informational: each property read uses an 8-second timeout, brand replaces an empty
        // model, and every failure becomes a placeholder string instead of an exception.
        if (!isConnected()) return "(未连接)";
        try {
            String model = shellOnce("getprop ro.product.model", 8);
            String ver = shellOnce("getprop ro.build.version.release", 8);
            if (model.length() == 0) model = shellOnce("getprop ro.product.brand", 8);
            if (model.length() == 0 && ver.length() == 0) { tip("· 读机型信息为空（不影响推送安装）"); return "(已连接，机型未知)"; }
            String line = (model + " · Android " + ver).trim();
            tip("· 机型：" + line);
            return line;
        } catch (Exception e) { tip("· 读机型失败（不影响推送）：" + e.getMessage()); return "(已连接，读机型失败)"; }
    }

    /**
     * Clears both fields even if close throws, so isConnected is false afterwards.
     */
    public static void disconnect() {
        if (conn != null) { try { conn.close(); } catch (IOException ignore) {} }
        conn = null; connectedHost = null;
    }

    // ====== shell（含掉线自动重连一次） ======
    /** 执行 shell；失败时先同连接重试一次，仍失败则重连同一主机再执行一次。 */
    public static String shell(String cmd, int timeoutSec) throws Exception {
        // Commands that echo base64 payloads are large and repetitive, so they are kept out of the
        // progress log.
        boolean isB64 = cmd.startsWith("echo ") && cmd.contains("base64");
        if (!isB64) tip("· shell: " + (cmd.length()>48 ? cmd.substring(0,48)+"…" : cmd));
        try {
            return shellOnce(cmd, timeoutSec);
        } catch (Exception first) {
            tip("· shell 第一次失败：" + first.getMessage() + (isB64? "" : " | 命令=" + (cmd.length()>40 ? cmd.substring(0,40)+"…" : cmd)));
            // 同连接先重试一次
            try {
                // A short pause lets a transient stream error clear before the same connection is
                // tried again.
                Thread.sleep(250);
                String r = shellOnce(cmd, timeoutSec);
                tip("· shell 同连接重试成功");
                return r;
            } catch (Exception sameConnRetry) {
                tip("· shell 同连接重试仍失败：" + sameConnRetry.getMessage());
            }
            // still broken → reconnect the adb session once, then retry.
            String host = connectedHost;
            // Without a recorded host and context there is nothing to reconnect to, so the first
            // error is reported to the caller.
            if (host == null || ctxRef == null) {
                throw new Exception("电视连接已断开，请重新点击「连接电视」", first);
            }
            tip("· 准备整线重连后再执行 shell…");
            try {
                Thread.sleep(300);
                // Reconnect and rerun happen under the class lock so that two failing shells do
                // not reconnect over each other. connect bumps connectGen, which makes any older
                // handshake in flight stale.
                synchronized (TvAdb.class) {
                    connect(ctxRef, host);
                    return shellOnce(cmd, timeoutSec);
                }
            } catch (Exception retryFail) {
                // After the third failure the connection is dropped, so isConnected reports false
                // to the UI.
                disconnect();
                tip("· 重连后 shell 仍失败：" + retryFail.getMessage());
                throw new Exception("电视连接中断且重连失败（" + first.getMessage()
                        + " → " + retryFail.getMessage() + "）", retryFail);
            }
        }
    }

    /** 判断是否为「电视端正常关流(EOF)」—— 此时输出往往已完整。 */
    private static boolean isStreamClosedEof(Throwable e){
        Throwable t = e;
        while (t != null) {
            String m = t.getMessage();
            if (m != null) {
                String lm = m.toLowerCase();
                if (lm.contains("stream closed") || lm.contains("stream open actively rejected")) return true;
            }
            t = t.getCause();
        }
        return false;
    }

    private static String shellOnce(String cmd, int timeoutSec) throws Exception {
        // Runs one command on a new shell stream and collects all output until the TV closes the
        // stream. No retries happen here; shell adds them.
        if (conn == null) throw new IOException("未连接电视");
        AdbStream st;
        try { st = conn.open("shell:" + cmd); }
        catch (Exception e) { tip("· 打开 shell 通道失败：" + e.getMessage()); throw e; }
        final java.util.concurrent.atomic.AtomicBoolean timedOut = new java.util.concurrent.atomic.AtomicBoolean(false);
        // The watchdog waits at least 5 seconds even for a smaller timeoutSec. It closes the
        // stream to unblock read and marks timedOut so that partial output is not returned as a
        // result.
        Thread watchdog = new Thread(new Runnable(){ public void run(){
            try { Thread.sleep(Math.max(timeoutSec,5)*1000L); if (!st.isClosed()) { timedOut.set(true); tip("· shell 读超时，强制关闭通道（" + timeoutSec + "s）"); st.close(); } } catch (Exception e){}
        }});
        // Daemon, so a watchdog still sleeping after the command finishes does not keep the
        // process alive.
        watchdog.setDaemon(true); watchdog.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while (!st.isClosed()) {
                byte[] r;
                try { r = st.read(); }
                catch (IOException e) {
                    // 关流类异常（"stream closed" / "stream open actively rejected"）视为正常结束；
                    // 其它通道错误向上抛出，由上层 shell() 的重连逻辑处理。超时由下面的 timedOut 判定。
                    if (isStreamClosedEof(e)) break;
                    throw e;
                }
                // A null read ends the output; an empty packet is skipped rather than treated as
                // end.
                if (r == null) break;
                if (r.length == 0) continue;
                try { out.write(r, 0, r.length); } catch (Exception e2) {}
            }
        } catch (Exception e) {
            // A timeout always wins over partial output, since the read was cut by the watchdog
            // closing the stream.
            if (timedOut.get()) { tip("· shell 超时：" + cmd); throw new IOException("shell 超时（" + timeoutSec + "s）：" + cmd, e); }
            // 已有输出或命中关流特征时视为正常结束，返回已读到的输出。
            if (out.size() == 0 && !isStreamClosedEof(e)) { tip("· shell 读取失败：" + e.getMessage()); throw e; }
        } finally {
            // Closes the stream on every path so that each call frees its ADB stream.
            try { if (!st.isClosed()) st.close(); } catch (Exception e2) {}
        }
        // Output cut short by the timeout is not the command's answer.
        if (timedOut.get()) throw new IOException("shell 超时（" + timeoutSec + "s）：" + cmd);
        // Decoded with the platform charset and trimmed, so callers compare values such as "1234"
        // or "tvtools_ok" without trailing newlines.
        return new String(out.toByteArray()).trim();
    }

    // ====== push ======
    public interface ProgressCallback { void onProgress(long written, long total); }

    /** 推送字节数组：先试 sync 快速通道，失败则改用 base64 稳定通道。 */
    public static void pushBytes(byte[] data, String remotePath, ProgressCallback cb) throws Exception {
        tip("· 推送诊断：目标 " + remotePath);
        // For example, 3,145,728 bytes prints 3.00MB (3072KB); the Math.max keeps files under 1 KB
        // from showing 0KB.
        tip("· 文件大小 " + String.format("%.2f", data.length/1024.0/1024.0) + "MB（" + Math.max(1, data.length/1024) + "KB）");
        tip("· 连接状态：" + (isConnected() ? "已连接 " + connectedHost : "未连接"));
        if (!isConnected()) throw new IOException("未连接电视，无法推送");
        tip("· ADB 单包上限 maxData=" + maxPayload() + " 字节" + (maxPayload()<=8192 ? "（偏小，若 sync 失败则 base64 会较慢）" : ""));

        // A successful reconnect at the fallback below resets syncOk to null through connectOnce,
        // so the next push tries sync again; it is skipped only while syncOk stays false.
        if (syncOk == null || syncOk) {
            tip("· 尝试快速通道 sync …");
            try {
                syncWithWatchdog(data, remotePath, cb);
                syncOk = true;
                tip("· 快速通道推送成功");
                return;
            } catch (Exception e) {
                syncOk = false;
                tip("· 快速通道失败：" + (e.getMessage() == null ? e.toString() : e.getMessage()));
                tip("· 正在重连并改用稳定通道（会慢一些，请耐心等）…");
                // 先整线重连，再走稳定通道
                String host = connectedHost;
                // A sync failure may leave the connection closed by a watchdog, so a reconnect is
                // attempted before base64. Its failure is only logged, and base64 then relies on
                // shell's own reconnect.
                if (host != null && ctxRef != null) try { connect(ctxRef, host); tip("· 重连成功，开始稳定通道"); } catch (Exception re) { tip("· 重连失败：" + re.getMessage()); }
                // The half-written sync file is removed because base64 resumes from the existing
                // file length and would otherwise append to bytes written by sync.
                try { shell("rm -f " + remotePath, 12); } catch (Exception ignore) {}  // 清理半截 partial 文件
            }
        } else {
            tip("· 上次快速通道不可用，直接走稳定通道");
        }
        tip("· 稳定通道 base64 启动，块约 " + b64Chunk + " 字节（约每块一次 shell，3MB 可能要几分钟）");
        pushViaBase64(data, remotePath, cb);
        tip("· 稳定通道推送完成");
    }

    /** 在独立线程跑 sync，主线程按文件大小最多等 20~90 秒，超时就放弃快速通道改走稳定通道，避免整体卡死。 */
    private static void syncWithWatchdog(final byte[] data, final String remotePath, final ProgressCallback cb) throws Exception {
        // Shared between the caller, the sync worker and the heartbeat thread: the worker reports
        // written bytes and errors, and either the heartbeat or the caller sets done to stop the
        // heartbeat.
        final java.util.concurrent.atomic.AtomicReference<Exception> errRef = new java.util.concurrent.atomic.AtomicReference<Exception>();
        final java.util.concurrent.atomic.AtomicInteger lastWritten = new java.util.concurrent.atomic.AtomicInteger(0);
        final java.util.concurrent.atomic.AtomicInteger lastProgress = new java.util.concurrent.atomic.AtomicInteger(0);
        final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean(false);
        // 动态上限：按文件大小给 sync 留足时间（~20 秒/MB，下限 20 秒，上限 90 秒）
        final long maxWaitMs = Math.max(20000L, Math.min(90000L, (long)(data.length/1024.0*20)));
        tip("· sync 总超时约 " + (maxWaitMs/1000) + " 秒；进度卡住 8 秒就换通道");
        final Thread t = new Thread(new Runnable(){ public void run(){
            try {
                pushViaSync(data, remotePath, new ProgressCallback(){
                    // Progress is stored as int, which is enough for in-memory byte arrays, and
                    // forwarded to the caller's callback from the sync thread.
                    public void onProgress(long w, long tt) { lastWritten.set((int)w); if (cb!=null) cb.onProgress(w,tt); } });
            } catch (Exception e) { errRef.set(e); }
            finally { done.set(true); }
        }}, "adb-sync");
        t.setDaemon(true); t.start();
        // 卡死检测：每 2 秒轮询一次进度，8 秒无进展就判定卡住，中止快速通道
        Thread hb = new Thread(new Runnable(){
            public void run(){
                int tick = 0;
                long lastTime = System.currentTimeMillis();
                while (!done.get()) {
                    try { Thread.sleep(2000); } catch (InterruptedException e) { return; }
                    if (done.get()) return;
                    tick++;
                    int w = lastWritten.get();
                    // Any growth resets the stall clock. Because checks run every 2 seconds, a
                    // stall is detected 8 to 10 seconds after the last progress.
                    if (w > lastProgress.get()) { lastProgress.set(w); lastTime = System.currentTimeMillis(); }
                    else if (System.currentTimeMillis() - lastTime >= 8000) {
                        tip("· sync 进度卡住 8 秒（停在 " + (w/1024) + "KB），中止快速通道");
                        // Closing the shared connection makes the blocked sync write or read fail,
                        // which ends the worker thread.
                        try { if (conn != null) conn.close(); } catch (Exception ignore) {}
                        conn = null; done.set(true);
                        errRef.set(new IOException("快速通道卡住无进度，改走兜底通道"));
                        return;
                    }
                    tip("· 仍在推送… " + (w/1024) + "KB / " + (data.length/1024) + "KB（心跳 " + tick + "）");
                }
            }
        }, "adb-sync-hb");
        hb.setDaemon(true); hb.start();
        // The caller blocks here for at most maxWaitMs; done is then forced so that the heartbeat
        // exits on its next tick.
        t.join(maxWaitMs);
        done.set(true);
        // A worker still alive after the wait is abandoned, and the connection is closed under it
        // to unblock it.
        if (t.isAlive()) {
            tip("· sync 总超时无响应，关闭连接准备换通道");
            try { if (conn != null) conn.close(); } catch (Exception ignore) {}
            conn = null;
            throw new IOException("快速通道无响应，改走兜底通道");
        }
        Exception err = errRef.get();
        // Also rethrows the heartbeat's stall error when the worker finished without recording one
        // of its own.
        if (err != null) throw err;
    }

    public static int maxPayload() {
        // Reported maxData is floored at 1024; 4096 is returned when not connected or when the
        // query fails.
        try { return conn != null ? Math.max(1024, conn.getMaxData()) : 4096; }
        catch (Exception e) { return 4096; }
    }

    /** 快速通道：ADB sync: 服务，直接走二进制通道。 */
    private static void pushViaSync(byte[] data, String remotePath, ProgressCallback cb) throws Exception {
        // Speaks the sync protocol directly: each request is a 4-byte ASCII id followed by a
        // little-endian 32-bit length or value.
        if (conn == null) throw new IOException("未连接电视");
        tip("· sync: 打开 sync 通道…");
        AdbStream s = conn.open("sync:");
        try {
            tip("· sync: 发送 SEND（标准 path,mode）…");
            // Remote path and mode joined by a comma form the SEND payload, and its byte length
            // goes in the header.
            byte[] pathData = (remotePath + ",33188").getBytes("UTF-8");
            byte[] send = new byte[8 + pathData.length];
            putId(send, 0, "SEND");
            putLe32(send, 4, pathData.length);
            System.arraycopy(pathData, 0, send, 8, pathData.length);
            s.write(send);

            int max = maxPayload();
            // Stays 64 bytes under maxData and within 512..4096. For example, maxData 4096 gives
            // 4032-byte chunks, and maxData 1024 gives 960; the first chunk is at most 1024.
            int chunk = Math.max(512, Math.min(max - 64, 4096));
            int first = Math.min(chunk, 1024);
            tip("· sync: 开始写 DATA，首块 " + first + " / 后续块 " + chunk + "（maxData=" + max + "）");
            int off = 0; boolean firstPass = true;
            int lastPct = -1;
            while (off < data.length) {
                int n = Math.min(firstPass ? first : chunk, data.length - off);
                byte[] d = new byte[8 + n];
                putId(d, 0, "DATA");
                putLe32(d, 4, n);
                System.arraycopy(data, off, d, 8, n);
                s.write(d);
                off += n;
                if (cb != null) cb.onProgress(off, data.length);
                int pct = (int)(off*100L/data.length);
                // Logs once per 5 percentage points and always at the end, so large files do not
                // flood the listener.
                if (pct >= lastPct+5 || off==data.length){ tip("· sync: 已写 " + (off/1024) + "KB / " + (data.length/1024) + "KB（" + pct + "%）"); lastPct=pct; }
                firstPass = false;
            }
            tip("· sync: 发送 DONE，等待电视 OKAY…");
            byte[] done = new byte[8];
            putId(done, 0, "DONE");
            // The DONE value is the current time in Unix seconds.
            putLe32(done, 4, (int)(System.currentTimeMillis()/1000));
            s.write(done);
            // A single read is expected to hold the whole reply; anything other than OKAY carries
            // an error text after its 8-byte header, which is included in the exception.
            byte[] resp = s.read();
            if (resp == null || resp.length < 8) throw new IOException("sync 无响应（电视没回 OKAY）");
            String id = new String(resp, 0, 4, "US-ASCII");
            if (!"OKAY".equals(id)) { String msg = resp.length>8?new String(resp, 8, resp.length-8, "UTF-8"):""; throw new IOException("sync 失败 " + id + " " + msg); }
            tip("· sync: 电视已确认，校验大小…");
            // Goes through shell, with its retries, so a size mismatch rather than a dropped
            // stream decides whether the push failed.
            String size = shell("wc -c < " + remotePath, 20).trim();
            tip("· sync: 电视端大小=" + size + "，期望=" + data.length);
            if (!size.equals(String.valueOf(data.length))) throw new IOException("sync 写入大小不符（" + size + "/" + data.length + "）");
        } finally { try { s.close(); } catch (Exception ignore) {} }
    }
    /**
     * Copies the low byte of each of the first four characters; every id used here is four ASCII
     * letters.
     */
    private static void putId(byte[] b, int off, String id) { b[off]=(byte)id.charAt(0); b[off+1]=(byte)id.charAt(1); b[off+2]=(byte)id.charAt(2); b[off+3]=(byte)id.charAt(3); }
    /**
     * Little-endian order: 0x12345678 is stored as bytes 78 56 34 12.
     */
    private static void putLe32(byte[] b, int off, int v) { b[off]=(byte)v; b[off+1]=(byte)(v>>8); b[off+2]=(byte)(v>>16); b[off+3]=(byte)(v>>24); }

    /** 稳定通道：base64 解码方式 分块写入＋周期校验＋断点续传＋自动重连。 */
    private static void pushViaBase64(byte[] data, String remotePath, ProgressCallback cb) throws Exception {
        // Makes up to four resumable passes. Each pass restarts from the current remote file size,
        // appends base64 chunks decoded on the TV, and verifies the size periodically and at the
        // end.
        String decCmd = detectB64Cmd();
        tip("· base64 解码器：" + decCmd);
        int cur = b64Chunk;
        Exception last = null;
        for (int attempt=1; attempt<=4; attempt++) {
            tip("· 稳定通道第 " + attempt + " 次尝试，块=" + cur);
            long startOffset = 0;
            try {
                // 断点续传：查已写入字节数
                long at;
                // Reports 0 when the file is missing; unparsable output is also treated as 0.
                try { at = Long.parseLong(shell("[ -f " + remotePath + " ] && wc -c < " + remotePath + " || echo 0", 10).trim()); }
                catch (NumberFormatException nfe) { at = 0; }
                // Every full chunk is a multiple of 3, so a length that is not a multiple of 3, or
                // one longer than the data, cannot be a clean prefix and is deleted.
                if (at > data.length || (at % 3 != 0)) { shell("rm -f " + remotePath, 10); at = 0; }
                startOffset = at;
                tip("· 已有进度 " + at + " 字节，继续传");
                if (cb != null) cb.onProgress(startOffset, data.length);
                // 分块追加
                int off = (int)startOffset;
                int sinceProbe = 0;
                while (off < data.length) {
                    int n = Math.min(cur, data.length - off);
                    String b64 = android.util.Base64.encodeToString(data, off, n, android.util.Base64.NO_WRAP);
                    shell("echo " + b64 + " | " + decCmd + " >> " + remotePath, 20);
                    off += n; sinceProbe += n;
                    if (cb != null) cb.onProgress(off, data.length);
                    // Logs after the first chunk and then about every 8 chunks. With cur 2841 the
                    // interval is 22728 bytes, so off 22728 gives remainder 0, which is under n.
                    if (off == n || off % Math.max(cur*8, 1) < n) tip("· base64: " + (off/1024) + "KB / " + (data.length/1024) + "KB");
                    // Every cur*100 bytes (284100 with 2841-byte chunks) the remote size must
                    // equal off exactly; any mismatch deletes the file and restarts from zero
                    // within this pass.
                    if (sinceProbe >= cur * 100 && off < data.length) {
                        String still = shell("wc -c < " + remotePath, 10).trim();
                        if (still.equals(String.valueOf(off))) { sinceProbe = 0; }
                        else { tip("· 校验失败，电视端=" + still + "，重头再来"); shell("rm -f " + remotePath, 10); off = 0; sinceProbe = 0; if (cb != null) cb.onProgress(0, data.length); }
                    }
                }
                // 完成校验
                String finalSize = shell("wc -c < " + remotePath, 10).trim();
                tip("· base64 完成校验：电视端=" + finalSize + " 期望=" + data.length);
                // On success the chunk size that worked is kept for later pushes.
                if (finalSize.equals(String.valueOf(data.length))) {
                    if (cb != null) cb.onProgress(data.length, data.length);
                    b64Chunk = cur;
                    return;
                }
                shell("rm -f " + remotePath, 10);
                last = new Exception("推送后大小不符（" + finalSize + "/" + data.length + "）");
            } catch (Exception e) {
                last = e;
                tip("· 稳定通道异常：" + last.getMessage());
                // Reconnect so the next attempt appends to what's already written.
                String host = connectedHost;
                // Errors end this pass after a reconnect attempt. The partial file stays so the
                // next pass resumes from its length.
                if (host != null && ctxRef != null) { try { Thread.sleep(500); connect(ctxRef, host); } catch (Exception ignore) {} }
            }
            // 失败：块大小减半（下限 2841 字节）后再次续传
            if (cur > 2841) cur = Math.max(2841, cur / 2 / 3 * 3);
        }
        throw new Exception("推送多次中断，已放弃：" + (last == null ? "未知原因" : last.getMessage()));
    }

    /** 推送走的是否快速通道 sync（否则为 base64 兜底）。 */
    public static boolean usedSync() { return syncOk != null && syncOk == true; }
    /** 当前 base64 通道的块大小（字节）。 */
    public static int currentChunk() { return b64Chunk; }

    /** 全新连接建立就绪后：按该连接真实 maxData 校准 base64 块。 */
    static void calibrateChunk() {
        int payloadBudget = Math.max(1024, maxPayload()-512);
        int raw = (payloadBudget*3)/4 - 128;
        raw = Math.min(raw, 98304);
        int chunk = Math.max(2841, raw);
        chunk -= (chunk % 3);
        b64Chunk = chunk;
    }


    // ====== base64 / 探测 / pull ======
    /** 探测电视端的 base64 解码器（选用第一个能正确解码的）。 */
    public static String detectB64Cmd() throws Exception {
        // Tries toybox first and then a plain base64 on a fixed sample, choosing the first whose
        // output contains "hi"; the result is cached.
        if (b64Cmd != null) return b64Cmd;
        tip("· 探测电视 base64 命令…");
        String a1 = shell("echo aGk= | toybox base64 -d 2>/dev/null", 10);
        if (a1.contains("hi")) { b64Cmd = "toybox base64 -d"; return b64Cmd; }
        String a2 = shell("echo aGk= | base64 -d 2>/dev/null", 10);
        if (a2.contains("hi")) { b64Cmd = "base64 -d"; return b64Cmd; }
        throw new Exception("电视端没有可用的 base64 解码器，无法推送安装");
    }

    /** pull：读取电视端文件并返回内容。 */
    public static byte[] pullFile(String remotePath) throws Exception {
        // 电视端 base64 编码输出，去掉所有空白后整体解码
        String enc = detectB64Cmd();
        // Dropping " -d" turns the detected decoder into the matching encoder, so the TV
        // base64-encodes the file and the text survives the shell stream.
        String realEnc = enc.replace(" -d", "");
        String out = shell(realEnc + " " + remotePath, 240);
        // Line breaks from the encoder are removed before decoding; the long 240-second timeout
        // allows for large files.
        out = out.replaceAll("\\s","");
        if (out.length() == 0) throw new Exception("电视端文件为空或读取失败：" + remotePath);
        return android.util.Base64.decode(out, android.util.Base64.DEFAULT);
    }

    // ====== 上次连接 IP 持久化 ======
    public static String loadLastIp(android.content.Context ctx) {
        // Returns an empty string when nothing has been saved yet.
        return ctx.getSharedPreferences("tvtools", Context.MODE_PRIVATE).getString("last_ip", "");
    }
    public static void saveLastIp(android.content.Context ctx, String ip) {
        // apply writes asynchronously, so a load right after may still see the value in memory.
        ctx.getSharedPreferences("tvtools", Context.MODE_PRIVATE).edit().putString("last_ip", ip).apply();
    }

    /** 只读文件的 [offset, offset+length) 范围（base64-safe byte-accurate）。 */
    public static byte[] readRange(String remotePath, long offset, int length) throws Exception {
        // round offset to a 1024 block for dd, compute skip within it
        long skipBlocks = (offset / 1024);
        long skipBytes = offset - skipBlocks * 1024;
        int countBlocks = (int)((skipBytes + length + 1023) / 1024);
        String dec = detectB64Cmd();
        String realEnc = dec.replace(" -d", "");
        String cmd = "dd if=" + remotePath + " bs=1024 skip=" + skipBlocks + " count=" + countBlocks + " 2>/dev/null | " + realEnc + " | tr -d '\\n'";
        String out = shell(cmd, 60).replaceAll("\\s","");
        byte[] all = android.util.Base64.decode(out, android.util.Base64.DEFAULT);
        // trim the skip alignment
        int lead = (int)skipBytes;
        // A read that ends before the offset, such as past end of file, yields an empty array; a
        // read that ends inside the range returns only the bytes available.
        if (lead >= all.length) return new byte[0];
        int clen = Math.min(all.length, lead + length) - lead;
        byte[] res = new byte[clen];
        System.arraycopy(all, lead, res, 0, clen);
        return res;
    }

}
