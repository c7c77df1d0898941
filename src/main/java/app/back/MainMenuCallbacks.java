package app.back;

import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.lifecycle.z_2;

import e.a_2;
import e.b_2;
import i4.h_2;
import jp.velvoto.android.MainActivity;
import jp.velvoto.android.R;
import jp.quavalor.popinfo.sdk.PopinfoUiUtils;

import n.d1_2;

/**
 * b handles a returned result, and onMenuItemClick handles the toolbar menu.
 */
public final class MainMenuCallbacks implements b_2, d1_2 {
    public final MainActivity activity;

    public MainMenuCallbacks(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void b(Object obj) {
        a_2 result = (a_2) obj;
        MainActivity mainActivity = this.activity;
        h_2.e("this$0", mainActivity);
        // Only a result code of -1 (Activity.RESULT_OK) refreshes the passcode state. A null or
        // cancelled result leaves it unchanged.
        if (result == null || result.a != -1) {
            return;
        }
        MainActivityViewModel mainActivityViewModel = mainActivity.mainActivityViewModel;
        if (mainActivityViewModel == null) {
            h_2.i("mainActivityViewModel");
            throw null;
        }
        SharedPreferences sharedPreferences = mainActivity.myPrefs;
        if (sharedPreferences == null) {
            h_2.i("myPrefs");
            throw null;
        }
        // The stored setting is read again rather than taken from the result, so passcodeState
        // follows what was saved. A missing key gives false.
        Boolean passcodeEnabled = Boolean.valueOf(sharedPreferences.getBoolean("setting_passcode", false));
        z_2 passcodeState = mainActivityViewModel.passcodeState;
        passcodeState.f(passcodeEnabled);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        MainActivity mainActivity = this.activity;
        h_2.e("this$0", mainActivity);
        // Only action_settings opens the Popinfo settings. false is returned on both paths.
        if (menuItem.getItemId() != R.id.action_settings) {
            return false;
        }
        PopinfoUiUtils.showPopinfoSettings(mainActivity);
        return false;
    }
}
