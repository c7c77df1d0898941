package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.device.DeviceHelper;
import jp.quavalor.popinfo.sdk.device.DeviceLocation;

/**
 * Restarts the SDK's background parts after the opt-in or a settings change: the push
 * registration, the user status sent to the server and the device readers of the channels that are on.
 */
public abstract class ManagerController {

    public static void restartManager(Context context) {
        if (context == null) {
            return;
        }
        if (PopinfoPrefs.isPrivacyControlPending(context)) {
            PLog.Privacy.logBlocked(context, "ManagerController restartManager");
            return;
        }
        PLog.d("restartManager");
        ManagerHelper.syncPushRegistration(context);
        PopinfoCommonUtils.startPopinfoAction(context, IntentDispatcher.ACTION_SEND_USER_STATUS);
        if (!DeviceHelper.isLocationChannelOn(context)) {
            DeviceLocation.stopUpdates(context);
        }
        DeviceHelper.startDeviceActions(context);
    }
}
