// Stand-in for androidx.appcompat.app.AppCompatDelegateImpl.AppCompatWindowCallback (action bar menu callback b).
package h;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

public final class AppCompatWindowCallback {
    private final Window.Callback wrapped;
    public ActionBarMenuCallback b;

    public AppCompatWindowCallback(Window.Callback wrapped) {
        this.wrapped = wrapped;
    }

    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return wrapped.onCreatePanelMenu(featureId, menu);
    }

    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (b != null && b.onPreparePanel(featureId)) {
            return true;
        }
        return wrapped.onPreparePanel(featureId, view, menu);
    }

    public View onCreatePanelView(int featureId) {
        if (b != null) {
            View view = b.onCreatePanelView(featureId);
            if (view != null) {
                return view;
            }
        }
        return wrapped.onCreatePanelView(featureId);
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return wrapped.onMenuItemSelected(featureId, item);
    }
}
