package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.exception.ApiException;
import jp.quavalor.popinfo.sdk.net.ApiUrls;
import jp.quavalor.popinfo.sdk.net.BaseApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network state, the device's registration with the server, and the record of the status values
 * last sent.
 */
public abstract class NetworkManager {

    public static final String REGISTER_URL = "https://users.service.example/api/3.0/users/register/android/%s/";
    public static final String PREF_OLD_SEND_VALUE = "popinfo_old_send_value";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Registered means the server has issued a popinfo_id to this device. While privacy control
     * is pending the id is hidden, so the device counts as not registered.
     */
    public static boolean isRegistered(Context context) {
        return PopinfoPrefs.getPopinfoId(context) != null;
    }

    /** Null or empty text gives an empty object; malformed text throws. */
    public static JSONObject toJsonObject(Context context, String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return new JSONObject();
        }
        return new JSONObject(json);
    }

    /** A key never sent counts as changed. */
    public static boolean isValueChanged(Context context, JSONObject oldValues, String key, boolean value) {
        if (oldValues == null || !oldValues.has(key)) {
            return true;
        }
        return oldValues.optBoolean(key) != value;
    }

    /**
     * Stores the values just accepted by the server over the ones sent before, so later updates
     * send only what changed.
     */
    public static void saveSentValues(Context context, JSONObject sent) throws JSONException {
        JSONObject merged = toJsonObject(context, PopinfoPrefs.getString(context, PREF_OLD_SEND_VALUE));
        Iterator<String> keys = sent.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            merged.put(key, sent.get(key));
        }
        PopinfoPrefs.setStringPref(context, PREF_OLD_SEND_VALUE, merged.toString());
    }

    /**
     * Registers the push token with the server, which issues the popinfo_id (or keeps the one
     * sent). Returns the popinfo_id, or null when there is no token yet. With force false an
     * already synced registration is not sent again. Runs the request on the calling thread.
     */
    public static synchronized String register(Context context, boolean force) throws IOException {
        final String token = PopinfoPrefs.getRegistrationId(context);
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        if (!force && PopinfoPrefs.isRegistrationSynced(context)) {
            return PopinfoPrefs.getPopinfoId(context);
        }
        final String appId = MetaDataReader.getMetaString(context, "POPINFO_APP_ID");
        if (appId == null) {
            throw new ApiException("POPINFO_APP_ID is not set");
        }
        final JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("popinfo_id", PopinfoPrefs.getPopinfoId(context));
            params.put("device", "android");
            params.put("model", Build.MODEL);
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("app_version", PopinfoCommonUtils.getAppVersionName(context));
            params.put("sdk_version", Popinfo.getVersionName());
            params.put("push_enabled", PopinfoPrefs.isEnabled(context));
        } catch (JSONException e) {
            throw new ApiException(e);
        }
        BaseApiRequest request = new BaseApiRequest(context) {
            @Override
            public Object fetchResponse(Context c) throws IOException {
                return postJson(String.format(ApiUrls.resolve(c, REGISTER_URL), appId), params);
            }
        };
        JSONObject result = (JSONObject) request.execute();
        String popinfoId = result.optString("popinfo_id", "");
        if (popinfoId.length() == 0) {
            throw new ApiException("Api response does not contain popinfo_id");
        }
        PLog.d("registered: popinfo_id=" + popinfoId);
        PopinfoPrefs.setPopinfoId(context, popinfoId);
        PopinfoPrefs.setServerRegisteredId(context, token);
        try {
            JSONObject sent = new JSONObject();
            sent.put("push_enabled", PopinfoPrefs.isEnabled(context));
            saveSentValues(context, sent);
        } catch (JSONException e) {
            PLog.e(e);
        }
        return popinfoId;
    }
}
