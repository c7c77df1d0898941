// Stand-in for androidx.appcompat.app.AppCompatDelegateImpl, with its ActionBarMenuCallback and AppCompatWindowCallback.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

/**
 * Built from the activity alone, unlike the library delegate, which also takes a window and an
 * AppCompatCallback and installs its AppCompatWindowCallback on that window. Here the callback
 * wraps the activity, and this constructor does not install it anywhere.
 */
public final class AppCompatDelegateImpl {
    public final Object mHost;
    public final AppCompatWindowCallback mAppCompatWindowCallback;
    public ActionBar mActionBar;
    public MenuInflater mMenuInflater;
    public CharSequence mTitle;
    private final AppCompatActivity activity;

    public AppCompatDelegateImpl(AppCompatActivity activity) {
        this.activity = activity;
        this.mHost = activity;
        this.mAppCompatWindowCallback = new AppCompatWindowCallback(activity);
    }

    /**
     * In this stub the action bar wraps the platform bar from getActionBar(). The library builds
     * its WindowDecorActionBar from its own decor views instead.
     */
    public void initWindowDecorActionBar() {
        if (mActionBar != null || !(mHost instanceof Activity)) {
            return;
        }
        android.app.ActionBar decorActionBar = ((Activity) mHost).getActionBar();
        if (decorActionBar != null) {
            mActionBar = new WindowDecorActionBar(decorActionBar);
        }
    }

    public ActionBar getSupportActionBar() {
        initWindowDecorActionBar();
        return mActionBar;
    }

    public void invalidateOptionsMenu() {
        if (mActionBar != null && mActionBar.invalidateOptionsMenu()) {
            return;
        }
        activity.invalidatePlatformOptionsMenu();
    }

    public MenuInflater getMenuInflater() {
        if (mMenuInflater == null) {
            initWindowDecorActionBar();
            mMenuInflater = new MenuInflater(mActionBar != null ? mActionBar.getThemedContext() : activity);
        }
        return mMenuInflater;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mActionBar != null) {
            mActionBar.setWindowTitle(title);
        }
    }

    public void onDestroy() {
        if (mActionBar != null) {
            mActionBar.onDestroy();
        }
    }

    public interface ActionBarMenuCallback {
        boolean onPreparePanel(int featureId);

        View onCreatePanelView(int featureId);
    }

    public static final class AppCompatWindowCallback {
        private final Window.Callback wrapped;
        public ActionBarMenuCallback mActionBarCallback;

        public AppCompatWindowCallback(Window.Callback wrapped) {
            this.wrapped = wrapped;
        }

        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return wrapped.onCreatePanelMenu(featureId, menu);
        }

        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            if (mActionBarCallback != null && mActionBarCallback.onPreparePanel(featureId)) {
                return true;
            }
            return wrapped.onPreparePanel(featureId, view, menu);
        }

        public View onCreatePanelView(int featureId) {
            if (mActionBarCallback != null) {
                View view = mActionBarCallback.onCreatePanelView(featureId);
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
}
