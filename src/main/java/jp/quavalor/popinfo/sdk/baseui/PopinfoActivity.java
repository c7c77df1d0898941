package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.app.Dialog;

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

    @Override
    public void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }
}
