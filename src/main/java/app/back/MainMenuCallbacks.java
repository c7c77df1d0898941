/*
 * Acts as both the activity-result callback and the toolbar menu listener for one MainActivity. A
 * successful result re-reads the stored passcode preference and pushes it into the view model's
 * passcodeState. The settings menu item opens the screen shown by
 * PopinfoUiUtils.showPopinfoSettings.
 */
package app.back;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;
import jp.velvoto.android.MainActivity;
import jp.velvoto.android.R;
import jp.quavalor.popinfo.sdk.PopinfoUiUtils;

/**
 * onActivityResult handles a returned result, and onMenuItemClick handles the toolbar menu.
 */
public final class MainMenuCallbacks implements ActivityResultCallback, Toolbar.OnMenuItemClickListener {
    public final MainActivity activity;

    public MainMenuCallbacks(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // A null result, or any result code other than RESULT_OK, returns here and leaves
        // passcodeState unchanged, before the view model or preferences are checked.
        if (result == null || result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        MainActivityViewModel mainActivityViewModel = mainActivity.mainActivityViewModel;
        if (mainActivityViewModel == null) {
            Intrinsics.throwJavaNpe("lateinit property mainActivityViewModel has not been initialized");
            throw null;
        }
        SharedPreferences sharedPreferences = mainActivity.myPrefs;
        if (sharedPreferences == null) {
            Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
            throw null;
        }
        // A missing key reads as false. LiveData.setValue must be called on the main thread.
        Boolean passcodeEnabled = Boolean.valueOf(sharedPreferences.getBoolean("setting_passcode", false));
        MutableLiveData passcodeState = mainActivityViewModel.passcodeState;
        passcodeState.setValue(passcodeEnabled);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // Any item other than action_settings is ignored. Both paths return false, reporting the
        // click as not consumed.
        if (menuItem.getItemId() != R.id.action_settings) {
            return false;
        }
        PopinfoUiUtils.showPopinfoSettings(mainActivity);
        return false;
    }
}
