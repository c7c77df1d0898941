/*
 * Builds the fragment_layout binding by inflating the layout or from an existing view. Both
 * inflate forms end in bind. bind requires each view by id, throwing NullPointerException that
 * names the first missing one. It then sets up the message group before the private constructor
 * stores the views in final fields. AccountWebFragment inflates it unattached and drops it in
 * onDestroyView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.velvoto.android.CustomWebView;
import jp.velvoto.android.R;

/**
 * View binding of layout fragment_layout, shared by the five WebView pages: the WebView inside
 * its pull-to-refresh layout, the turning loading image, and the message with its retry button,
 * which the group shows and hides together.
 */
public final class FragmentLayoutBinding {
    public final ConstraintLayout root;
    public final SwipeRefreshLayout swipeRefresh;
    public final CustomWebView webView;
    public final ImageView loadingImage;
    public final TextView messageText;
    public final TextView retryButton;
    public final Group group;

    private FragmentLayoutBinding(ConstraintLayout root, SwipeRefreshLayout swipeRefresh, CustomWebView webView,
            ImageView loadingImage, TextView messageText, TextView retryButton, Group group) {
        this.root = root;
        this.swipeRefresh = swipeRefresh;
        this.webView = webView;
        this.loadingImage = loadingImage;
        this.messageText = messageText;
        this.retryButton = retryButton;
        this.group = group;
    }

    /**
     * Never attaches, because a fragment returns its view unattached and the fragment manager adds
     * it.
     */
    public static FragmentLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflate(inflater, parent, false);
    }

    public static FragmentLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent without attaching still gives the root layout params of the parent's
        // type. parent may be null only while attachToParent is false; otherwise addView throws.
        View view = inflater.inflate(R.layout.fragment_layout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static FragmentLayoutBinding bind(View view) {
        SwipeRefreshLayout swipeRefresh = BindingViews.require(view, R.id.swipe_refresh);
        CustomWebView webView = BindingViews.require(view, R.id.web_view);
        ImageView loadingImage = BindingViews.require(view, R.id.loading_image);
        TextView messageText = BindingViews.require(view, R.id.message_text);
        TextView retryButton = BindingViews.require(view, R.id.retry_button);
        // setReferencedIds replaces any id list the layout declares, so the group's visibility
        // drives exactly these two views, which showError relies on.
        Group group = BindingViews.require(view, R.id.message_group);
        // The group shows and hides the message and the retry button together.
        group.setReferencedIds(new int[] {R.id.message_text, R.id.retry_button});
        // The root must be a ConstraintLayout, and a Group only works inside one; any other root
        // fails the cast.
        return new FragmentLayoutBinding((ConstraintLayout) view, swipeRefresh, webView, loadingImage, messageText,
                retryButton, group);
    }
}
