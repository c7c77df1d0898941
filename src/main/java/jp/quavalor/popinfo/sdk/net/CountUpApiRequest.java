/*
 * Reports one use of an event-action condition by POSTing its id to the count-up endpoint, along
 * with the popinfo id, device type and app id. The body is built once in the constructor.
 * fetchResponse sends it through postJson with 20-second timeouts, and postJson throws if the
 * reply has no result object. handleResult is not overridden, so nothing is stored.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class CountUpApiRequest extends BaseApiRequest {

    private JSONObject params = new JSONObject();

    public CountUpApiRequest(Context context, String conditionId) throws JSONException {
        super(context);
        params.put("condition_id", conditionId);
        params.put("popinfo_id", PopinfoPrefs.getPopinfoId(context));
        params.put("device", "android");
        params.put("appli_id", MetaDataReader.getMetaString(context, "POPINFO_APP_ID"));
    }

    @Override
    public JSONObject fetchResponse(Context context) throws IOException {
        return postJson(String.format(
                ApiUrls.resolve(context, "https://event-action.service.example/v1/condition/_countup?popinfo_id=%s"),
                PopinfoPrefs.getPopinfoId(context)
        ), params);
    }

}
