package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;

/**
 * The activity every SDK screen extends. It holds the screen's progress dialog, so the dialog can
 * be dismissed from a later callback and does not outlive the screen.
 */
public class PopinfoActivity extends Activity {
    private Dialog dialog;

    /**
     * Keeps the dialog as the screen's current one; a dialog kept before is dismissed.
     */
    public void setDialog(Dialog dialog) {
        dismissDialog();
        this.dialog = dialog;
    }

    /**
     * Dismisses the current dialog, if there is one.
     */
    public void dismissDialog() {
        Dialog current = dialog;
        dialog = null;
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
    }

    /**
     * Asks the user whether the page's origin may read the device location, and answers the
     * WebView with that choice (not kept for later requests).
     */
    public void askGeolocation(final String origin, final GeolocationPermissions.Callback callback) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            }
        };
        new AlertDialog.Builder(this).setTitle(PopinfoCommonUtils.getResourceId(this, "popinfo_location_enabled_title", "string"))
                .setMessage(origin).setCancelable(false).setPositiveButton(android.R.string.ok, answer)
                .setNegativeButton(android.R.string.cancel, answer).show();
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }
}
