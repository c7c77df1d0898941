package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.quavalor.popinfo.sdk.common.AppLifecycleTracker;
import jp.quavalor.popinfo.sdk.common.OptInFragment;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.manager.ManagerHelper;
import jp.quavalor.popinfo.sdk.manager.MessageManager;

/**
 * The SDK's entry points: set-up at app start, start, the push token and push messages. <br/>
 * SDKの入口: アプリ起動時の初期化、開始、プッシュトークン、プッシュメッセージ。
 */
public final class Popinfo {

    public static final String VERSION_NAME = "12.0.2";

    private Popinfo() {
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * Called from Application.onCreate: watches the app's lifecycle, records the device facts the
     * requests send, fills in the default settings once, then starts the SDK.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app instanceof Application) {
            AppLifecycleTracker.register((Application) app);
        }
        PopinfoPrefs.setStringPref(app, "popinfo_model", Build.MODEL);
        PopinfoPrefs.setStringPref(app, "popinfo_os_version", Build.VERSION.RELEASE);
        applyDefaults(app);
        start(app, false);
    }

    /**
     * Starts the SDK unless privacy control is pending: on an activity whose agreements are not
     * done the opt-in flow is added; the periodic event send is scheduled; the token is registered
     * with the server when it does not hold it yet (with force, registered again).
     */
    public static void start(Context context, boolean force) {
        if (PopinfoPrefs.isPrivacyControlPending(context)) {
            PLog.Privacy.logBlocked(context, "Popinfo start");
            return;
        }
        if (context instanceof Activity && !PopinfoPrefs.isAllAgreementsDone(context)) {
            new OptInFragment().addFragment((Activity) context);
        }
        if (EventTracking.isEventTrackingEnabled(context)) {
            PopinfoCommonUtils.schedulePeriodicEventSend(context);
        }
        ManagerHelper.syncPushRegistration(context, force);
    }

    /**
     * A new push token: it is kept, and the server gets it (a new device gets its popinfo_id, a
     * registered one has its token replaced).
     */
    public static void setToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!token.equals(PopinfoPrefs.getRegistrationId(app))) {
            PLog.d("setToken: new token");
            PopinfoPrefs.setRegistrationId(app, token);
        }
        ManagerHelper.syncPushRegistration(app);
    }

    /**
     * Handles a push. Answers false for a message that is not the SDK's (it has no "id" and
     * "message"). Registration part: a message sent to another popinfo_id than the stored one, or
     * arriving while the server does not hold the present token, makes the device register again.
     * The message itself goes to MessageManager (stored, notified, handed to the app).
     */
    public static boolean fcmMessageHandler(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage == null ? null : remoteMessage.getData();
        if (data == null || !data.containsKey("id") || !data.containsKey("message")) {
            return false;
        }
        String target = data.get("popinfo_id");
        String popinfoId = PopinfoPrefs.getPopinfoId(context);
        boolean otherDevice = target != null && popinfoId != null && !target.equals(popinfoId);
        ManagerHelper.syncPushRegistration(context, otherDevice);
        return MessageManager.handlePushMessage(context, data);
    }

    private static void applyDefaults(Context context) {
        setDefaultBoolean(context, "popinfo_enabled", "popinfo_enabled_default", true);
        setDefaultBoolean(context, "popinfo_popup_enabled", "popinfo_popup_enabled_default", true);
        setDefaultBoolean(context, "popinfo_sound_enabled", "popinfo_sound_enabled_default", true);
        setDefaultBoolean(context, "popinfo_vibration_enabled", "popinfo_vibration_enabled_default", true);
        setDefaultBoolean(context, "popinfo_location_enabled", "popinfo_location_enabled_default", false);
        if (!PopinfoPrefs.hasPref(context, "popinfo_location_mode")) {
            String mode = PopinfoCommonUtils.getStringResource(context, "popinfo_location_mode_default");
            PopinfoPrefs.setStringPref(context, "popinfo_location_mode", TextUtils.isEmpty(mode) ? "all" : mode);
        }
    }

    private static void setDefaultBoolean(Context context, String key, String resourceName, boolean fallback) {
        if (PopinfoPrefs.hasPref(context, key)) {
            return;
        }
        String value = PopinfoCommonUtils.getStringResource(context, resourceName);
        boolean enabled = TextUtils.isEmpty(value) ? fallback : Boolean.parseBoolean(value.trim());
        PopinfoPrefs.setBooleanPref(context, key, enabled);
    }
}
