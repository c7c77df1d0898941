/*
 * Keeps two switches in step with the stored push and location settings. It reads them again on
 * create and on every resume, and again after each change the user makes. A user toggle goes to
 * PopinfoSettingUtils. Its callback re-reads the stored values and, only when the change reports
 * success, calls onPreferenceChanged, which subclasses override. The updatingSwitches flag
 * separates these programmatic updates from real taps.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import jp.quavalor.popinfo.sdk.PopinfoSettingUtils;
import jp.quavalor.popinfo.sdk.PopinfoUiUtils;
import jp.quavalor.popinfo.sdk.R;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;

/**
 * The settings screen (layout popinfo_settings): the push and location switches, each change
 * made through PopinfoSettingUtils (so through the server) and reported to onPreferenceChanged;
 * rows for the device's notification settings, the segment settings and the push token; the back
 * button closes the screen.
 */
public class PopinfoBaseSettings extends PopinfoActivity {
    /**
     * Keys passed to onPreferenceChanged, so an overriding subclass can tell which switch changed.
     */
    public static final String KEY_PUSH_ENABLED = "push_enabled";
    public static final String KEY_LOCATION_ENABLED = "location_enabled";

    private CompoundButton pushSwitch;
    private CompoundButton locationSwitch;
    /** True while the switches are set from the stored settings, so their listeners stay quiet. */
    private boolean updatingSwitches;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popinfo_settings);

        findViewById(R.id.popinfo_imgbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pushSwitch = findViewById(R.id.popinfo_enabled_check);
        // The push row is hidden when the app's metadata says push is not used. The switch is
        // still wired and refreshed either way.
        findViewById(R.id.popinfo_enabled_layout).setVisibility(MetaDataReader.usesPush(this) ? View.VISIBLE : View.GONE);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // refreshSwitches calls setChecked, which fires this listener. Without the guard,
                // every refresh that flips the switch would send the stored value straight back
                // through setPushEnabled.
                if (!updatingSwitches) {
                    changePushEnabled(checked);
                }
            }
        });

        locationSwitch = findViewById(R.id.popinfo_location_enabled_check);
        // The location row is shown only when the app's metadata says the location permission is
        // needed.
        findViewById(R.id.popinfo_location_layout).setVisibility(
                MetaDataReader.needsLocationPermission(this) ? View.VISIBLE : View.GONE);
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!updatingSwitches) {
                    changeLocationEnabled(checked);
                }
            }
        });

        View notificationRow = findViewById(R.id.popinfo_device_notificaiton_layout);
        // Notification channels exist only from API 26, so the channel settings row needs both
        // that level and push in use.
        notificationRow.setVisibility(PopinfoCommonUtils.isApi26OrAbove() && MetaDataReader.usesPush(this) ? View.VISIBLE : View.GONE);
        notificationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopinfoUiUtils.showChannelNotificationSettings(PopinfoBaseSettings.this);
            }
        });

        findViewById(R.id.popinfo_segment_settings_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopinfoUiUtils.showSegmentSettings(PopinfoBaseSettings.this);
            }
        });

        findViewById(R.id.popinfo_about_token_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTokenDialog();
            }
        });

        // First sync of the switches. Both switch variables must be assigned before this call, or
        // refreshSwitches would hit a null.
        refreshSwitches();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Synced again on every return to the screen, since the stored settings may have changed
        // while it was in the background.
        refreshSwitches();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called after a switch's change has been stored.
     *
     * @param key   push_enabled or location_enabled
     * @param value the new value
     */
    public void onPreferenceChanged(String key, boolean value) {
        // Do nothing. [NOP]
    }

    /**
     * Offers the app's notification settings of the device, where the notifications this app may
     * show are allowed.
     */
    public void showAppNotificationSettingsDialog(final Activity activity) {
        // Built on the given activity rather than this one, so any activity can show it. Cancel
        // has no listener and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(PopinfoCommonUtils.getStringResource(activity, "popinfo_enabled_mismatch_title"))
                .setMessage(PopinfoCommonUtils.getStringResource(activity, "popinfo_enabled_mismatch_message"))
                .setPositiveButton(PopinfoCommonUtils.getStringResource(activity, "popinfo_enabled_mismatch_positive"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PopinfoUiUtils.showChannelNotificationSettings(activity);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the push token this device is registered with, or that it has none yet.
     */
    private void showTokenDialog() {
        String token = PopinfoPrefs.getRegistrationId(this);
        // A null or empty token both count as not registered and show the no-token text.
        String message = TextUtils.isEmpty(token)
                ? PopinfoCommonUtils.getStringResource(this, "popinfo_about_no_token")
                : PopinfoCommonUtils.getFormattedString(this, "popinfo_about_token_message", token);
        new AlertDialog.Builder(this)
                .setTitle(PopinfoCommonUtils.getStringResource(this, "popinfo_about_token_title"))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void changePushEnabled(final boolean enabled) {
        PopinfoSettingUtils.setPushEnabled(this, enabled, new PopinfoAsyncCallback<Boolean>() {
            @Override
            public void onResponse(Boolean done) {
                // The server answer can arrive after the screen has closed. Returning early avoids
                // touching the views of a finishing or destroyed activity.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Refreshed whatever the outcome, so the switch ends up matching what
                // isPushEnabled now reports, whether or not the change went through.
                refreshSwitches();
                // Boolean.TRUE.equals also treats a null result as not done, so
                // onPreferenceChanged runs only on a real true.
                if (Boolean.TRUE.equals(done)) {
                    onPreferenceChanged(KEY_PUSH_ENABLED, enabled);
                }
            }
        });
    }

    private void changeLocationEnabled(final boolean enabled) {
        // Asks for fine location only when turning location on without it. The request is
        // asynchronous, and the setting call below goes ahead without waiting for the user's
        // answer.
        if (enabled && !PopinfoCommonUtils.hasFineLocationPermission(this)) {
            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
        }
        PopinfoSettingUtils.setLocationEnabled(this, enabled, new PopinfoAsyncCallback<Boolean>() {
            @Override
            public void onResponse(Boolean done) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                refreshSwitches();
                if (Boolean.TRUE.equals(done)) {
                    onPreferenceChanged(KEY_LOCATION_ENABLED, enabled);
                }
            }
        });
    }

    private void refreshSwitches() {
        // setChecked fires the listener only when the value actually changes. For example, if push
        // is stored as true and the switch shows false, setChecked(true) fires, sees the flag set,
        // and skips changePushEnabled. The flag must be cleared afterwards, or every later tap
        // would be ignored.
        updatingSwitches = true;
        pushSwitch.setChecked(PopinfoSettingUtils.isPushEnabled(this));
        locationSwitch.setChecked(PopinfoSettingUtils.isLocationEnabled(this));
        updatingSwitches = false;
    }
}
