// Stand-in for androidx.appcompat.app.AppCompatDelegateImpl.ActionBarMenuCallback.
package h;

import android.view.View;

public interface ActionBarMenuCallback {
    boolean onPreparePanel(int featureId);

    View onCreatePanelView(int featureId);
}
