/*
 * Downloads the event-action conditions for this app and device with a conditional GET and stores
 * them in the condition database. configureRequest sends the stored Last-Modified time as
 * If-Modified-Since, and onResponseReceived captures the new Last-Modified header. handleResult
 * saves the conditions before it writes that time back. An unchanged set comes back with a non-200
 * status, which readResponse turns into ApiException, so nothing is saved or updated in that case.
 * saveConditions parses the whole response into memory before writing it in one transaction, so a
 * malformed entry leaves the database untouched.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.event.ConditionDatabase;
import jp.quavalor.popinfo.sdk.exception.ApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * event-action条件DLのAPIリクエストクラス
 */
public class ConditionApiRequest extends BaseApiRequest {
    /**
     * Last-Modified value of the 200 response in epoch milliseconds; it stays 0 until a response
     * arrives, or when the header is absent.
     */
    private long lastModified;

    public ConditionApiRequest(Context context) {
        super(context);
    }

    @Override
    public void configureRequest(HttpURLConnection pConn) {
        super.configureRequest(pConn);
        // This local variable shadows the field and holds the time stored after an earlier
        // successful save.
        long lastModified = PopinfoPrefs.getLongPref(context, "popinfo_last_modified_event_action_condition");
        PLog.d("event-action ifModified :" + lastModified);
        pConn.setIfModifiedSince(lastModified);
    }

    @Override
    public void onResponseReceived(HttpURLConnection pConn) {
        super.onResponseReceived(pConn);
        // The base class calls this only on HTTP 200, before the body is parsed.
        lastModified = pConn.getLastModified();
    }

    @Override
    public JSONObject fetchResponse(Context context) throws IOException {
        String url = String.format(
                ApiUrls.resolve(context, "https://event-action.service.example/v1/condition/android/%s?popinfo_id=%s"),
                MetaDataReader.getMetaString(context, "POPINFO_APP_ID"), PopinfoPrefs.getPopinfoId(
                        context));
        // Default of 10 seconds for both the connect and read timeouts.
        int timeout = 10000;
        String time = PopinfoCommonUtils.getStringResource(context, "popinfo_eventaction_timeout");
        if (time != null) {
            try {
                int second = Integer.valueOf(time);
                // Accepts 5 to 60 seconds: "30" gives 30000 ms, while "3" or "90" keeps 10000.
                if (second >= 5 && second <= 60) {
                    timeout = second * 1000;
                }
            } catch (NumberFormatException e) {
                // A non-numeric value such as "abc" is logged, and the default is kept.
                PLog.e(e);
            }
        }
        // getJson throws on an error envelope or a missing result, so through execute handleResult
        // gets a non-null object.
        return getJson(url, timeout, timeout);
    }

    @Override
    public void handleResult(Context context, Object object) throws ApiException {
        saveConditions(context, (JSONObject) object);
        // getLastModified returns 0 when the header is absent, and the stored value is then kept.
        // It is written only once the conditions are saved, so a failed save is fetched again.
        if (lastModified != 0) {
            PLog.d("event-action lastModified :" + lastModified);
            PopinfoPrefs.setLongPref(context, "popinfo_last_modified_event_action_condition", lastModified);
        }
    }

    /**
     * Converts the "conditions" array into rows for the condition, condition_period and
     * condition_count tables, then writes them together.
     */
    public void saveConditions(Context pContext, JSONObject pJson) throws ApiException {
        ArrayList<ContentValues> conditions = new ArrayList<>();
        ArrayList<ContentValues> periods = new ArrayList<>();
        ArrayList<Long> conditionIds = new ArrayList<>();
        try {
            JSONArray array = pJson.getJSONArray("conditions");
            // getJSONArray throws when the key is missing, so this return handles an empty array;
            // the database is left as it is, and handleResult still records Last-Modified.
            if (array == null || array.length() == 0) {
                return;
            }
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = array.getJSONObject(i);
                ContentValues values = new ContentValues();
                long condition_id = json.getLong("condition_id");
                values.put("condition_id", condition_id);
                values.put("max_total_count", json.getInt("max_total_count"));
                values.put("max_total_count_per_day", json.getInt("max_total_count_per_day"));
                values.put("category", json.getString("category"));
                values.put("target", json.getString("target"));
                values.put("is_active", json.getBoolean("is_active") ? 1 : 0);
                JSONObject trigger = json.getJSONObject("trigger");
                JSONArray eventNames = trigger.getJSONArray("event_name");
                StringBuilder builder = new StringBuilder();
                // Stores the names as a quoted comma list: the array ["open","buy"] becomes
                // "open","buy" with the quotes kept.
                for (int j = 0; j < eventNames.length(); j++) {
                    builder.append("\"");
                    builder.append(eventNames.get(j).toString());
                    builder.append("\"");
                    if (j + 1 < eventNames.length()) {
                        builder.append(",");
                    }
                }
                values.put("event_name", builder.toString());
                conditions.add(values);
                JSONArray periodArray = trigger.getJSONArray("period");
                for (int j = 0; j < periodArray.length(); j++) {
                    JSONObject period = periodArray.getJSONObject(j);
                    values = new ContentValues();
                    try {
                        // The Z in the pattern expects a numeric offset such as +0900; one
                        // unparseable time fails the whole response.
                        long start = format.parse(period.getString("start")).getTime();
                        long end = format.parse(period.getString("end")).getTime();
                        values.put("condition_id", condition_id);
                        values.put("start_time", start);
                        values.put("end_time", end);
                        periods.add(values);
                    } catch (ParseException e) {
                        throw new ApiException(e);
                    }
                }
                conditionIds.add(condition_id);
            }
        } catch (JSONException el) {
            throw new ApiException(el);
        }
        SQLiteDatabase db = null;
        try {
            db = ConditionDatabase.getDatabase(pContext);
            db.beginTransaction();
            // REPLACE overwrites a row that conflicts on a unique key, and conditions missing from
            // this response stay in the table.
            for (ContentValues values : conditions) {
                db.replaceOrThrow("condition", null, values);
            }
            // All periods are cleared and rebuilt, so periods of conditions missing from this
            // response are removed too.
            db.delete("condition_period", null, null);
            for (ContentValues values : periods) {
                db.insertOrThrow("condition_period", null, values);
            }
            for (long id : conditionIds) {
                // OR IGNORE keeps existing counter rows, so counts survive a condition update; the
                // id is a long, so it enters the SQL as a number.
                String sql = "INSERT OR IGNORE INTO condition_count (condition_id) VALUES (" + id + ")";
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException el) {
            PLog.e(el);
            throw new ApiException(el);
        } finally {
            if (db != null) {
                // Without setTransactionSuccessful, endTransaction rolls back every write above.
                db.endTransaction();
            }
        }
    }
}
