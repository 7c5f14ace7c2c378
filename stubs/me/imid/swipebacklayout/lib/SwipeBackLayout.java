package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib), which no registry serves: a small
 * working replacement with only the members this app calls.
 *
 * Wraps an activity's content. A rightward drag that starts within the edge size from the left
 * edge slides the content to the right; let go past a third of the width (or flung right) it
 * slides out and the activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    private Activity activity;
    private View content;
    private ViewDragHelper dragHelper;
    private boolean enableGesture = true;
    private int trackingEdges;
    private int edgeSize;
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;

    private final ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        // Only the left edge is ever tracked in this stub, while the library's SwipeBackLayout can
        // also track the right and bottom edges.
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // only from the left edge, and only a drag that goes more right than up or down
            return child == content && (trackingEdges & EDGE_LEFT) != 0 && downX <= edgeSize
                    && moveX - downX > Math.abs(moveY - downY);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, child.getWidth()));
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            boolean away = xvel > 0 || (xvel == 0 && child.getLeft() > child.getWidth() / 3);
            dragHelper.settleCapturedViewAt(away ? child.getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
            if (left >= child.getWidth() && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    };

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        dragHelper = ViewDragHelper.create(this, callback);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdges = edgeFlags;
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    /**
     * Higher sensitivity starts a drag after a shorter move.
     */
    public void setSensitivity(Context context, float sensitivity) {
        dragHelper = ViewDragHelper.create(this, sensitivity, callback);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * Moves the activity's content into this layout, which takes its place in the window.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        // the window shows through only where the content is slid away
        if (background != 0) {
            content.setBackgroundResource(background);
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        moveX = event.getX();
        moveY = event.getY();
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return false;
        }
        moveX = event.getX();
        moveY = event.getY();
        dragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * This stub draws nothing beside the sliding content, while the library's layout paints an
     * edge shadow and dims the area behind with a scrim.
     */
    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
