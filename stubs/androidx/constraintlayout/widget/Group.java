// Stand-in for androidx.constraintlayout.widget.Group: its visibility reaches the views whose ids it is given.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class Group extends View {
    private int[] referencedIds = new int[0];

    /**
     * The attributes are not read for constraint_referenced_ids as they are in the library, so the
     * group references no views until setReferencedIds is called.
     */
    public Group(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReferencedIds(int[] ids) {
        referencedIds = ids.clone();
        applyLayoutFeatures();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        applyLayoutFeatures();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyLayoutFeatures();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void applyLayoutFeatures() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            applyLayoutFeatures((ViewGroup) parent);
        }
    }

    void applyLayoutFeatures(ViewGroup container) {
        int visibility = getVisibility();
        for (int id : referencedIds) {
            View view = container.findViewById(id);
            if (view != null && view != this) {
                view.setVisibility(visibility);
            }
        }
    }
}
