package app.back;

import androidx.lifecycle.A_2;

import app.binding.ActivityBinding;
import app.layout.DrawerBinding;
import i4.h_2;
import jp.velvoto.android.MainActivity;

/**
 * Copies each observed Boolean onto the drawer switch. The value arrives as Object and is cast, so
 * the observed data must hold Boolean.
 */
public final class SwitchStateObserver implements A_2 {

    public final MainActivity activity;

    public SwitchStateObserver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.lifecycle.A_2
    public final void a(Object obj) {
        Boolean checked = (Boolean) obj;
        MainActivity mainActivity = this.activity;
        h_2.e("this$0", mainActivity);
        ActivityBinding activityBinding = mainActivity.binding;
        if (activityBinding == null) {
            h_2.i("binding");
            throw null;
        }
        DrawerBinding drawerBinding = (DrawerBinding) activityBinding.drawer;
        // checked is unboxed on the next line, so a null value never reaches the switch.
        h_2.b(checked);
        drawerBinding.switchView.setChecked(checked.booleanValue());
    }
}
