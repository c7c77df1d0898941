// Stand-in for androidx.appcompat.app.ActionBar.
package androidx.appcompat.app;

import android.content.Context;

public abstract class ActionBar {
    public abstract void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

    public abstract Context getThemedContext();

    public void setWindowTitle(CharSequence title) {
    }

    public boolean invalidateOptionsMenu() {
        return false;
    }

    public void onDestroy() {
    }
}
