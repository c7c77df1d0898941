/*
 * Sends a set of status flags for this device to the server's status endpoint. The constructor
 * copies key/value pairs into a JSON object. fetchResponse then needs a stored popinfo_id, wraps
 * the status with the id and push token, and posts it to the resolved URL. When saveSent is true,
 * handleResult merges the same status into the stored last-sent record through
 * NetworkManager.saveSentValues.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;
import android.util.Pair;

import java.io.IOException;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.exception.ApiException;
import jp.quavalor.popinfo.sdk.manager.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device's status values (push_enabled, enabled, location_enabled, wifi_enabled,
 * bluetooth_enabled) to the server. With saveSent, the values the server accepted are recorded as
 * the last sent ones, which PopinfoSettingsManager compares against.
 */
public class UserStatusRequest extends BaseApiRequest {

    /**
     * The first %s is the app id and the second is the popinfo_id. Both are filled in after
     * ApiUrls.resolve has swapped in any configured server origin.
     */
    public static final String STATUS_URL = "https://users.service.example/api/3.0/users/status/android/%s/%s/";

    private final JSONObject status = new JSONObject();
    private final boolean saveSent;

    /**
     * Each item must be a Pair with a String first element. A later pair with the same key
     * overwrites an earlier one in status.
     */
    public UserStatusRequest(Context context, List items, boolean saveSent) throws JSONException {
        super(context);
        this.saveSent = saveSent;
        for (Object item : items) {
            Pair pair = (Pair) item;
            status.put((String) pair.first, pair.second);
        }
    }

    @Override
    public JSONObject fetchResponse(Context context) throws IOException {
        String popinfoId = PopinfoPrefs.getPopinfoId(context);
        // An unregistered device fails here, before any request is made.
        if (popinfoId == null) {
            throw new ApiException("Not registered");
        }
        String appId = MetaDataReader.getMetaString(context, "POPINFO_APP_ID");
        JSONObject params = new JSONObject();
        try {
            params.put("popinfo_id", popinfoId);
            params.put("token", PopinfoPrefs.getRegistrationId(context));
            params.put("status", status);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
        String url = String.format(ApiUrls.resolve(context, STATUS_URL), appId, popinfoId);
        return postJson(url, params);
    }

    @Override
    public void handleResult(Context context, Object object) throws ApiException {
        // Without saveSent nothing is recorded, so later comparisons still see the previous
        // values.
        if (!saveSent) {
            return;
        }
        try {
            // Keys not in this status keep their recorded values; only the keys sent here are
            // replaced.
            NetworkManager.saveSentValues(context, status);
        } catch (JSONException e) {
            PLog.e(e);
            // Rethrown so that a failure to record the values reaches the caller.
            throw new ApiException(e);
        }
    }

    /** Sends on the calling thread and answers the server's result object. */
    public JSONObject send() throws IOException, JSONException {
        return (JSONObject) execute();
    }
}
