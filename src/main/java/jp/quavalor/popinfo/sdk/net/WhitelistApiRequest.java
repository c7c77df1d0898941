/*
 * Downloads the distance whitelist of Wi-Fi and beacon identifiers with a conditional GET and
 * stores it in the stay database. If-Modified-Since comes from the stored Last-Modified time, and
 * the new header value is saved only after saveWhitelist succeeds. A content hash in the response
 * lets an unchanged list skip the database write, even when the server sends it again.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import jp.quavalor.popinfo.sdk.common.DatabaseBatchUtils;
import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.event.StayDatabase;
import jp.quavalor.popinfo.sdk.exception.ApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 距離ホワイトリストのAPIリクエストクラス
 */
public class WhitelistApiRequest extends BaseApiRequest {
    /**
     * Last-Modified of the 200 response in epoch milliseconds, or 0 when the header is absent.
     */
    private long lastModified;

    public WhitelistApiRequest(Context context) {
        super(context);
    }

    @Override
    public void configureRequest(HttpURLConnection pConn) {
        super.configureRequest(pConn);
        long lastModified =
                PopinfoPrefs.getLongPref(context, "popinfo_last_modified_white_list");
        PLog.d("whitelist ifModified :" + lastModified);
        // A non-200 reply such as Not Modified ends in ApiException in the base class, so no save
        // and no timestamp update follow.
        pConn.setIfModifiedSince(lastModified);
    }

    @Override
    public void onResponseReceived(HttpURLConnection pConn) {
        super.onResponseReceived(pConn);
        lastModified = pConn.getLastModified();
    }

    @Override
    public JSONObject fetchResponse(Context context) throws IOException {
        String url = String.format(
                ApiUrls.resolve(context, "https://static.service.example/api/3.0/event/whitelist/android/%s.json?popinfo_id=%s"),
                MetaDataReader.getMetaString(context, "POPINFO_APP_ID"), PopinfoPrefs.getPopinfoId(
                        context));
        // Uses 20-second timeouts; getJson throws if the reply has no result object.
        return getJsonWithDefaultTimeout(url);
    }

    @Override
    public void handleResult(Context context, Object object) throws ApiException {
        saveWhitelist(context, (JSONObject) object);
        // Stored only when the header is present, and once the whitelist is saved.
        if (lastModified != 0) {
            PLog.d("whitelist lastModified :" + lastModified);
            PopinfoPrefs
                    .setLongPref(context, "popinfo_last_modified_white_list", lastModified);
        }
    }

    public void saveWhitelist(Context pContext, JSONObject pJson) throws ApiException {
        String hash;
        JSONArray array;
        ArrayList<ContentValues> arrList = new ArrayList<ContentValues>();
        try {
            hash = pJson.getString("hash");
            // The same hash as the last saved list means the table already holds it, so parsing
            // and writing are skipped.
            if (TextUtils.equals(hash,
                    PopinfoPrefs.getString(pContext, "popinfo_last_whitelist_hash"))) {
                return;
            }
            array = pJson.getJSONArray("whitelist");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = array.getJSONObject(i);
                String type = json.getString("type");
                ContentValues values = new ContentValues();
                String val;
                // BSSID and iBeacon names are lowercased: name "AA:BB:CC" with type BSSID gives
                // the key "aa:bb:cc_BSSID".
                if (type.equals("BSSID") || type.equals("iBeacon")) {
                    val = json.getString("name").toLowerCase() + "_" + type;
                } else if (type.equals("ESSID") || type.equals("BLU300")) {
                    // ESSID and BLU300 names keep their case: "Cafe" with type ESSID gives
                    // "Cafe_ESSID".
                    val = json.getString("name") + "_" + type;
                } else {
                    // Entries of any other type are dropped without an error.
                    continue;
                }
                values.put("name_type", val);
                values.put("rssi", json.getInt("rssi"));
                values.put("rssi_out", json.getInt("rssi_out"));
                arrList.add(values);
            }
        } catch (JSONException el) {
            throw new ApiException(el);
        }
        SQLiteDatabase db = null;
        try {
            db = StayDatabase.getDatabase(pContext);
            db.beginTransaction();
            // The whole table is replaced, so an empty array leaves it empty.
            db.delete("whitelist", null, null);
            DatabaseBatchUtils.insertAll(db, "whitelist", arrList);
            db.setTransactionSuccessful();
            // The hash is saved only after the transaction is marked successful, so a failed write
            // is retried on the next download.
            PopinfoPrefs.setStringPref(
                    pContext, "popinfo_last_whitelist_hash", hash);
        } catch (SQLiteException e) {
            PLog.e(e);
            throw new ApiException(e);
        } finally {
            if (db != null) {
                // Rolls back the delete and the inserts unless setTransactionSuccessful was
                // reached.
                db.endTransaction();
            }
        }
    }
}
