/*
 * Draws a square badge: a rounded square filled with the given colour, then one of six white
 * stroked outlines picked by the type code. Outline coordinates are written in a 24-unit box that
 * onDraw translates and scales into the central 54% of the view, so the 2.1 stroke width scales
 * with it. onMeasure always requests 42dp square, whatever the parent's specs.
 */
package com.talrora.tvtools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * 彩色徽章小图标：纯色圆角底 + 白色单线笔画。
 * 单粗笔、无填充，整块着底色。
 */
public class BadgeIconView extends View {
    /**
     * Type codes for the constructor; any other value matches no case, leaves the path empty and
     * draws only the background.
     */
    public static final int SCAN = 0, TV = 1, BOX = 2, RESTORE = 3, PULSE = 4, GAUGE = 5;

    private final int type;
    private final int color;
    private final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeIconView(Context c, int color, int type) {
        super(c);
        this.color = color;
        this.type = type;
        bg.setColor(color);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas cv) {
        // Only the width is read and the badge is drawn as an s-by-s square; onMeasure requests
        // equal sides.
        float s = getWidth();
        // Corner radius is 30% of the side, e.g. s=84 gives r=25.2.
        float r = s * 0.30f;
        cv.drawRoundRect(new RectF(0, 0, s, s), r, r, bg);

        float iw = s * 0.54f;          // 内描边区域
        // With s=84: iw=45.36, sc=1.89, off=19.32, so the 2.1 stroke ends up about 3.97px wide.
        float sc = iw / 24f;           // 24px svg 视口 → 画布
        // Saved so the translate and scale below are undone by restore and don't affect later
        // drawing.
        cv.save();
        float off = (s - iw) / 2f;
        cv.translate(off, off);
        cv.scale(sc, sc);
        line.setStrokeWidth(2.1f);

        Path p = new Path();
        switch (type) {
            case SCAN:                                        // 放大镜 🔍
                p.addCircle(10, 10, 6, Path.Direction.CW);
                p.moveTo(14.6f, 14.6f); p.lineTo(19.5f, 19.5f);
                break;
            case TV:                                          // 电视 📺
                p.addRoundRect(new RectF(3, 6, 21, 17.5f), 2.5f, 2.5f, Path.Direction.CW);
                p.moveTo(8.5f, 21); p.lineTo(15.5f, 21);
                p.moveTo(12, 6); p.lineTo(8, 2.5f);
                p.moveTo(12, 6); p.lineTo(16, 2.5f);
                break;
            case BOX:                                         // 收件盒 📥
                p.moveTo(12, 3.5f); p.lineTo(12, 13.5f);
                p.moveTo(8, 10); p.lineTo(12, 14); p.lineTo(16, 10);
                p.moveTo(4.5f, 15.5f); p.lineTo(4.5f, 20); p.lineTo(19.5f, 20); p.lineTo(19.5f, 15.5f);
                break;
            case RESTORE:                                     // 循环箭头 🔄
                // The arc starts at 240° and sweeps 260°, leaving a gap where the separate hook
                // below is drawn.
                p.arcTo(new RectF(5, 5, 19, 19), 240, 260);
                p.moveTo(5.6f, 4.5f); p.lineTo(5.6f, 9.5f); p.lineTo(10.6f, 9.5f);
                break;
            case PULSE:                                       // 脉冲 📊
                p.moveTo(3, 12); p.lineTo(7.5f, 12); p.lineTo(9.5f, 6.5f);
                p.lineTo(13, 17.5f); p.lineTo(15, 12); p.lineTo(21, 12);
                break;
            case GAUGE:                                       // 测速 ⏱
                // Upper half of the circle, from 180° through 360°.
                p.arcTo(new RectF(4, 5, 20, 21), 180, 180);
                p.moveTo(12, 13); p.lineTo(16.5f, 8.8f);
                p.addCircle(12, 13, 1.4f, Path.Direction.CW);
                break;
        }
        cv.drawPath(p, line);
        cv.restore();
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        // The specs are ignored.
        int s = dp(42);
        setMeasuredDimension(s, s);
    }

    /**
     * Truncates, e.g. 42 at density 1.5 gives 63.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }
}
