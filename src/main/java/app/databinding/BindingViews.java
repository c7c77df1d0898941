package app.databinding;

import android.view.View;

/** Finds a bound view by id, failing the way generated bindings fail when a layout lacks one. */
public final class BindingViews {
    private BindingViews() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T require(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            String name = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }
        return (T) view;
    }
}
