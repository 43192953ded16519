/*
 * Builds one scrolling screen in code that drives a TV over ADB through TvAdb: connect by IP, list
 * packages, uninstall for user 0, remove promo packages in one tap, reinstall removed ones, and
 * push an APK from the phone and install it. Each handler checks its input on the UI thread, then
 * hands the ADB work to work(). work() runs it on a "tv-work" thread and reports results, or
 * exception text, back to status through runOnUiThread. The rows map, filled by scan, is the state
 * that filtering, single uninstall and one-tap cleanup all read and shrink, so cleanup finds
 * nothing until a scan has run.
 */
package com.talrora.tvtools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** 主界面：连接电视、扫描/卸载/一键清理推广、恢复已卸载、从手机装 APK。界面全部用代码搭。 */
public class MainActivity extends Activity {
    /**
     * onRequestPermissionsResult matches this code to resume install(), and tests call that
     * callback with it directly.
     */
    static final int REQ_STORAGE = 1;
    /**
     * Indexed by Apps.Info.risk in addAppRow, so a risk outside 0..2 would throw
     * ArrayIndexOutOfBoundsException when the row is built.
     */
    private static final String[] RISK = {"安全可卸", "谨慎", "受保护"};

    private EditText ipField, filterField, apkField;
    /**
     * status carries each job's result or error; progress is written only by the
     * TvAdb.attemptListener set in onCreate.
     */
    private TextView status, progress;
    private LinearLayout appList, restoreList;
    /** 扫描到的应用（包名 → 行），筛选和一键清理都按它来 */
    private final Map<String, Row> rows = new LinkedHashMap<>();

    /**
     * One scanned app: its row view for hiding and removal, an icon slot that the icon loop fills
     * later, and lowercased search text that applyFilter matches against.
     */
    private static final class Row {
        final View view; final ImageView icon; final String search;
        Row(View v, ImageView i, String s) { view = v; icon = i; search = s; }
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, which work() catches and shows in
     * status.
     */
    interface Job { void run() throws Exception; }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(12);
        root.setPadding(pad, pad, pad, pad);

        ipField = field("电视 IP，或 IP:端口");
        // Prefills the last host, which connect() saves only after TvAdb.connect returns without
        // throwing.
        ipField.setText(TvAdb.loadLastIp(this));
        root.addView(ipField);
        root.addView(feature(BadgeIconView.TV, 0xFF1E88E5, "连接电视", v -> connect()));
        status = new TextView(this);
        progress = new TextView(this);
        progress.setTextColor(0xFF757575);
        root.addView(status);
        root.addView(progress);

        root.addView(feature(BadgeIconView.SCAN, 0xFF43A047, "扫描电视应用", v -> scan()));
        root.addView(button("一键清理推广", v -> cleanPromo()));
        filterField = field("筛选：包名 / 名称 / 用途（如 广告）");
        filterField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { applyFilter(); }
        });
        root.addView(filterField);
        appList = column();
        root.addView(appList);

        root.addView(feature(BadgeIconView.RESTORE, 0xFFFB8C00, "恢复已卸载的应用", v -> restore()));
        restoreList = column();
        root.addView(restoreList);

        apkField = field("手机上的 APK 路径，如 /sdcard/Download/a.apk");
        root.addView(apkField);
        root.addView(feature(BadgeIconView.BOX, 0xFF8E24AA, "安装 APK 到电视", v -> install()));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
        // TvAdb.connect runs on a worker thread and reports each attempt step here, so the text is
        // posted to the UI thread; a static field, so each new activity replaces the previous
        // listener.
        TvAdb.attemptListener = msg -> runOnUiThread(() -> progress.setText(msg));
    }

    // ====== 1. 连接 ======
    private void connect() {
        // Trimmed, so input made only of spaces counts as empty and is rejected before any thread
        // starts.
        final String host = ipField.getText().toString().trim();
        if (host.isEmpty()) { status.setText("请先输入电视的 IP 地址"); return; }
        status.setText("正在连接 " + host + " …");
        work(() -> {
            TvAdb.connect(this, host);
            // Saved after connect and not before it, so a failing host never replaces the
            // remembered one.
            TvAdb.saveLastIp(this, host);
            String line = TvAdb.safeProductLine();
            show("已连接 " + TvAdb.getHost() + "\n" + line);
        });
    }

    // ====== 2. 扫描 ======
    private void scan() {
        status.setText("正在读取电视上的应用…");
        work(() -> {
            // "-f" adds each APK path, which IconFetch needs to pull the icon.
            final List<String[]> apps = packages(TvAdb.shell("pm list packages -f", 30));
            // All rows are built in one UI pass before any icon is fetched, so the list appears at
            // once and icons fill in one by one.
            runOnUiThread(() -> {
                appList.removeAllViews();
                rows.clear();
                for (String[] a : apps) addAppRow(a[1]);
                // Reapplies the text already in the filter field, so a fresh scan hides the rows
                // that do not match it.
                applyFilter();
                status.setText("电视上共 " + apps.size() + " 个应用");
            });
            for (String[] a : apps) {
                // A null from IconFetch.get skips the package, which keeps an empty ImageView.
                if (IconFetch.get(this, a[1], a[0]) == null) continue;
                final Bitmap bm = IconFetch.decode(this, a[1]);
                // The row is looked up again on the UI thread because an uninstall or a new scan
                // may have removed it meanwhile; a missing row or a failed decode leaves things as
                // they are.
                runOnUiThread(() -> { Row r = rows.get(a[1]); if (r != null && bm != null) r.icon.setImageBitmap(bm); });
            }
        });
    }

    /** pm list packages 的输出 → {APK 路径, 包名}；路径里也可能有 '='，按最后一个切。 */
    static List<String[]> packages(String out) {
        List<String[]> list = new ArrayList<>();
        for (String line : out.split("\n")) {
            line = line.trim();
            if (!line.startsWith("package:")) continue;
            int eq = line.lastIndexOf('=');
            // 8 is the length of "package:", which holds no '=', so any '=' that is found sits at
            // index 8 or later and both substrings are valid.
            list.add(new String[]{eq < 0 ? "" : line.substring(8, eq), line.substring(Math.max(eq + 1, 8))});
        }
        return list;
    }

    private void addAppRow(String pkg) {
        Apps.Info info = info(pkg);
        View end;
        // Only packages that are neither protected nor critical get an uninstall button; the
        // others get a plain "已锁定" label, so this screen offers them no removal.
        if (removable(pkg)) end = button("卸载", v -> uninstall(pkg));
        else { end = new TextView(this); ((TextView) end).setText("已锁定"); }
        LinearLayout row = row(info.name + "  [" + RISK[info.risk] + "]" + (Apps.looksPromo(pkg) ? "  【推广】" : "")
                + "\n" + pkg + "\n" + info.desc, end);
        ImageView icon = new ImageView(this);
        // Inserted at index 0, ahead of the text; scansTheTvsAppsWithIconsRisksAndFilter reads
        // getChildAt(0) as the icon.
        row.addView(icon, 0, new LinearLayout.LayoutParams(dp(40), dp(40)));
        appList.addView(row);
        String gloss = Words.glossPackage(pkg);
        // Search text joins package, name, description and the Words gloss, lowercased with
        // Locale.ROOT. A query can therefore match gloss words that are not in the package name,
        // e.g. "代理" finds com.acme.adproxy.
        rows.put(pkg, new Row(row, icon, (pkg + "\n" + info.name + "\n" + info.desc + "\n"
                + (gloss == null ? "" : gloss)).toLowerCase(Locale.ROOT)));
    }

    /** 库里有的按库，否则按包名推测 */
    private static Apps.Info info(String pkg) { return Apps.has(pkg) ? Apps.get(pkg) : Apps.guess(pkg); }

    /**
     * Case-insensitive substring match against Row.search; an empty query shows every row, and
     * GONE rows take no space.
     */
    private void applyFilter() {
        String q = filterField.getText().toString().trim().toLowerCase(Locale.ROOT);
        for (Row r : rows.values()) r.view.setVisibility(q.isEmpty() || r.search.contains(q) ? View.VISIBLE : View.GONE);
    }

    // ====== 3. 卸载 / 4. 一键清理 ======
    private static boolean removable(String pkg) { return !Apps.isProtect(pkg) && !Apps.isCritical(pkg); }

    private static String uninstallOne(String pkg) throws Exception {
        // With -k and --user 0, pm removes the package for user 0 but keeps it on the device,
        // which is what lets restore() bring it back with install-existing. The raw pm answer is
        // returned, and callers look for "Success" in it.
        return TvAdb.shell("pm uninstall -k --user 0 " + pkg, 30);
    }

    private void uninstall(String pkg) {
        work(() -> {
            String answer = uninstallOne(pkg);
            runOnUiThread(() -> {
                status.setText(pkg + "：" + answer);
                // The row goes only when the answer contains "Success"; otherwise the pm text
                // stays in status and the row stays.
                if (answer.contains("Success")) removeRow(pkg);
            });
        });
    }

    private void removeRow(String pkg) {
        Row r = rows.remove(pkg);
        if (r != null) appList.removeView(r.view);
    }

    private void cleanPromo() {
        final List<String> promo = new ArrayList<>();
        // Works from the rows of the last scan, not from a fresh package list. The names are
        // copied into a list before the thread starts, so the worker never iterates the map that
        // the UI thread changes.
        for (String pkg : rows.keySet()) if (Apps.looksPromo(pkg) && removable(pkg)) promo.add(pkg);
        if (promo.isEmpty()) { status.setText("列表里没有推广类应用（请先扫描）"); return; }
        status.setText("正在清理 " + promo.size() + " 个推广应用…");
        work(() -> {
            final List<String> done = new ArrayList<>();
            // Uninstalls one at a time, and a failed answer counts toward the total but not toward
            // done. An exception stops the loop, and the UI step below is then skipped, so no rows
            // are removed even for packages already uninstalled.
            for (String pkg : promo) if (uninstallOne(pkg).contains("Success")) done.add(pkg);
            runOnUiThread(() -> {
                for (String pkg : done) removeRow(pkg);
                // E.g. 3 promo packages with 2 successes shows "卸载了 2 个推广应用（共 3 个）".
                status.setText("一键清理完成：卸载了 " + done.size() + " 个推广应用（共 " + promo.size() + " 个）");
            });
        });
    }

    // ====== 5. 恢复 ======
    private void restore() {
        status.setText("正在查找已卸载的应用…");
        work(() -> {
            // The plain list holds packages installed for the current user; "-u" also lists ones
            // uninstalled but kept on the device, and the difference is what can be restored.
            List<String> now = new ArrayList<>();
            for (String[] a : packages(TvAdb.shell("pm list packages", 30))) now.add(a[1]);
            final List<String> gone = new ArrayList<>();
            for (String[] a : packages(TvAdb.shell("pm list packages -u", 30))) if (!now.contains(a[1])) gone.add(a[1]);
            runOnUiThread(() -> {
                restoreList.removeAllViews();
                for (String pkg : gone) {
                    // Each restore button runs install-existing on its own worker and shows the pm
                    // answer; the row stays listed after a successful restore.
                    restoreList.addView(row(info(pkg).name + "\n" + pkg,
                            button("恢复", v -> work(() ->
                                    show(pkg + "：" + TvAdb.shell("cmd package install-existing " + pkg, 30))))));
                }
                status.setText(gone.isEmpty() ? "没有可恢复的应用" : "可恢复 " + gone.size() + " 个应用");
            });
        });
    }

    // ====== 6. 安装 APK ======
    private void install() {
        // Runtime permission checks apply from API 23; below that the install proceeds directly.
        if (Build.VERSION.SDK_INT >= 23 && Permissions.checkPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Permissions.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_STORAGE);
            // Stops here; onRequestPermissionsResult calls install() again on a grant, and that
            // call reads the path field anew.
            status.setText("需要读取手机存储的权限，允许后会继续安装");
            return;
        }
        final File apk = new File(apkField.getText().toString().trim());
        // Checked only after the permission step, since reading the file depends on it.
        if (!apk.isFile()) { status.setText("找不到文件：" + apk.getPath()); return; }
        // The TV-side copy keeps the phone file's name under /data/local/tmp, from where pm
        // installs it.
        final String remote = "/data/local/tmp/" + apk.getName();
        status.setText("正在推送 " + apk.getName() + " …");
        work(() -> {
            // The whole APK is read into memory before pushing.
            byte[] data = Files.readAllBytes(apk.toPath());
            // Percent of bytes written, e.g. 150000 of 300000 shows 50%; an empty file (total 0)
            // shows 100% instead of dividing by zero.
            TvAdb.pushBytes(data, remote, (w, total) -> show("推送中 " + (total == 0 ? 100 : w * 100 / total) + "%"));
            // Given 120 s, longer than the 30 s of the other pm calls.
            String answer = TvAdb.shell("pm install -r " + remote, 120);
            // Reports which channel the last push used; for base64 it adds TvAdb's current chunk
            // size.
            String via = TvAdb.usedSync() ? "sync 快速通道" : "base64 稳定通道（每块 " + TvAdb.currentChunk() + " 字节）";
            // The temporary copy is removed once pm has answered, whatever the answer was.
            TvAdb.shell("rm -f " + remote, 15);
            show("安装结果：" + answer + "\n推送通道：" + via);
        });
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        // Resumes install() only when the storage request was granted; a denial leaves the
        // permission message in status.
        if (code == REQ_STORAGE && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) install();
    }

    // ====== 小工具 ======
    /** ADB 活都在后台线程跑，出错时把异常信息显示出来。 */
    private void work(Job job) {
        // Each job gets its own thread, so jobs can overlap; the "tv-work" name is what the tests
        // wait on to see background work finish.
        new Thread(() -> {
            try { job.run(); }
            catch (Exception e) { show(e.getMessage() == null ? e.toString() : e.getMessage()); }
        }, "tv-work").start();
    }

    /**
     * Callable from worker threads, since the text is posted to the UI thread.
     */
    private void show(String text) { runOnUiThread(() -> status.setText(text)); }

    private View feature(int type, int color, String label, View.OnClickListener click) {
        LinearLayout line = new LinearLayout(this);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.addView(new BadgeIconView(this, color, type));
        // Width 0 with weight 1 makes the button take all width left after the badge.
        line.addView(button(label, click), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return line;
    }

    private Button button(String label, View.OnClickListener click) {
        Button b = new Button(this);
        b.setText(label);
        b.setOnClickListener(click);
        return b;
    }

    /** 一行：说明文字占满，右边是按钮或标记 */
    private LinearLayout row(String text, View end) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView t = new TextView(this);
        t.setText(text);
        // Same weight rule: the text takes the space left of the end control.
        row.addView(t, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(end);
        return row;
    }

    private EditText field(String hint) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setSingleLine(true);
        return e;
    }

    private LinearLayout column() {
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    /**
     * dp to pixels: at density 2.0, dp(12) = 24; the cast truncates fractions.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }
}
