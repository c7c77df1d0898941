/*
 * Binds an already inflated content_main subtree, which ActivityBinding reaches through id
 * content. One constructor call requires ten views by id and stores them with the root in final
 * fields, so the binding exists only if every view was found.
 */
package app.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import app.databinding.BindingViews;
import jp.velvoto.android.R;

/**
 * View binding of layout content_main, the main screen inside the drawer layout: the toolbar with
 * the menu button, the page pager, and the four bottom tabs (layout1..layout4). iconView and
 * titleText are the first tab's icon and label; notificationBadge marks the notifications tab while
 * unread messages wait.
 */
public final class ContentBinding {
    /**
     * The cast in bind makes the root a LinearLayout; any other root throws ClassCastException.
     */
    public final LinearLayout root;
    public final ImageView menuButton;
    public final Toolbar toolbar;
    public final ViewPager2 viewPager;
    /**
     * layout1 to layout4 come from tab_home, tab_search, tab_reserve and tab_notice, in that
     * order. The numbered names do not say which tab is which, so check bind before using one.
     */
    public final LinearLayout layout1;
    public final LinearLayout layout2;
    public final LinearLayout layout3;
    public final LinearLayout layout4;
    public final ImageView iconView;
    public final TextView titleText;
    public final ImageView notificationBadge;

    /**
     * The parameters are positional and several share a type: four LinearLayouts and three
     * ImageViews. Swapping two arguments in bind still compiles but binds the wrong views.
     */
    private ContentBinding(LinearLayout root, ImageView menuButton, Toolbar toolbar, ViewPager2 viewPager,
            LinearLayout layout1, LinearLayout layout2, LinearLayout layout3, LinearLayout layout4,
            ImageView iconView, TextView titleText, ImageView notificationBadge) {
        this.root = root;
        this.menuButton = menuButton;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
        this.layout1 = layout1;
        this.layout2 = layout2;
        this.layout3 = layout3;
        this.layout4 = layout4;
        this.iconView = iconView;
        this.titleText = titleText;
        this.notificationBadge = notificationBadge;
    }

    public static ContentBinding bind(View view) {
        // The first missing id throws NullPointerException naming it. A view of the wrong class
        // fails its cast here with ClassCastException, so a layout mismatch shows up when the
        // screen is bound.
        return new ContentBinding((LinearLayout) view,
                BindingViews.<ImageView>require(view, R.id.menu_button),
                BindingViews.<Toolbar>require(view, R.id.toolbar),
                BindingViews.<ViewPager2>require(view, R.id.view_pager),
                BindingViews.<LinearLayout>require(view, R.id.tab_home),
                BindingViews.<LinearLayout>require(view, R.id.tab_search),
                BindingViews.<LinearLayout>require(view, R.id.tab_reserve),
                BindingViews.<LinearLayout>require(view, R.id.tab_notice),
                BindingViews.<ImageView>require(view, R.id.tab_home_icon),
                BindingViews.<TextView>require(view, R.id.tab_home_title),
                BindingViews.<ImageView>require(view, R.id.notification_badge));
    }
}
