/*
 * Keeps per-package PNG icons in an icons folder under the app's files directory, reads them from
 * there and, when absent, pulls them from the device through TvAdb: a shell wc gives the APK size,
 * then ZipIcon reads byte ranges to extract the icon. get fills the cache; cached and decode only
 * read it. Every lookup goes through dir, which empties the folder when the app's version code
 * differs from the one last stored.
 */
package com.talrora.tvtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/** 按需取图标：从本机缓存读；缺则走设备（TvAdb）精准抽取 APK 图标并缓存。 */
public final class IconFetch {
    private IconFetch() {}

    private static File dir(Context c) {
        File d = new File(c.getFilesDir(), "icons");
        // 版本号变化时清空旧缓存
        SharedPreferences sp = c.getSharedPreferences("tvtools", Context.MODE_PRIVATE);
        int saved = sp.getInt("icon_cache_ver", 0);
        // Stays 0 if the lookup fails.
        int cur = 0;
        try { cur = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode; }
        catch (Exception ignored) {}
        if (saved != cur && d.exists()) {
            File[] fs = d.listFiles();
            if (fs != null) for (File f : fs) f.delete();
        }
        if (saved != cur) sp.edit().putInt("icon_cache_ver", cur).apply();
        if (!d.exists()) d.mkdirs();
        return d;
    }

    public static java.io.File cached(Context c, String pkg) {
        // Characters outside letters, digits, dot, underscore and hyphen become underscores, e.g.
        // "com.a b" maps to "com.a_b.png"; files of 100 bytes or less count as absent.
        File f = new File(dir(c), pkg.replaceAll("[^A-Za-z0-9._-]", "_") + ".png");
        return (f.exists() && f.length() > 100) ? f : null;
    }

    /** 精准抽取 + 校验 + 缓存；已缓存返回路径，抽不到/校验失败返回 null。 */
    public static java.io.File get(Context c, String pkg, String apkPath) {
        java.io.File f = cached(c, pkg);
        if (f != null) return f;
        try {
            if (apkPath == null || apkPath.isEmpty()) return null;
            // Each single quote becomes '\'' so the path stays one shell word inside the quotes.
            String sz = TvAdb.shell("wc -c < '" + apkPath.replace("'", "'\\''") + "'", 15);
            long size = Long.parseLong(sz.trim());
            byte[] png = ZipIcon.extractIcon((o, l) -> TvAdb.readRange(apkPath, o, l), size);
            if (png == null || png.length < 100) return null;
            // Only bytes that decode as a bitmap are written; any exception, such as non-numeric
            // wc output, returns null.
            if (BitmapFactory.decodeByteArray(png, 0, png.length) == null) return null;
            f = new File(dir(c), pkg.replaceAll("[^A-Za-z0-9._-]", "_") + ".png");
            try (FileOutputStream os = new FileOutputStream(f)) { os.write(png); }
            return f;
        } catch (Exception e) { return null; }
    }

    public static Bitmap decode(Context c, String pkg) {
        File f = cached(c, pkg);
        return f == null ? null : BitmapFactory.decodeFile(f.getAbsolutePath());
    }
}
