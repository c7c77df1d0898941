/*
 * Settings screen built on PopinfoBaseSettings. onCreate wires the back button to return to the
 * main activity. On Android 13 (TIRAMISU) and later, switching the push_enabled preference on also
 * opens a dialog that leads to the app's notification settings.
 */
package jp.quavalor.popinfo.sdk;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseSettings;

public class PopinfoSettings extends PopinfoBaseSettings {

    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_LOCATION_ENABLED = "location_enabled";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupDefaultWidgets looks up popinfo_imgbtn_back, so it runs after the base onCreate. If
        // that view is missing, findViewById returns null and setOnClickListener throws.
        super.onCreate(savedInstanceState);
        setupDefaultWidgets();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPreferenceChanged(String key, boolean value) {
        // Turning push off, changing any other key, or running below API 33 does nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (key.equals(KEY_PUSH_ENABLED) && value) {
                showAppNotificationSettingsDialog(this);
            }
        }
    }

    /**
     * Makes the back button return to the main activity.
     */
    private void setupDefaultWidgets() {
        ImageButton btnBack = findViewById(R.id.popinfo_imgbtn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopinfoUiUtils.goToMainActivity(PopinfoSettings.this);
            }
        });
    }
}
