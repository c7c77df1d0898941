/*
 * Handles a PopinfoAsyncCallback response in one of two ways chosen by kind. Kind 0 casts target
 * to MainActivity and reads the response as an Integer count. Any other kind casts target to
 * PopinfoListFragment and refreshes its list. A target or response of the wrong type fails with
 * ClassCastException.
 */
package app.back;

import app.popinfo.PopinfoListFragment;
import kotlin.jvm.internal.Intrinsics;
import jp.velvoto.android.MainActivity;
import jp.velvoto.android.MyApp;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

public final class PopinfoResponseCallback extends PopinfoAsyncCallback {
    public final int kind;
    public final Object target;

    public PopinfoResponseCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResponse(Object obj) {
        switch (this.kind) {
            case 0:
                Integer num = (Integer) obj;
                MainActivity mainActivity = (MainActivity) this.target;
                // A null or non-positive count gives false, so 3 gives true while 0 or null give
                // false. The value is stored on MyApp before the icon update, and a null myApp
                // throws before either happens.
                boolean hasInformation = num != null && num.intValue() > 0;
                MyApp myApp = mainActivity.myApp;
                if (myApp != null) {
                    myApp.informationEnabled = hasInformation;
                    mainActivity.updateNotificationIcon(hasInformation);
                    return;
                } else {
                    Intrinsics.throwJavaNpe("lateinit property myApp has not been initialized");
                    throw null;
                }
            default:
                // The cast accepts only a Boolean or null response, and the list is refreshed
                // whatever the value is.
                Boolean result = (Boolean) obj;
                ((PopinfoListFragment) this.target).refreshPopinfoList();
                return;
        }
    }
}
