/*
 * Drives MainActivity through Robolectric as a user would, using Tv to type, click and wait,
 * against the python TV server that Tv starts. Each test checks both the screen text and the TV's
 * package list read through TvAdb. setUp reconnects and reinstalls every uninstalled package, so
 * each test starts from the full list. settle waits for all "tv-work" threads, so one test's icon
 * loading does not overlap the next test's TV calls.
 */
package com.talrora.tvtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Jobs 1-6, run from MainActivity's screen against the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private String host;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // The sync-capable server, started once and shared by every test in the JVM.
        host = Tv.host(true);
        // every app the last test removed is back on the TV
        TvAdb.connect(RuntimeEnvironment.getApplication(), host);
        // "pm list packages -u" also lists removed packages; cut keeps the text after "package:",
        // and install-existing puts each one back for user 0.
        TvAdb.shell("for p in $(pm list packages -u | cut -d: -f2); do pm install-existing $p >/dev/null; done", 30);
        // Built after the TV is reset; its IP field holds the host saved by the last successful
        // connect.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The screen's background work (icons still loading) ends before the next test talks to the TV. */
    @After
    public void settle() throws Exception {
        // MainActivity.work names its threads "tv-work", so this waits until no such thread is
        // alive.
        Tv.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("tv-work")),
                () -> "background work still running");
    }

    private String tvPackages() throws Exception { return TvAdb.shell("pm list packages", 30); }

    /**
     * Connects first because scan() needs a live connection, then waits for the count line that
     * the UI step writes.
     */
    private void scan() throws Exception {
        Tv.connect(a, host);
        Tv.click(a, "扫描电视应用");
        Tv.waitFor(a, "电视上共");
    }

    @Test
    public void connectsToTheTvAndShowsIt() throws Exception {
        Tv.click(a, "连接电视");
        // The empty-IP check runs on the UI thread before any work starts, so no waiting is
        // needed.
        assertTrue(Tv.screen(a).contains("请先输入电视的 IP 地址"));

        // Expects nothing to answer on port 1, so connect throws and work() shows the failure
        // text.
        Tv.type(a, "电视 IP", "127.0.0.1:1");
        Tv.click(a, "连接电视");
        Tv.waitFor(a, "连接电视失败（");

        Tv.connect(a, host);
        // Waits for the model line from safeProductLine, which arrives in the same status text as
        // "已连接".
        Tv.waitFor(a, "HT65X1 · Android 9");
        assertTrue(Tv.screen(a).contains("· 机型：HT65X1 · Android 9"));
        // A new activity reads the host that the successful connect saved.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(host, Tv.find(again, "电视 IP").getText().toString());
    }

    /** In NATIVE graphics, as the start draws the screen, so that icons are really decoded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scansTheTvsAppsWithIconsRisksAndFilter() throws Exception {
        scan();
        String s = Tv.screen(a);
        // Pins the row layout: name, risk label and promo mark, then the package, then the
        // description, joined by newlines.
        assertTrue(s, s.contains("海信广告 SDK  [安全可卸]  【推广】\ncom.hisense.business.ad\n开机/桌面广告"));
        assertTrue(s, s.contains("聚好看（海信首页）  [受保护]\ncom.jamdeo.tv.vod"));
        assertTrue(s, s.contains("遥控器监测/升级  [受保护]\ncom.hisense.remoteupgrade"));
        assertTrue(s, s.contains("第三方 · 天气  [安全可卸]\ncom.acme.tv.weather"));
        assertTrue(s, s.contains("第三方 · 用途不明  [谨慎]\ncom.qwzx.plq"));

        // The icon is child 0 of the row, where addAppRow inserts it.
        ImageView icon = (ImageView) ((ViewGroup) Tv.row(a, "com.qwzx.plq")).getChildAt(0);
        Tv.waitUntil(() -> icon.getDrawable() != null, () -> "no icon for com.qwzx.plq");

        // "代理" is in com.acme.adproxy's gloss only, so its row stays while com.qwzx.plq's row is
        // hidden.
        Tv.type(a, "筛选", "代理");
        s = Tv.screen(a);
        assertTrue(s, s.contains("com.acme.adproxy"));
        assertFalse(s, s.contains("com.qwzx.plq"));
    }

    @Test
    public void uninstallsOneAppWhereItIsNotLocked() throws Exception {
        scan();
        assertNotNull(Tv.find(Tv.row(a, "com.jamdeo.tv.vod"), "已锁定"));
        // com.android.systemui has neither an uninstall button nor a removable flag, so the search
        // in its row finds nothing.
        assertNull(Tv.find(Tv.row(a, "com.android.systemui"), "卸载"));

        Tv.find(Tv.row(a, "com.acme.tv.weather"), "卸载").performClick();
        Tv.waitFor(a, "com.acme.tv.weather：Success");
        // The row is gone from the screen because the answer contained "Success".
        assertNull(Tv.find(a.getWindow().getDecorView(), "第三方 · 天气"));
        assertFalse(tvPackages().contains("com.acme.tv.weather"));
    }

    @Test
    public void cleansThePromoAppsInOneTap() throws Exception {
        scan();
        Tv.click(a, "一键清理推广");
        // Exactly three scanned packages are both promo and removable; remoteupgrade is protected
        // and adproxy is not promo, so both stay on the TV.
        Tv.waitFor(a, "一键清理完成：卸载了 3 个推广应用（共 3 个）");
        String left = tvPackages();
        assertFalse(left.contains("com.hisense.business.ad"));
        assertFalse(left.contains("com.hisense.platformreport"));
        assertFalse(left.contains("com.xiaomi.mitv.shop"));
        assertTrue(left.contains("com.hisense.remoteupgrade"));
        assertTrue(left.contains("com.acme.adproxy"));
    }

    @Test
    public void restoresARemovedApp() throws Exception {
        // Removed straight through TvAdb, so the restore list finds exactly this one package.
        TvAdb.shell("pm uninstall -k --user 0 com.qwzx.plq", 30);
        Tv.connect(a, host);
        Tv.click(a, "恢复已卸载的应用");
        Tv.waitFor(a, "可恢复 1 个应用");
        Tv.find(Tv.row(a, "com.qwzx.plq"), "恢复").performClick();
        Tv.waitFor(a, "com.qwzx.plq：Package com.qwzx.plq installed for user: 0");
        assertTrue(tvPackages().contains("package:com.qwzx.plq"));
    }

    @Test
    public void installsAnApkFromThePhone() throws Exception {
        // The python script builds an installable APK for the package com.demo.fresh.
        File apk = new File("target/fresh.apk");
        assertEquals(0, new ProcessBuilder("python3", "stubs/tv/tvd.py", "--apk", "com.demo.fresh", apk.getPath())
                .inheritIO().start().waitFor());
        Tv.connect(a, host);
        // Storage permission starts ungranted here, so the click only asks for it and leaves the
        // file unchecked.
        Tv.type(a, "APK 路径", "/no/such.apk");
        Tv.click(a, "安装 APK 到电视");
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(Tv.screen(a).contains("需要读取手机存储的权限"));

        // Once granted, the same click gets past the permission check and fails on the missing
        // file.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Tv.click(a, "安装 APK 到电视");
        assertTrue(Tv.screen(a).contains("找不到文件：/no/such.apk"));

        Tv.type(a, "APK 路径", apk.getAbsolutePath());
        // Calls the permission callback directly; it runs install() again, which reads the new
        // path from the field.
        a.onRequestPermissionsResult(MainActivity.REQ_STORAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Tv.waitFor(a, "安装结果：Success\n推送通道：sync 快速通道");
        assertTrue(tvPackages().contains("package:com.demo.fresh"));
        // The server works on this machine's filesystem, so the removal of the pushed copy can be
        // checked directly.
        assertFalse(new File("/data/local/tmp/fresh.apk").exists());
    }
}
