/*
 * Checks BaselineImageSpan with fixed font metrics, ascent -30 and descent 8, so a line is 38
 * pixels tall. getSize must return the icon's width and change the metrics only for an icon taller
 * than the line. draw must move the canvas exactly once, to the icon's place.
 */
package com.norravik.vollago.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The icon in a post row's title: the line it sits in, and where it is drawn. */
@RunWith(RobolectricTestRunner.class)
public class BaselineImageSpanTest {

    private static Paint.FontMetricsInt text() {
        Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
        fm.top = fm.ascent = -30;
        fm.bottom = fm.descent = 8;
        return fm;
    }

    @Test
    public void aShortIconKeepsTheTextsLineAndATallOneGrowsIt() {
        ColorDrawable icon = new ColorDrawable();
        icon.setBounds(0, 0, 10, 10);
        BaselineImageSpan span = new BaselineImageSpan(icon);
        Paint.FontMetricsInt fm = text();
        // A 10-high icon fits in the 38-pixel line, so only the width of 10 is returned and the
        // metrics stay as they were.
        assertEquals(10, span.getSize(new Paint(), "x", 0, 1, fm));
        assertEquals(-30, fm.ascent);
        assertEquals(8, fm.descent);

        icon.setBounds(0, 0, 10, 40);
        fm = text();
        span.getSize(new Paint(), "x", 0, 1, fm);
        // A 40-high icon is 2 pixels taller than the 38-pixel line; the extra is split evenly,
        // giving -31 and 9.
        assertEquals(-31, fm.ascent);
        assertEquals(9, fm.descent);
    }

    @Test
    public void theIconIsDrawnAtItsPlaceInTheLine() {
        ColorDrawable icon = new ColorDrawable();
        icon.setBounds(0, 0, 10, 10);
        List<float[]> moves = new ArrayList<>();
        // Records each translate call; every other drawing call goes to a plain Canvas with no
        // bitmap.
        Canvas canvas = new Canvas() {
            @Override
            public void translate(float dx, float dy) {
                moves.add(new float[]{dx, dy});
            }
        };
        // Arguments: characters 1 to 2 of "ab", x 50, top 20, baseline y 50 and bottom 58.
        new BaselineImageSpan(icon).draw(canvas, "ab", 1, 2, 50f, 20, 50, 58, new Paint());
        assertEquals(1, moves.size());
        assertEquals(50f, moves.get(0)[0], 0f);
        // 48 is the bottom, 58, minus the icon's height, 10.
        assertEquals(48f, moves.get(0)[1], 0f);
    }
}
