package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;
import jp.quavalor.popinfo.sdk.common.NamedPair;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.net.UserStatusRequest;

import org.json.JSONException;

/**
 * Keeps the server in step with the device: the push registration and the user status.
 */
public abstract class ManagerHelper {

    /** Called after a setting was stored: the managers pick up the new values. */
    public static void onSettingsUpdated(Context context) {
        ManagerController.restartManager(context);
    }

    public static void syncPushRegistration(Context context) {
        syncPushRegistration(context, false);
    }

    /**
     * Registers the token in the background when the server does not hold it yet (or always,
     * with force). Nothing happens without a token or while privacy control is pending.
     */
    public static void syncPushRegistration(Context context, boolean force) {
        Context app = appContext(context);
        if (PopinfoPrefs.getRegistrationId(app) == null) {
            PLog.d("syncPushRegistration: no token yet");
            return;
        }
        if (PopinfoPrefs.isPrivacyControlPending(app)) {
            PLog.Privacy.logBlocked(app, "ManagerHelper syncPushRegistration");
            return;
        }
        if (!force && PopinfoPrefs.isRegistrationSynced(app)) {
            return;
        }
        new RegistrationTask(app, force).execute();
    }

    /**
     * Sends the present push and channel states (the handler of SEND_USER_STATUS). Only channels
     * whose resolved value differs from the one last sent go out; push_enabled always does.
     * Runs on the calling thread; answers false when not registered or the request failed.
     */
    public static boolean sendUserStatus(Context context) {
        if (!NetworkManager.isRegistered(context)) {
            PLog.d("sendUserStatus: not registered");
            return false;
        }
        String mode = PopinfoSettingsManager.getLocationMode(context);
        if (mode == null) {
            mode = "all";
        }
        PopinfoSettingsManager.ChannelFlags flags = new PopinfoSettingsManager.ChannelFlags(
                context, PopinfoPrefs.isLocationEnabled(context) ? mode : "");
        List<NamedPair> items = new ArrayList<>();
        items.add(new NamedPair("push_enabled", PopinfoPrefs.isEnabled(context)));
        items.add(new NamedPair("location_enabled", flags.location));
        items.add(new NamedPair("wifi_enabled", flags.wifi));
        items.add(new NamedPair("bluetooth_enabled", flags.bluetooth));
        try {
            List changed = PopinfoSettingsManager.getFilteredItems(context, items);
            new UserStatusRequest(context, changed, true).send();
            return true;
        } catch (IOException | JSONException e) {
            PLog.e(e);
            return false;
        }
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /**
     * Registers off the main thread, then tells the app's callback on the main thread. A first
     * registration is followed by the full user status, which the server has not had yet.
     */
    private static final class RegistrationTask extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final boolean force;
        private String previousId;
        private String token;

        RegistrationTask(Context context, boolean force) {
            this.context = context;
            this.force = force;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String popinfoId;
                synchronized (NetworkManager.class) {
                    previousId = PopinfoPrefs.getPopinfoId(context);
                    token = PopinfoPrefs.getRegistrationId(context);
                    popinfoId = NetworkManager.register(context, force);
                }
                if (popinfoId != null && previousId == null) {
                    sendUserStatus(context);
                }
                return popinfoId;
            } catch (IOException e) {
                PLog.e(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String popinfoId) {
            if (popinfoId == null) {
                return;
            }
            PopinfoBaseCallback callback = MessageManager.getAppCallback(context);
            if (callback == null) {
                return;
            }
            if (!popinfoId.equals(previousId)) {
                callback.onGotPopinfoId(context, popinfoId);
            }
            callback.onTokenRegistered(context, token);
        }
    }
}
