package com.talrora.tvtools;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Test helper: the TV stand-in (stubs/tv), started once per JVM, and a user's hands on a screen. */
final class Tv {
    /**
     * Created once under target and passed as --state to every server this class starts.
     */
    static Path state;
    private static String host, noSyncHost;

    private Tv() {}

    /** "127.0.0.1:PORT" of the stand-in; with sync=false, of a second one that refuses sync:. */
    static synchronized String host(boolean sync) throws Exception {
        // Synchronized and lazy: the first caller creates the state directory and starts the main
        // server, and later calls reuse it.
        if (host == null) {
            state = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "tv-state");
            host = start();
        }
        if (!sync && noSyncHost == null) noSyncHost = start("--no-sync");
        return sync ? host : noSyncHost;
    }

    private static String start(String... extra) throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port, which is released for the server to take.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        ProcessBuilder pb = new ProcessBuilder("python3", "stubs/tv/tvd.py", "--port", "" + port,
                "--state", state.toString());
        pb.command().addAll(java.util.Arrays.asList(extra));
        Process p = pb.redirectErrorStream(true).start();
        // The server process is destroyed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        // Blocks until the server's first output line; stderr is merged in, so a startup error
        // ends up in the exception text.
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        if (line == null || !line.startsWith("TV stand-in")) throw new IllegalStateException("stand-in: " + line);
        return "127.0.0.1:" + port;
    }

    /** The texts a user sees on the screen. */
    static String screen(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden views, such as rows set GONE by the filter, and everything under them are left
        // out.
        if (!v.isShown()) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The first shown text view under root whose text (or, for a field, hint) holds the words. */
    static TextView find(View root, String words) {
        // Depth-first, returning the first match; an EditText matches by its hint, not by what was
        // typed in it.
        if (!root.isShown()) return null;
        if (root instanceof TextView) {
            TextView t = (TextView) root;
            CharSequence s = t instanceof EditText ? t.getHint() : t.getText();
            if (s != null && s.toString().contains(words)) return t;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), words);
                if (t != null) return t;
            }
        }
        return null;
    }

    static TextView find(Activity a, String words) {
        TextView t = find(a.getWindow().getDecorView(), words);
        // On failure the whole shown screen goes into the message to help diagnosis.
        if (t == null) fail("not on screen: " + words + "\n" + screen(a));
        return t;
    }

    static void click(Activity a, String label) { find(a, label).performClick(); }

    static void type(Activity a, String hint, String text) { find(a, hint).setText(text); }

    /** The row (text + its button) that shows the words. */
    static View row(Activity a, String words) { return (View) find(a, words).getParent(); }

    /** Lets the background work run until the screen shows the words. */
    static void waitFor(Activity a, String words) throws InterruptedException {
        waitUntil(() -> screen(a).contains(words), () -> "waited for: " + words + "\n" + screen(a));
    }

    static void waitUntil(BooleanSupplier done, Supplier<String> what) throws InterruptedException {
        // Each wait gives up after 90 seconds.
        long end = System.currentTimeMillis() + 90_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail(what.get());
            // Runs the queued main-looper tasks; without it, runOnUiThread posts from worker
            // threads would not run and the screen would never change.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Connects from the screen, as a user does. */
    static void connect(Activity a, String hostPort) throws InterruptedException {
        type(a, "电视 IP", hostPort);
        click(a, "连接电视");
        // Waits for the host exactly as typed, so callers pass a full "host:port".
        waitFor(a, "已连接 " + hostPort);
    }
}
