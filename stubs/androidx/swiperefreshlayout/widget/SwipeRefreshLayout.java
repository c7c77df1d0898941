// Stand-in for androidx.swiperefreshlayout.widget.SwipeRefreshLayout: a vertical pull on a child that cannot scroll up starts a refresh.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Unlike the library, no spinner is drawn or moved during a pull; a pull only flips the refreshing
 * flag and calls the listener.
 */
public class SwipeRefreshLayout extends FrameLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final int DEFAULT_DRAG_DISTANCE_DP = 64;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnChildScrollUpCallback {
        boolean canChildScrollUp(SwipeRefreshLayout parent, View child);
    }

    private final int touchSlop;
    private final float totalDragDistance;
    private OnRefreshListener listener;
    private OnChildScrollUpCallback childScrollUpCallback;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialDownY;
    private float initialMotionY;
    private int activePointerId = -1;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        totalDragDistance = DEFAULT_DRAG_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setOnChildScrollUpCallback(OnChildScrollUpCallback callback) {
        this.childScrollUpCallback = callback;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    private void setRefreshing(boolean refreshing, boolean notify) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing && notify && listener != null) {
            listener.onRefresh();
        }
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public boolean canChildScrollUp() {
        View target = getTarget();
        if (childScrollUpCallback != null) {
            return childScrollUpCallback.canChildScrollUp(this, target);
        }
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp() || !followDrag(ev)) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            beingDragged = false;
            activePointerId = -1;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp() || !followDrag(ev)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                if (beingDragged) {
                    float overscrollTop = (ev.getY(index) - initialMotionY) * DRAG_RATE;
                    beingDragged = false;
                    if (overscrollTop > totalDragDistance) {
                        setRefreshing(true, true);
                    }
                }
                activePointerId = -1;
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                activePointerId = -1;
                return false;
            default:
                return true;
        }
    }

    /** Follows a pull from its ACTION_DOWN through each ACTION_MOVE; false when the move's pointer is gone. */
    private boolean followDrag(MotionEvent ev) {
        // Secondary pointer down and up events are not handled, so the first finger stays the
        // active pointer, whereas the library switches the active pointer to the new finger.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            activePointerId = ev.getPointerId(0);
            beingDragged = false;
            initialDownY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            int index = ev.findPointerIndex(activePointerId);
            if (index < 0) {
                return false;
            }
            startDragging(ev.getY(index));
        }
        return true;
    }

    private void startDragging(float y) {
        float yDiff = y - initialDownY;
        if (yDiff > touchSlop && !beingDragged) {
            initialMotionY = initialDownY + touchSlop;
            beingDragged = true;
        }
    }
}
