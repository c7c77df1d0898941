// Stand-in for androidx.constraintlayout.widget.ConstraintLayout: children stack as in a FrameLayout; 0dp (match constraint) fills the parent; Groups apply their visibility before each measure.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns plain FrameLayout params, so layout_constraint attributes are never read and
     * children are placed only by FrameLayout gravity and margins.
     */
    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        FrameLayout.LayoutParams params = super.generateLayoutParams(attrs);
        if (params.width == 0) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (params.height == 0) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return params;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof Group) {
                ((Group) view).applyLayoutFeatures(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof Group) {
                ((Group) view).applyLayoutFeatures(this);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
