// Stand-in for androidx.appcompat.app.AlertController.AlertParams.
package alert;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public boolean cancelable = true;

    public DialogParams(Context context) {
        this.context = context;
    }
}
