package com.norravik.vollago.widget;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * ImageSpan that adjusts the line's font metrics so the drawable is
 * vertically centered around the text.
 */

public class BaselineImageSpan extends ImageSpan {

    /**
     * A weak reference, so the span holds no strong reference to the drawable between
     * measurements.
     */
    private WeakReference<Drawable> drawableRef;

    private int savedDescent = 0;
    private int savedHeight = 0;

    public BaselineImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public BaselineImageSpan(Drawable b) {
        this(b, ALIGN_BOTTOM);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            // The metrics change only when the drawable is at least as tall as the text; a shorter
            // one keeps the text's.
            if (rect.bottom - (fm.descent - fm.ascent) >= 0) {
                savedDescent = fm.descent;
                savedHeight = rect.bottom - (fm.descent - fm.ascent);
                // Half the extra height goes below the text. With bottom 40, ascent -30 and
                // descent 8, the extra is 2, so descent becomes 9 and ascent -31.
                fm.descent = savedHeight / 2 + savedDescent;
                fm.bottom = fm.descent;
                fm.ascent = -rect.bottom + fm.descent;
                fm.top = fm.ascent;
            }
        }

        return rect.right;
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }

        return d;
    }

}
