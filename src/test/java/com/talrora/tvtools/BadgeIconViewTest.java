/*
 * Renders each BadgeIconView type into a bitmap under native graphics. It checks that the badge
 * fill has the given colour near the top centre, that white strokes appear, and that no two types
 * share the same 12 x 12 stroke pattern. An unknown type draws no strokes.
 */
package com.talrora.tvtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

/** Job 10: each of the six badges draws its own white strokes on its colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgeIconViewTest {

    /**
     * UNSPECIFIED lets the view choose its own size, and the bitmap matches it exactly.
     */
    private static Bitmap draw(int type) {
        BadgeIconView v = new BadgeIconView(RuntimeEnvironment.getApplication(), 0xFF1E88E5, type);
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap bm = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        return bm;
    }

    /** Which cells of a 12 x 12 grid hold white stroke pixels. */
    private static String strokes(Bitmap bm) {
        StringBuilder sb = new StringBuilder();
        // The bitmap's width serves for both axes, so the grid assumes a square badge.
        int s = bm.getWidth();
        for (int gy = 0; gy < 12; gy++)
            for (int gx = 0; gx < 12; gx++) {
                boolean white = false;
                // Cell bounds use integer division, so every pixel falls in exactly one cell: for
                // width 100, cell 0 covers 0..7, cell 1 covers 8..15 and cell 11 ends at 99.
                for (int y = gy * s / 12; y < (gy + 1) * s / 12; y++)
                    for (int x = gx * s / 12; x < (gx + 1) * s / 12; x++)
                        white |= bm.getPixel(x, y) == 0xFFFFFFFF;
                sb.append(white ? '#' : '.');
            }
        return sb.toString();
    }

    @Test
    public void drawsSixDistinctBadges() {
        Set<String> seen = new HashSet<>();
        for (int type : new int[]{BadgeIconView.SCAN, BadgeIconView.TV, BadgeIconView.BOX,
                BadgeIconView.RESTORE, BadgeIconView.PULSE, BadgeIconView.GAUGE}) {
            Bitmap bm = draw(type);
            int centre = bm.getWidth() / 2;
            // Samples a tenth of the width down from the top in the centre column, where the fill
            // is expected with no stroke over it.
            assertEquals(0xFF1E88E5, bm.getPixel(centre, bm.getWidth() / 10));
            String marks = strokes(bm);
            assertTrue(type + " draws no strokes", marks.contains("#"));
            assertTrue(type + " looks like another badge", seen.add(marks));
        }
        // 99 is not one of the six types, and the badge for it has no white cell.
        assertEquals(-1, strokes(draw(99)).indexOf('#'));
    }
}
