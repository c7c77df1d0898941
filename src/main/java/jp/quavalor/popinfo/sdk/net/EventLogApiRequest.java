/*
 * Posts an event log payload to the events endpoint, with the app id, popinfo id and trigger
 * placed in the URL. The app id comes from manifest meta-data and is checked in the constructor,
 * so a missing one fails with SdkException before any request is built. The popinfo id is read
 * when fetchResponse runs. The caller's JSON is sent unchanged through postJson with 20-second
 * timeouts, and the result is not stored.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.SdkException;

import org.json.JSONObject;

public class EventLogApiRequest extends BaseApiRequest {

    private JSONObject params;
    private String trigger;
    private String appId;

    public EventLogApiRequest(Context context, JSONObject params, String trigger)
            throws SdkException {
        super(context);
        PLog.d("<ET> EventLogApiRequest()");
        appId = MetaDataReader.getMetaString(context, "POPINFO_APP_ID");
        if (appId == null) {
            throw new SdkException();
        }
        this.params = params;
        this.trigger = trigger;
    }

    @Override
    public JSONObject fetchResponse(Context context) throws IOException {
        String popinfoId = PopinfoPrefs.getPopinfoId(context);

        String url = String.format(
                ApiUrls.resolve(context, "https://events.service.example/api/3.0/event/log/android/%s/%s/?trigger=%s"),
                appId,
                popinfoId,
                trigger
        );

        return postJson(url, params);
    }
}
