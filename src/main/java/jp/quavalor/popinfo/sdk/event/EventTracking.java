/*
 * Records app events, stores them in the events table and uploads them in batches. Callers go
 * through trackEvent or addEventTracking, which check the name, append URL-encoded device
 * parameters and insert a row. onEventSendAlarm runs sendTrackedEvents when tracking is enabled
 * and the network is up. That method drains the table oldest first, up to 100 rows per request,
 * using payloads built by makeEventTrackingPayload. Rows are deleted only after their upload
 * succeeds. Ids whose deletion failed are kept in a preference and removed first on the next run,
 * and rows older than forty days are pruned before each send and whenever the device is offline.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jp.quavalor.popinfo.sdk.PopinfoWorker;
import jp.quavalor.popinfo.sdk.common.AgreementTracker;
import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoDatabase;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.SdkException;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.manager.NetworkManager;
import jp.quavalor.popinfo.sdk.manager.PopinfoSettingsManager;
import jp.quavalor.popinfo.sdk.net.EventLogApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class EventTracking {

    /**
     * Pairs one batch's JSON body with the ids of the rows it holds, so exactly those rows can be
     * deleted once the upload succeeds; only makeEventTrackingPayload fills it.
     */
    public static class EventPayload {
        JSONObject json;
        String eventIds;

        private EventPayload() {}
    }

    /**
     * Extraにsend_triggerが無い(null)場合は"alarm"を返す
     * それ以外はExtraにて設定されている値を返す
     */
    public static String getSendTrigger(Context context, Intent intent) {
        if (intent.getStringExtra("send_trigger") == null) {
            return "alarm";
        } else {
            return intent.getStringExtra("send_trigger");
        }
    }


    /**
     * When offline it still prunes rows past forty days, so stale events are dropped even while
     * uploads cannot run; the intent's trigger is forwarded to the server request.
     */
    public static void onEventSendAlarm(final Context context, Intent intent) {
        if (!isEventTrackingEnabled(context)) {
            PLog.d("<ET> EventTracking is disabled");
            return;
        }

        if (NetworkManager.isNetworkAvailable(context)) {
            PLog.i("<ET> onEventSendAlarm sendTrackedEvents");
            sendTrackedEvents(context, getSendTrigger(context, intent));
        } else {
            deleteOldEvents(context);
        }
    }

    public static boolean isEventTrackingEnabled(Context context) {
        // Both the metadata flag and the runtime setting must be on; the metadata check comes
        // first and short-circuits.
        if (!MetaDataReader.usesEventTracking(context)) {
            return false;
        }

        return PopinfoSettingsManager.isEventTrackingEnabled(context);
    }

    /**
     * Synchronized on the class so two sends cannot interleave and upload the same rows twice.
     * Loops until the table is empty, a request throws, or a delete fails.
     */
    public static synchronized void sendTrackedEvents(Context context, String trigger) {
        PLog.d("<ET> sendTrackedEvents() : EventSend trigger: " + trigger);
        // 前回送信済みでDBから削除できなかったイベントがあれば先に削除する
        String prefIds = PopinfoPrefs.getString(context, "popinfo_sent_event_ids");
        if (prefIds != null) {
            // If last run's ids still cannot be deleted, nothing is sent: those rows are still the
            // oldest, so the next batch would upload them again.
            if (PopinfoDatabase.deleteEvents(context, prefIds)) {
                // 削除が成功したらpopinfo_sent_event_idsをnullにする
                PopinfoPrefs.setStringPref(context, "popinfo_sent_event_ids", null);
            } else {
                return;
            }
        }

        // DB内の一定時間を経過したイベントを削除しておく
        deleteOldEvents(context);

        // Each pass queries the table again, so progress relies on the previous batch having been
        // deleted; a 250-row backlog goes out as 100, 100 and 50 rows, then the fourth query finds
        // nothing and returns null.
        while (true) {
            EventPayload payload = makeEventTrackingPayload(context);
            if (payload == null) {
                return;
            }

            try {
                new EventLogApiRequest(context, payload.json, trigger).execute();

                // 送信が成功した場合はEventのDB内データを削除する
                if (!PopinfoDatabase.deleteEvents(context, payload.eventIds)) {
                    // 失敗したら次回の送信時に削除できるように端末に保持しておく
                    PopinfoPrefs.setStringPref(context, "popinfo_sent_event_ids", payload.eventIds);
                    // Stops rather than loops: the undeleted rows would come back in the next
                    // query and be sent twice.
                    return;
                }
            } catch (IOException e) {
                // A network or SDK failure ends the loop with the batch still stored, so the same
                // rows are retried on the next call.
                PLog.e(e);
                break;
            } catch (SdkException e) {
                PLog.e(e);
                break;
            }
        }
    }
    
    public static boolean addEventTracking(Context context, String name, String value) {
        // Returns false without storing while privacy consent is pending. When tracking is
        // disabled, only EventTracker sees the event and true is still returned. Otherwise the
        // value gets device parameters appended, and the row is stamped with epoch millis, which
        // the Tokyo calendar does not change.
        if (PopinfoPrefs.isPrivacyControlPending(context)) {
            PLog.ContextLogger.log(context, "EventManager addEventTracking "+name+"/"+value);
            return false;
        }

        if (!isEventTrackingEnabled(context)) {
            EventTracker.track(context, name);
            return true;
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        long timestamp = calendar.getTimeInMillis();
        boolean isTracked = PopinfoDatabase.insertEvent(context, name, buildDeviceParams(context, value), timestamp);

        // イベントがデータベースに保存された場合はEventTrackerも実行する
        if (isTracked) {
            EventTracker.track(context, name);
        }
        return isTracked;
    }

    public static void deleteOldEvents(Context context) {
        try {
            // timestampが40日より前のイベントを削除
            long timestamp = new Date().getTime();
            long fortyDaysMiliSec = 3456000000L; // (86,400,000 x 40days)
            // The cutoff is relative to the current wall-clock time. Any deletion is itself
            // recorded as an _event.delete event, so pruning 3 rows stores a new row whose value
            // starts with num=3. If the delete throws, deleteEvents is called with null.
            int deleted = PopinfoDatabase.getInstance(context).getReadableDatabase().delete(
                    "events",
                    "timestamp < " + (timestamp - fortyDaysMiliSec),
                    null);

            // 削除トラッキング
            if (deleted > 0) {
                addEventTracking(context, "_event.delete", buildEventParam("num", String.valueOf(deleted)));
            }

            PLog.i("<ET> makeEventTrackingJson delete rows: " + Integer.toString(deleted));
        } catch (Exception e) {
            PLog.e(e);
            PopinfoDatabase.deleteEvents(context, null);
        }
    }

    /**
     * イベントデータベースから一定数のイベントを取得して、送信用のJsonオブジェクトを作成する
     */
    public static EventPayload makeEventTrackingPayload(Context context) {
        // Returns null when the table is empty or on any failure. On failure it first calls
        // deleteEvents with null, and sendTrackedEvents then stops for this run.
        PLog.d("<ET> makeEventTrackingJson()");
        EventPayload payload = new EventPayload();
        JSONObject jsonRoot = new JSONObject();
        Cursor cursor = null;
        // 1回の送信時にJsonArrayに追加するイベントの数。
        int limit = 100;
        try {
            // Rows are read oldest first so the backlog goes out in the order events happened; the
            // query is built from constants only.
            String queryString = String.format("SELECT " +
                            "%s,%s,%s,%s " +
                            "FROM %s " +
                            "ORDER BY %s " +
                            "ASC LIMIT %d",
                    "id",
                    "name",
                    "value",
                    "timestamp",
                    "events",
                    "timestamp",
                    limit);

            // イベントデータベースDBテーブルのクエリを発行
            cursor = PopinfoDatabase.getInstance(context).getReadableDatabase().rawQuery(queryString, null);
            int dbCount = cursor.getCount();
            if (dbCount == 0) {
                return null;
            }

            // 各イベントの値に付加するパラメータを取得する
            List<PopinfoEventItem> exclusiveItems = AgreementTracker.getExtraEventItems(context);
            // The agreement parameters are joined and truncated once per batch and appended to
            // every event's value; above 1024 characters they collapse to an OmittedValues count.
            String exclusiveParam = truncateValue(joinEventItems(exclusiveItems));

            Date date = null;
            String name = null;
            long timestamp = 0;
            String timestampStr = null;
            String value = null;
            String eventId = null;
            JSONObject eventObj = null;
            JSONArray eventsArr = new JSONArray();
            List<String> eventIds = new ArrayList<>();
            // Event timestamps use the device's default time zone with a numeric offset such as
            // +0900; the zone is switched to Tokyo only after the loop, for the root timestamp.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

            while (cursor.moveToNext()) {
                // IDを取得
                eventId = String.valueOf(cursor.getLong(cursor.getColumnIndex("id")));

                // イベント名を取得
                name = cursor.getString(cursor.getColumnIndex("name"));

                // イベントの値に付加パラメータを追加する
                value = buildEventValue(context, cursor.getString(cursor.getColumnIndex("value")), exclusiveParam);

                timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                date = new Date(timestamp);
                timestampStr = format.format(date);

                //eventNameとtimestampが空の場合はエラー
                if (name.equals("") || timestampStr.equals("")) {
                    // Throwing here lands in the catch below, so one row with an empty name ends
                    // the whole batch.
                    throw new IllegalArgumentException("Event name or timestamp is empty");
                }
                eventObj = new JSONObject();

                // イベント名
                eventObj.put("name", name);

                // このイベントが発生した時刻
                eventObj.put("timestamp", timestampStr);

                // イベントの値
                eventObj.put("value", value);

                // eventObjをevents配列に加える
                eventsArr.put(eventObj);
                // Ids are collected in the same order as the JSON array, so the later delete
                // covers exactly the rows that were sent.
                eventIds.add(eventId);
            }
            
            date = new Date();
            format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            jsonRoot.put("timestamp", format.format(date));
            jsonRoot.put("events", eventsArr);
            jsonRoot.put("sessions", new JSONArray());
            
            payload.json = jsonRoot;
            // Joined with ", " and no limit, so ids 4, 7 and 9 give "4, 7, 9", the string that
            // deleteEvents and the preference receive.
            payload.eventIds = CollectionsKt.joinToString(eventIds, ", ", "", "", -1, "...", null);
            return payload;
        } catch (Exception e) {
            PLog.e(e);
            PopinfoDatabase.deleteEvents(context, null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs on every exit path, including the early return for an empty table.
            PLog.i("<ET> makeEventTrackingJson result: " + jsonRoot.toString());
        }

        return null;
    }

    /**
     * イベントの値に付加パラメータを結合する
     */
    private static String buildEventValue(Context context, String value, String exclusiveParam) {
        if (TextUtils.isEmpty(value)) {
            buildDeviceParams(context, value);
        }

        // Empty extras leave the value as it is; otherwise "a=1" with extras "b=2" becomes
        // "a=1&b=2".
        if (TextUtils.isEmpty(exclusiveParam)) {
            return value;
        } else {
            return value + "&" + exclusiveParam;
        }
    }

    /** 指定された名前と値に従った送信用イベント情報文字列を生成する */
    public static String buildEventParam(String name, String value) {
        PLog.d("<ET> makeEventTrackingValue()");
        PLog.i("<ET> makeEventTrackingValue: name=" + name + " value=" + value);
        return encodePair(name, value);
    }

    /**
     * key/valueをURLエンコードして「key=value」の形式で返す
     */
    public static String encodePair(String key, String value) {
        // A null key gives null; a null value is sent as empty, so encodePair("num", null) gives
        // "num=". Both parts use form encoding, where a space becomes "+".
        if (key == null) {
            return null;
        }
        try {
            // valueがnullの場合は空文字を送信する
            if (value == null) {
                value = "";
            }
            return (URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            PLog.e(e);
        }
        return null;
    }

    /**
     * イベント情報リストを元に送信用イベント情報文字列を生成する
     * @param eventItems イベント情報リスト
     * @return 送信用イベント情報文字列
     */
    public static String joinEventItems(List<PopinfoEventItem> eventItems) {
        // Returns "" for a null or empty list, and returns null as soon as an item has an empty
        // name, which trackEventInternal treats as a rejection. The four device keys are skipped
        // because buildDeviceParams adds them itself. Items id=5 and src=notification give
        // "id=5&src=notification".
        PLog.d("<ET> makeEventTrackingValue()");
        String name = null;
        String value = null;
        StringBuilder sb = new StringBuilder();
        if (eventItems != null) {
            for (int i = 0; i < eventItems.size(); i++) {
                name = eventItems.get(i).getName();
                value = eventItems.get(i).getValue();
                if (TextUtils.isEmpty(name)) {
                    PLog.e("<ET> makeEventTrackingValue: EventValue's name is Empty.");
                    return null;
                }

                // 端末情報のパラメータ名は除外する
                if (name.equals("pModel") || name.equals("pOsVer")
                        || name.equals("pPopinfoVer") || name.equals("pUsesPush")) {
                    continue;
                }

                if (sb.length() > 0) {
                    sb.append("&");
                }

                PLog.i("<ET> makeEventTrackingValue: name=" + name + " value=" + value);
                sb.append(encodePair(name, value));
            }
        }
        return sb.toString();
    }

    /**
     * 文字列が規定サイズを超える場合は省略した旨の文字列を返す
     * @param value 文字列
     * @return 規定サイズ以内の場合は元の文字列、超える場合は省略した旨の文字列
     */
    private static String truncateValue(String value) {
        // A 1500-char string becomes "OmittedValues=1500", while exactly 1024 chars is kept. value
        // must not be null.
        return (value.length() > 1024 ? String.format("OmittedValues=%d", value.length()) : value);
    }

    /**
     * Calls addEventTracking directly, so the reserved underscore name skips the checks in
     * trackEventInternal.
     */
    public static void sendPushOpenEvent(Context context, long messageId) {
        List<PopinfoEventItem> eventItems = new ArrayList<>();
        eventItems.add(new PopinfoEventItem("id", String.valueOf(messageId)));
        eventItems.add(new PopinfoEventItem("src", "notification"));
        addEventTracking(context, "_S.push.open", joinEventItems(eventItems));
    }

    /**
     * イベントをトラッキングする
     */
    public static boolean trackEvent(Context context, String name, List<PopinfoEventItem> eventItems) {
        // Public callers are never privileged, so names starting with "_" are rejected.
        return trackEventInternal(context, name, eventItems, false);
    }

    public static boolean trackEventInternal(Context context, String name, List<PopinfoEventItem> eventItems, boolean isPrivileged) {
        // Checks run in order: null name, a failed item join, length limits (128 for the name,
        // 2048 for the joined value before device parameters), the reserved prefix, then the
        // character pattern. "shop.visit-1" passes and "shop visit" fails.
        if (name == null) {
            return false;
        }

        // 付与パラメータを連結
        String value = (eventItems == null) ? "" : joinEventItems(eventItems);
        if (value == null) {
            return false;
        }

        // イベントトラッキングの上限長チェック
        if (!(name.length() <= 128) || !(value.length() <= 2048)) {
            return false;
        }

        // イベントトラッキングの管理プライビレージが未設定の場合は_で始まるイベント名を禁止
        if (!isPrivileged && name.startsWith("_")) {
            return false;
        }

        // イベント名のフォーマットチェック
        if (!Pattern.compile("^[0-9a-zA-Z\\-_.]+$").matcher(name).matches()) {
            return false;
        }

        return addEventTracking(context, name, value);
    }

    /**
     * デバイス情報をパラメータに付加する
     */
    private static String buildDeviceParams(Context context, String postParam) {
        // 端末情報をパラメータとして生成する
        String modelParam = encodePair("pModel", Build.MODEL);
        String osVerParam = encodePair("pOsVer", Build.VERSION.RELEASE);
        String popinfoVerParam = encodePair("pPopinfoVer", String.valueOf(1202));
        String usesPushParam = encodePair("pUsesPush", String.valueOf(MetaDataReader.usesPush(context)));
        String deviceParam = modelParam + "&" + osVerParam + "&" + popinfoVerParam + "&" + usesPushParam;

        // Device parameters always go after the caller's, so "id=5" becomes
        // "id=5&pModel=…&pOsVer=…&pPopinfoVer=…&pUsesPush=…".
        if (TextUtils.isEmpty(postParam)) {
            return deviceParam;
        } else {
            return postParam + "&" + deviceParam;
        }
    }

    /**
     * EventSendのWorkを登録する
     */
    public static void scheduleEventSend(Context context, String trigger) {
        // Enqueues a one-shot worker run five seconds out, with the trigger as its unique work
        // name and the REPLACE policy, so a second call with the same trigger during the delay
        // replaces the pending request.
        final WorkManagerImpl workManager = WorkManager.getInstance(context);

        WorkRequest.Builder builder =
            new OneTimeWorkRequest.Builder(PopinfoWorker.class);

        Map<String, Object> inputDataMap = new LinkedHashMap<>();
        inputDataMap.put("action", "jp.quavalor.popinfo.sdk.action.EVENT_SEND");
        inputDataMap.put("send_trigger", trigger);
        Data inputData = new Data(inputDataMap);
        Data.toByteArrayInternalV1(inputData);
        builder.workSpec.input = inputData;

        OneTimeWorkRequest request = (OneTimeWorkRequest) builder.setInitialDelay(5L, TimeUnit.SECONDS).build();
        // trigger must not be null, because it becomes the unique work name; a null throws here
        // before anything is enqueued.
        Intrinsics.checkNotNullParameter(trigger, "uniqueWorkName");
        List list = CollectionsKt.listOf(request);
        new WorkContinuationImpl(workManager, trigger, WorkContinuationImpl.REPLACE, list).enqueue();
    }
}
