// Stand-in for androidx.appcompat.app.AlertDialog.Builder; builds a platform android.app.AlertDialog.
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import alert.DialogParams;

public final class AlertBuilderHelper {
    public final DialogParams params;

    public AlertBuilderHelper(Context context) {
        this.params = new DialogParams(context);
    }

    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setCancelable(params.cancelable);
        if (params.positiveText != null) {
            builder.setPositiveButton(params.positiveText, params.positiveListener);
        }
        return builder.create();
    }

}
