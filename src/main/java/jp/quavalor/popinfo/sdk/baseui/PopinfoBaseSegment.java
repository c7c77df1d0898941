/*
 * Base activity for the user information registration form shown in a WebView. loadData gives the
 * form HTML a base URL built from a template that ApiUrls resolves, filled with the stored popinfo
 * ID, so the page runs with that server address as its origin. showSegmentErrorDialog opens the
 * shared segment error dialog. After creation, the Android 15 window settings are applied.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.quavalor.popinfo.sdk.common.ActivityDialogLauncher;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.net.ApiUrls;

/**
 * ユーザー情報登録 Base Activity.
 */
public class PopinfoBaseSegment extends PopinfoActivity {
    public final void loadData(Context context, WebView webView, String html) {
        // The template has one %s, which the next line fills with the stored ID.
        String format = ApiUrls.resolve(context, "https://users.service.example/api/3.0/users/segment_form/android/%s/");
        String url = String.format(format, PopinfoPrefs.getPopinfoId(context));
        // Relative links and requests in the HTML resolve against this URL.
        webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
    }


    public final void showSegmentErrorDialog() {
        ActivityDialogLauncher.showDialog(this, ActivityDialogLauncher.SEGMENT_ERROR);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    /**
     * Applies the Android 15 window settings once the activity has been created.
     */
    @Override public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and onStart, so the layout a subclass set in onCreate
        // is already attached.
        optimizeWindowForApi35();
    }

    /**
     * Applies the status bar contrast and fitsSystemWindows settings on Android 15 and later.
     */
    public void optimizeWindowForApi35() {
        // Below Android 15 this does nothing. Otherwise contrast enforcement follows the flag, and
        // the first child of android.R.id.content, if any, is made to fit system windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().setStatusBarContrastEnforced(isStatusBarContrastEnforced());
            if (isFitsSystemWindows()) {
                try {
                    ViewGroup view = findViewById(android.R.id.content);
                    if (view.getChildCount() > 0) {
                        ViewGroup rootView = (ViewGroup) view.getChildAt(0);
                        rootView.setFitsSystemWindows(true);
                    }
                } catch (Resources.NotFoundException e) {
                    PLog.e("Resources.NotFoundException : " + e.getLocalizedMessage());
                } catch (ClassCastException e) {
                    PLog.e("ClassCastException : " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Optimize flag checker.
     */
    public boolean isFitsSystemWindows() {
        // Public and not final, so a subclass can override either checker to change what
        // optimizeWindowForApi35 applies.
        return PopinfoCommonUtils.isFitsSystemWindowsAll(this);
    }

    /**
     * Optimize flag checker.
     */
    public boolean isStatusBarContrastEnforced() {
        return PopinfoCommonUtils.isStatusbarContrastEnforced(this);
    }
}
