/*
 * Sets the drawer switch's checked state from each Boolean an observed LiveData delivers. binding
 * must already be set when a value arrives.
 */
package app.back;

import androidx.lifecycle.Observer;

import app.binding.ActivityBinding;
import app.layout.DrawerBinding;
import kotlin.jvm.internal.Intrinsics;
import jp.velvoto.android.MainActivity;

public final class SwitchStateObserver implements Observer {

    public final MainActivity activity;

    public SwitchStateObserver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        Boolean checked = (Boolean) obj;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        ActivityBinding activityBinding = mainActivity.binding;
        if (activityBinding == null) {
            Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
            throw null;
        }
        DrawerBinding drawerBinding = activityBinding.drawer;
        // checkNotNull throws on a null value, so the observed LiveData must not deliver null
        // while this observer is attached.
        Intrinsics.checkNotNull(checked);
        drawerBinding.switchView.setChecked(checked.booleanValue());
    }
}
