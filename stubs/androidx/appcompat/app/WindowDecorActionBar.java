// Stand-in for androidx.appcompat.app.WindowDecorActionBar: the action bar the window decor supplies.
package androidx.appcompat.app;

import android.content.Context;

/**
 * Only forwards to the platform action bar; the library class builds its own.
 */
public final class WindowDecorActionBar extends ActionBar {
    private final android.app.ActionBar decorActionBar;

    public WindowDecorActionBar(android.app.ActionBar decorActionBar) {
        this.decorActionBar = decorActionBar;
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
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
