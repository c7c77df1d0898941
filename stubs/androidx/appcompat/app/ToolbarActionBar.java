// Stand-in for androidx.appcompat.app.ToolbarActionBar.
package androidx.appcompat.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarActionBar extends ActionBar {
    private final Toolbar toolbar;
    private final AppCompatDelegateImpl.AppCompatWindowCallback windowCallback;
    public final AppCompatDelegateImpl.ActionBarMenuCallback mMenuCallback;
    private final Drawable defaultNavigationIcon;
    private final boolean titleSet;
    private boolean menuPrepared;
    private MenuItem navItem;
    private final Runnable menuInvalidator = new Runnable() {
        @Override
        public void run() {
            populateOptionsMenu();
        }
    };

    public ToolbarActionBar(Toolbar toolbar, CharSequence title, AppCompatDelegateImpl.AppCompatWindowCallback windowCallback) {
        this.toolbar = toolbar;
        this.windowCallback = windowCallback;
        this.titleSet = toolbar.getTitle() != null;
        Context context = toolbar.getContext();
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        Drawable indicator;
        try {
            indicator = attributes.getDrawable(0);
        } finally {
            attributes.recycle();
        }
        this.defaultNavigationIcon = toolbar.getNavigationIcon() != null ? toolbar.getNavigationIcon() : indicator;
        toolbar.setOnMenuItemClickListener(new android.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return ToolbarActionBar.this.windowCallback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPrepared) {
                    ToolbarActionBar.this.windowCallback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, navigationItem());
                }
            }
        });
        if (!titleSet) {
            toolbar.setTitle(title);
        }
        this.mMenuCallback = new AppCompatDelegateImpl.ActionBarMenuCallback() {
            @Override
            public boolean onPreparePanel(int featureId) {
                if (featureId == Window.FEATURE_OPTIONS_PANEL && !menuPrepared) {
                    menuPrepared = true;
                }
                return false;
            }

            @Override
            public View onCreatePanelView(int featureId) {
                if (featureId == Window.FEATURE_OPTIONS_PANEL) {
                    return new View(ToolbarActionBar.this.toolbar.getContext());
                }
                return null;
            }
        };
    }

    private MenuItem navigationItem() {
        if (navItem == null) {
            // The home item comes from a throwaway PopupMenu, where the library builds a
            // standalone ActionMenuItem. Either way, its id is android.R.id.home and its title is
            // the toolbar title.
            Menu menu = new PopupMenu(toolbar.getContext(), toolbar).getMenu();
            navItem = menu.add(Menu.NONE, android.R.id.home, Menu.NONE, toolbar.getTitle());
        }
        return navItem;
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        toolbar.setNavigationIcon(showHomeAsUp ? defaultNavigationIcon : null);
    }

    @Override
    public Context getThemedContext() {
        return toolbar.getContext();
    }

    @Override
    public void setWindowTitle(CharSequence title) {
        if (!titleSet) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public boolean invalidateOptionsMenu() {
        toolbar.removeCallbacks(menuInvalidator);
        toolbar.post(menuInvalidator);
        return true;
    }

    /**
     * Unlike the library, this stub does not pause the menu's item-change dispatch around the
     * clear and rebuild.
     */
    void populateOptionsMenu() {
        Menu menu = toolbar.getMenu();
        menu.clear();
        if (!windowCallback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                || !windowCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            menu.clear();
        }
    }

    @Override
    public void onDestroy() {
        toolbar.removeCallbacks(menuInvalidator);
    }
}
