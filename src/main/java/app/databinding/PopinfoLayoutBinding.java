package app.databinding;

import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Binding of the notifications page's layout (popinfo_layout): its root and the pull-to-refresh
 * layout around the message list. PopinfoListFragment checks every required view itself before it
 * builds this binding; layoutKind names the layout, 5 for this one.
 */
public final class PopinfoLayoutBinding {
    public final RelativeLayout root;
    public final int layoutKind;
    public final SwipeRefreshLayout swipeRefresh;

    public PopinfoLayoutBinding(RelativeLayout root, int layoutKind, SwipeRefreshLayout swipeRefresh) {
        this.root = root;
        this.layoutKind = layoutKind;
        this.swipeRefresh = swipeRefresh;
    }
}
