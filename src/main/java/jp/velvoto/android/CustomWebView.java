/*
 * Wraps WebView so that each over-scroll the platform reports is passed on, after the default
 * handling, to one optional listener. performClick always reports the click as handled.
 */
package jp.velvoto.android;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import listener.OverScrollListener;

import kotlin.jvm.internal.Intrinsics;

public final class CustomWebView extends WebView {
    /**
     * Null until setOnOverScrolledListener is called; a later call replaces the earlier listener.
     */
    public OverScrollListener overScrollListener;

    public CustomWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public final void setOnOverScrolledListener(OverScrollListener overScrollListener) {
        Intrinsics.checkNotNullParameter(overScrollListener, "listener");
        this.overScrollListener = overScrollListener;
    }

    @Override // android.webkit.WebView, android.view.View
    public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Read into a local once so the null check and the call use the same listener.
        OverScrollListener overScrollListener = this.overScrollListener;
        if (overScrollListener != null) {
            overScrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override // android.view.View
    public final boolean performClick() {
        super.performClick();
        return true;
    }
}
