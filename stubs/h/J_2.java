// Stand-in for androidx.appcompat.app.WindowDecorActionBar (R8 name h.J): the action bar the window decor supplies.
package h;

import android.app.ActionBar;
import android.content.Context;

public final class J_2 extends H1.b_2 {
    private final ActionBar decorActionBar;

    public J_2(ActionBar decorActionBar) {
        this.decorActionBar = decorActionBar;
    }

    @Override
    public void M(boolean showHomeAsUp) {
        decorActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public Context getThemedContext() {
        return decorActionBar.getThemedContext();
    }

    @Override
    public void setWindowTitle(CharSequence title) {
        decorActionBar.setTitle(title);
    }
}
