package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.content.Intent;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.device.DeviceHelper;
import jp.quavalor.popinfo.sdk.event.EventTracking;

/**
 * Routes the actions the SDK starts (through PopinfoWorker or PopinfoService) to their handlers.
 * Handlers run on the calling thread, which is a background one for both starters.
 */
public abstract class IntentDispatcher {

    public static final String ACTION_EVENT_SEND = "jp.quavalor.popinfo.sdk.action.EVENT_SEND";
    public static final String ACTION_SEND_USER_STATUS = "jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS";
    public static final String ACTION_LOCATION_ALARM = "jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM";
    public static final String ACTION_WIFI_SCAN = "jp.quavalor.popinfo.sdk.action.WIFI_SCAN";
    public static final String ACTION_BLUETOOTH_SCAN = "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN";

    /** Answers false for a null intent or an action it does not know. */
    public static boolean dispatch(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        PLog.d("IntentDispatcher: " + action);
        if (action == null) {
            return false;
        }
        switch (action) {
            case ACTION_EVENT_SEND:
                EventTracking.onEventSendAlarm(context, intent);
                return true;
            case ACTION_SEND_USER_STATUS:
                ManagerHelper.sendUserStatus(context);
                return true;
            case ACTION_LOCATION_ALARM:
                DeviceHelper.onLocationAlarm(context);
                return true;
            case ACTION_WIFI_SCAN:
                DeviceHelper.onWifiScan(context);
                return true;
            case ACTION_BLUETOOTH_SCAN:
                DeviceHelper.onBluetoothScan(context);
                return true;
            default:
                PLog.d("IntentDispatcher: unknown action " + action);
                return false;
        }
    }
}
