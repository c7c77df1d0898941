// Stand-in for androidx.appcompat.app.ActionBar (R8 name H1.b; setDisplayHomeAsUpEnabled M, onDestroy G), with ViewBindings.findChildViewById (j) that R8 merged into it.
package H1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class b_2 {
    public abstract void M(boolean showHomeAsUp);

    public abstract Context getThemedContext();

    public void setWindowTitle(CharSequence title) {
    }

    public boolean invalidateOptionsMenu() {
        return false;
    }

    public void G() {
    }

    public static View j(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
