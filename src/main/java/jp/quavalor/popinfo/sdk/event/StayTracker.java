/*
 * Tracks which whitelisted devices are currently in range, in a stay_list table keyed by each
 * device's event value. recordStay handles each sighting. An unseen device that matches the
 * whitelist starts a stay and logs an _<category>.in event. A known device whose RSSI drops below
 * its stored exit threshold ends the stay with an _<category>.out event; otherwise its peak RSSI
 * and last-seen time are refreshed. deleteExpiredStays ends stays in a category not refreshed
 * within a time window, and uploadStayData runs the whitelist API request.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.AgreementTracker;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.device.DeviceInfo;
import jp.quavalor.popinfo.sdk.net.WhitelistApiRequest;

public abstract class StayTracker {

    /** 滞在中のデバイスリストを更新する */
    public static void recordStay(Context context, DeviceInfo deviceInfo) {

        // 既に滞在中か否かを確認する
        StayRecord stayRecord = findStay(context, deviceInfo);
        // Devices not in the whitelist are ignored, so nothing is stored for them.
        if (stayRecord == null) {
            // 未滞在のデバイスの場合、ホワイトリストに登録済みであれば
            // 滞在状態に切り替え、入り込み時用のイベントを呼び出す。
            WhitelistRecord whiteListRecord = findWhitelist(context, deviceInfo);
            if (whiteListRecord != null) {
                insertStay(context, deviceInfo, whiteListRecord);
            }
            return;
        }

        // RSSIが退出判定値を下回った場合は滞在情報を削除する
        if (deviceInfo.getRssi() < stayRecord.rssiOut) {
            removeStay(context, stayRecord);
            return;
        }

        // 現在の滞在状態を更新する
        updateStay(context, deviceInfo, stayRecord);
    }

    /** 滞在中のデバイス情報を更新する */
    private static void updateStay(Context context, DeviceInfo deviceInfo, StayRecord stayRecord) {
        try {
            SQLiteDatabase db = StayDatabase.getWritableDb(context);
            long currentTimeMillis = System.currentTimeMillis();

            ContentValues cv = new ContentValues();
            // Math.max keeps the highest reading seen during the stay, so -70 replaces a stored
            // -75 but -78 does not.
            cv.put("max_rssi", Math.max(deviceInfo.getRssi(), stayRecord.maxRssi)); // 滞在中の最大RSSIを更新
            // deleteExpiredStays compares against updated, so each sighting extends the stay.
            cv.put("updated", currentTimeMillis);

            db.update(
                "stay_list", cv, "event_value = ?",
                new String[]{ stayRecord.eventValue });
        } catch (SQLException e) {
            PLog.e(e);
        }
    }

    /** 滞在中のデバイスリストへ滞在情報を追加する */
    private static void insertStay(Context context, DeviceInfo deviceInfo, WhitelistRecord whiteListRecord) {
        // The in event is recorded before the insert, so if the insert fails the event is already
        // logged and the next sighting, still finding no stay, logs another.
        AgreementTracker.trackDevice(context, deviceInfo);

        // 入り込み時用のイベントを呼び出す
        String eventValue = deviceInfo.getEventValue();
        String eventCategory = deviceInfo.getEventCategory();
        int rssi = deviceInfo.getRssi();
        String eventName = "_" + eventCategory + ".in";
        String eventParams = eventValue + "&rssi=" + rssi;
        EventTracking.addEventTracking(context, eventName, eventParams);

        try {
            SQLiteDatabase db = StayDatabase.getWritableDb(context);
            long currentTimeMillis = System.currentTimeMillis();

            ContentValues cv = new ContentValues();
            cv.put("event_value", eventValue);
            cv.put("event_category", eventCategory);
            cv.put("rssi_out", whiteListRecord.rssiOut);
            cv.put("max_rssi", rssi); // 新規滞在なので滞在中の最大RSSIは現在のRSSIで更新
            cv.put("updated", currentTimeMillis);

            // insertOrThrow raises SQLException on a failed insert, which is logged here and not
            // passed on.
            db.insertOrThrow("stay_list", null, cv);
        } catch (SQLException e) {
            PLog.e(e);
        }
    }

    /** 滞在中のデバイスリストから滞在情報を削除する */
    private static void removeStay(Context context, StayRecord stayRecord) {
        String eventName = "_" + stayRecord.eventCategory + ".out";
        // The out event carries the peak RSSI of the stay, giving a value of the form
        // eventValue&maxRssi=-62.
        String eventParams = stayRecord.eventValue + "&maxRssi=" + stayRecord.maxRssi;
        EventTracking.addEventTracking(context, eventName, eventParams);

        try {
            SQLiteDatabase db = StayDatabase.getWritableDb(context);

            db.delete(
                "stay_list", "event_value = ?",
                new String[]{ stayRecord.eventValue });
        } catch (SQLException e) {
            PLog.e(e);
        }
    }

    /** レコード削除処理を行う */
    public static void deleteExpiredStays(Context context, String eventCategory, long staySpanMillis) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = StayDatabase.getWritableDb(context);
            db.beginTransaction();

            /** 滞在アウトイベントの呼び出し */
            long currentTimeMillis = System.currentTimeMillis();

            // A row expires when updated falls outside now minus the span through now, so old rows
            // and timestamps ahead of the clock both qualify. With span 60000 and now 1000000,
            // rows updated from 940000 to 1000000 inclusive are kept.
            String[] whereArgs = { eventCategory, String.valueOf(currentTimeMillis - staySpanMillis), String.valueOf(currentTimeMillis) };

            // Rows are read first so each one gets its out event before the same selection deletes
            // them; both steps run inside one transaction.
            cursor = db.query("stay_list", null,
                "event_category = ? AND updated NOT BETWEEN ? AND ?",
                whereArgs, null, null, null);

            while (cursor.moveToNext()) {
                StayRecord stayRecord = new StayRecord(cursor);
                removeStay(context, stayRecord);
            }

            /** レコード削除処理を行う */
            db.delete("stay_list",
                "event_category = ? AND updated NOT BETWEEN ? AND ?",
                whereArgs);
            //トランザクションを成功させる
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            PLog.e(e);
        } finally {
            if (cursor != null) {
                // Cursorを閉じる
                cursor.close();
            }
            if (db != null) {
                // トランザクションを終了させる
                db.endTransaction();
            }
        }
    }

    /** 受信デバイスの滞在状態を確認する */
    private static StayRecord findStay(Context context, DeviceInfo deviceInfo) {

        Cursor cursor = null;
        try {
            SQLiteDatabase db = StayDatabase.getReadableDb(context);
            // event_value identifies the stay, so at most one row is read.
            cursor = db.query("stay_list", null, "event_value = ?",
                new String[]{ deviceInfo.getEventValue() }, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return new StayRecord(cursor);
            }
        } catch (SQLiteException e) {
            PLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** 受信デバイスはホワイトリストに登録済みであるか否かを確認する */
    private static WhitelistRecord findWhitelist(Context context, DeviceInfo deviceInfo) {

        Cursor cursor = null;

        try {
            SQLiteDatabase db = StayDatabase.getReadableDb(context);
            // The whole selection comes from DeviceInfo with no bound arguments, and the first
            // matching whitelist row supplies the exit threshold.
            cursor = db.query("whitelist",null, deviceInfo.getWhitelistSelection(),
                null, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return new WhitelistRecord(cursor);
            }
        } catch (SQLiteException e) {
            PLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static void uploadStayData (Context context) {
        try {
            // An IOException from the request is logged and not passed on.
            new WhitelistApiRequest(context).execute();
        } catch (IOException e) {
            PLog.e(e);
        }
    }
}
