package popinfo;

import android.app.Activity;
import android.view.View;

/**
 * Navigation buttons of the message screen; kind picks the action. Kind 0 is the back button: it
 * closes the screen and returns to the page that opened it.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public NavigationClickListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                return;
            default:
                throw new IllegalStateException("Unknown navigation kind " + kind);
        }
    }
}
