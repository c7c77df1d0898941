package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.os.Bundle;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.manager.ActivityLauncher;

/**
 * Target of a message notification: records the push open (src notification), opens the message
 * screen and closes itself without showing anything.
 */
public class PopinfoPushOpenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            long messageId = Long.parseLong(getIntent().getStringExtra("id"));
            EventTracking.sendPushOpenEvent(this, messageId);
            ActivityLauncher.showMessageView(this, messageId);
        } catch (NumberFormatException e) {
            PLog.e(e);
        }
        finish();
    }
}
