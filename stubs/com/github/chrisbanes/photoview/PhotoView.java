package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves: an
 * ImageView that a pinch zooms, from its natural size up to the maximum scale.
 */
public class PhotoView extends ImageView {

    private float maximumScale = 3f;

    private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scales the whole view about the pinch focus, with no panning, double-tap or
                    // fling, unlike PhotoView, which moves and zooms the image inside the view.
                    float scale = Math.max(1f, Math.min(getScaleX() * detector.getScaleFactor(), maximumScale));
                    setPivotX(detector.getFocusX());
                    setPivotY(detector.getFocusY());
                    setScaleX(scale);
                    setScaleY(scale);
                    return true;
                }
            });

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
