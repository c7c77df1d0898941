/*
 * Asks the server which of the given condition ids matched and what action to take, and returns
 * the answer as a MatchedEvent. The constructor puts the ids into a JSON array together with the
 * popinfo id, device and app id. fetchResponse posts it with a timeout taken from the
 * popinfo_eventaction_timeout resource: 5 to 60 seconds are accepted, otherwise 10 seconds are
 * used. Nothing is stored by handleResult.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.event.MatchedEvent;
import jp.quavalor.popinfo.sdk.exception.ApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchedConditionApiRequest extends BaseApiRequest {

    private JSONObject params = new JSONObject();

    public MatchedConditionApiRequest(Context context, long[] triggers) throws JSONException {
        super(context);
        JSONArray array = new JSONArray();
        for (long trigger : triggers) {
            array.put(trigger);
        }
        params.put("condition_id", array);
        params.put("popinfo_id", PopinfoPrefs.getPopinfoId(context));
        params.put("device", "android");
        params.put("appli_id", MetaDataReader.getMetaString(context, "POPINFO_APP_ID"));
    }

    @Override
    public MatchedEvent fetchResponse(Context context) throws IOException {
        String url = String.format(
                ApiUrls.resolve(context, "https://event-action.service.example/v1/condition/_matched?popinfo_id=%s"),
                PopinfoPrefs.getPopinfoId(context)
        );
        MatchedEvent matchedEvent = new MatchedEvent();
        int timeout = 10000;
        String time = PopinfoCommonUtils.getStringResource(context, "popinfo_eventaction_timeout");
        if (time != null) {
            try {
                int second = Integer.valueOf(time);
                if (second >= 5 && second <= 60) {
                    timeout = second * 1000;
                }
            } catch (NumberFormatException e) {
                PLog.e(e);
            }
        }
        try {
            // postJsonOrThrow rejects an error envelope or a missing result before any field is
            // read.
            JSONObject json = postJsonOrThrow(url, params, timeout, timeout);
            matchedEvent.actionType = json.getString("action_type");
            // For "ignore", only actionType is set, and conditionId and the content fields keep
            // the defaults of a new MatchedEvent.
            if (!matchedEvent.actionType.equals("ignore")) {
                matchedEvent.conditionId = json.getString("condition_id");
                // delivery_id, message_id and script come from the nested content object; any
                // missing key fails the whole call with ApiException.
                json = json.getJSONObject("content");
                matchedEvent.deliveryId = json.getString("delivery_id");
                matchedEvent.messageId = json.getString("message_id");
                matchedEvent.script = json.getString("script");
            }
        } catch (JSONException e) {
            PLog.e(e);
            throw new ApiException(e);
        }
        return matchedEvent;
    }
}
