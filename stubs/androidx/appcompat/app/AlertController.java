// Stand-in for androidx.appcompat.app.AlertController (its AlertParams).
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertController {
    /**
     * Holds only a title, a message, one positive button and cancelable.
     */
    public static final class AlertParams {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public boolean cancelable = true;

        public AlertParams(Context context) {
            this.context = context;
        }
    }
}
