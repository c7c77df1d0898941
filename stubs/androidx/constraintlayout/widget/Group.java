// Stand-in for androidx.constraintlayout.widget.Group: its visibility reaches the views named by constraint_referenced_ids.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class Group extends View {
    private final List<String> referencedNames = new ArrayList<>();
    private int[] referencedIds = new int[0];

    public Group(Context context) {
        super(context);
    }

    public Group(Context context, AttributeSet attrs) {
        super(context, attrs);
        readReferencedIds(attrs);
    }

    public Group(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readReferencedIds(attrs);
    }

    private void readReferencedIds(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("constraint_referenced_ids".equals(attrs.getAttributeName(i))) {
                String value = attrs.getAttributeValue(i);
                if (value != null) {
                    for (String part : value.split(",")) {
                        String name = part.trim();
                        if (name.startsWith("@+id/")) {
                            name = name.substring(5);
                        } else if (name.startsWith("@id/")) {
                            name = name.substring(4);
                        }
                        if (!name.isEmpty()) {
                            referencedNames.add(name);
                        }
                    }
                }
            }
        }
    }

    public void setReferencedIds(int[] ids) {
        referencedNames.clear();
        referencedIds = ids.clone();
        applyLayoutFeatures();
    }

    public int[] getReferencedIds() {
        resolveNames();
        return referencedIds.clone();
    }

    private void resolveNames() {
        if (referencedNames.isEmpty()) {
            return;
        }
        String packageName = getContext().getPackageName();
        List<Integer> ids = new ArrayList<>();
        for (String name : referencedNames) {
            int id = getResources().getIdentifier(name, "id", packageName);
            if (id != 0) {
                ids.add(id);
            }
        }
        int[] resolved = new int[ids.size()];
        for (int i = 0; i < resolved.length; i++) {
            resolved[i] = ids.get(i);
        }
        referencedIds = resolved;
        referencedNames.clear();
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
        resolveNames();
        int visibility = getVisibility();
        for (int id : referencedIds) {
            View view = container.findViewById(id);
            if (view != null && view != this) {
                view.setVisibility(visibility);
            }
        }
    }
}
