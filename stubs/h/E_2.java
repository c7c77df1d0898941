// Stand-in for androidx.appcompat.app.ToolbarActionBar (R8 name h.E; menu callback e).
package h;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

public final class E_2 extends H1.b_2 {
    private final Toolbar toolbar;
    private final AppCompatWindowCallback windowCallback;
    public final ActionBarMenuCallback e;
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

    public E_2(Toolbar toolbar, CharSequence title, AppCompatWindowCallback windowCallback) {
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
                return E_2.this.windowCallback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPrepared) {
                    E_2.this.windowCallback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, navigationItem());
                }
            }
        });
        if (!titleSet) {
            toolbar.setTitle(title);
        }
        this.e = new ActionBarMenuCallback() {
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
                    return new View(E_2.this.toolbar.getContext());
                }
                return null;
            }
        };
    }

    private MenuItem navigationItem() {
        if (navItem == null) {
            Menu menu = new PopupMenu(toolbar.getContext(), toolbar).getMenu();
            navItem = menu.add(Menu.NONE, android.R.id.home, Menu.NONE, toolbar.getTitle());
        }
        return navItem;
    }

    @Override
    public void M(boolean showHomeAsUp) {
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

    void populateOptionsMenu() {
        Menu menu = toolbar.getMenu();
        menu.clear();
        if (!windowCallback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                || !windowCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            menu.clear();
        }
    }

    @Override
    public void G() {
        toolbar.removeCallbacks(menuInvalidator);
    }
}
