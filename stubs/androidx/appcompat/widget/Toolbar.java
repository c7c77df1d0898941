// Stand-in for androidx.appcompat.widget.Toolbar, on top of the platform toolbar.
package androidx.appcompat.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Extends the platform toolbar, while the library Toolbar is its own ViewGroup, so layout, menus
 * and titles here all come from android.widget.Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {
    private boolean backInvokedCallbackEnabled;
    private OnBackInvokedCallback backInvokedCallback;
    private OnBackInvokedDispatcher backInvokedDispatcher;

    public interface OnMenuItemClickListener extends android.widget.Toolbar.OnMenuItemClickListener {
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackInvokedCallbackEnabled(boolean enabled) {
        if (backInvokedCallbackEnabled != enabled) {
            backInvokedCallbackEnabled = enabled;
            updateBackInvokedCallbackState();
        }
    }

    @Override
    public void collapseActionView() {
        super.collapseActionView();
        updateBackInvokedCallbackState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateBackInvokedCallbackState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateBackInvokedCallbackState();
    }

    void updateBackInvokedCallbackState() {
        if (Build.VERSION.SDK_INT < 33) {
            return;
        }
        OnBackInvokedDispatcher currentDispatcher = findOnBackInvokedDispatcher();
        boolean shouldBeRegistered = hasExpandedActionView() && currentDispatcher != null
                && isAttachedToWindow() && backInvokedCallbackEnabled;
        if (shouldBeRegistered && backInvokedDispatcher == null) {
            if (backInvokedCallback == null) {
                backInvokedCallback = new OnBackInvokedCallback() {
                    @Override
                    public void onBackInvoked() {
                        collapseActionView();
                    }
                };
            }
            currentDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, backInvokedCallback);
            backInvokedDispatcher = currentDispatcher;
        } else if (!shouldBeRegistered && backInvokedDispatcher != null) {
            backInvokedDispatcher.unregisterOnBackInvokedCallback(backInvokedCallback);
            backInvokedDispatcher = null;
        }
    }
}
