/*
 * Inflates layout activity_main or binds an existing view of it, and exposes the drawer root along
 * with the bindings of the two parts inside it. bind finds the content and drawer subtrees by id
 * and passes each to its own binding, which requires its own views in turn.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.databinding.BindingViews;
import app.layout.ContentBinding;
import app.layout.DrawerBinding;
import jp.velvoto.android.R;

/**
 * View binding of layout activity_main: the drawer layout (also the root) holding the main
 * content and the side drawer.
 */
public final class ActivityBinding {
    /**
     * root and drawerLayout always hold the same object, because the constructor assigns root to
     * both.
     */
    public final DrawerLayout root;
    public final DrawerLayout drawerLayout;
    public final ContentBinding content;
    public final DrawerBinding drawer;

    private ActivityBinding(DrawerLayout root, ContentBinding content, DrawerBinding drawer) {
        this.root = root;
        this.drawerLayout = root;
        this.content = content;
        this.drawer = drawer;
    }

    /**
     * Inflates without a parent, so the caller attaches root itself.
     */
    public static ActivityBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_main, null, false));
    }

    /**
     * A missing content or drawer id throws NullPointerException naming it; a root that is not a
     * DrawerLayout fails the cast with ClassCastException.
     */
    public static ActivityBinding bind(View view) {
        ContentBinding content = ContentBinding.bind(BindingViews.require(view, R.id.content));
        DrawerBinding drawer = DrawerBinding.bind(BindingViews.require(view, R.id.drawer));
        return new ActivityBinding((DrawerLayout) view, content, drawer);
    }
}
