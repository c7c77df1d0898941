// Stand-in for androidx.appcompat.app.AlertDialog; its Builder builds a platform android.app.AlertDialog.
package androidx.appcompat.app;

import android.content.Context;

/**
 * Not a Dialog itself here, unlike the library class, which extends AppCompatDialog.
 */
public class AlertDialog {
    public static class Builder {
        public final AlertController.AlertParams params;

        public Builder(Context context) {
            this.params = new AlertController.AlertParams(context);
        }

        public android.app.AlertDialog create() {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(params.context)
                    .setTitle(params.title)
                    .setMessage(params.message)
                    .setCancelable(params.cancelable);
            if (params.positiveText != null) {
                builder.setPositiveButton(params.positiveText, params.positiveListener);
            }
            return builder.create();
        }
    }
}
