// Stand-in for androidx.appcompat.app.AppCompatDelegateImpl (R8 name h.x; host x, window callback A, action bar C, menu inflater D, title E_3, initWindowDecorActionBar A(), invalidateOptionsMenu c()).
package h;

import android.app.ActionBar;
import android.app.Activity;
import android.view.MenuInflater;

public final class x_2 {
    public final Object x;
    public final AppCompatWindowCallback A;
    public H1.b_2 C;
    public MenuInflater D;
    public CharSequence E_3;
    private final g_2 activity;

    public x_2(g_2 activity) {
        this.activity = activity;
        this.x = activity;
        this.A = new AppCompatWindowCallback(activity);
    }

    /** initWindowDecorActionBar */
    public void A() {
        if (C != null || !(x instanceof Activity)) {
            return;
        }
        ActionBar decorActionBar = ((Activity) x).getActionBar();
        if (decorActionBar != null) {
            C = new J_2(decorActionBar);
        }
    }

    public H1.b_2 getSupportActionBar() {
        A();
        return C;
    }

    /** invalidateOptionsMenu */
    public void c() {
        if (C != null && C.invalidateOptionsMenu()) {
            return;
        }
        activity.invalidatePlatformOptionsMenu();
    }

    public MenuInflater getMenuInflater() {
        if (D == null) {
            A();
            D = new MenuInflater(C != null ? C.getThemedContext() : activity);
        }
        return D;
    }

    public void setTitle(CharSequence title) {
        E_3 = title;
        if (C != null) {
            C.setWindowTitle(title);
        }
    }

    public void onDestroy() {
        if (C != null) {
            C.G();
        }
    }
}
