package jp.quavalor.popinfo.sdk.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseList;
import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;
import jp.quavalor.popinfo.sdk.common.MessageContract;
import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoDatabase;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.net.ApiUrls;
import jp.quavalor.popinfo.sdk.net.BaseApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message store: the {@code messages} table in the SDK database, its sync with the server,
 * its queries, and the handling of an incoming push.
 *
 * <p>"Received" messages are those the user keeps in the inbox (visible = 1); "all" messages
 * include the ones hidden through {@link #updateVisible}.</p>
 */
public abstract class MessageManager {
    public static final String TABLE = "messages";
    public static final String COLUMN_ID = MessageContract._ID;
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_CONTENT_TYPE = "content_type";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_SHOP = "shop";
    public static final String COLUMN_SENT = "sent";
    public static final String COLUMN_GROUP = "tag_group";
    public static final String COLUMN_READ = "read";
    public static final String COLUMN_VISIBLE = "visible";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_TITLE + " TEXT, "
            + COLUMN_CONTENT + " TEXT, "
            + COLUMN_CONTENT_TYPE + " TEXT, "
            + COLUMN_URL + " TEXT, "
            + COLUMN_ICON + " TEXT, "
            + COLUMN_SHOP + " TEXT, "
            + COLUMN_SENT + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_GROUP + " TEXT, "
            + COLUMN_READ + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_VISIBLE + " INTEGER NOT NULL DEFAULT 1)";

    /** Manifest meta-data naming the app's PopinfoBaseCallback subclass. */
    public static final String META_CALLBACK_CLASS = "POPINFO_CALLBACK_CLASS";
    /** Action of the Intent handed to PopinfoBaseCallback.onReceivedPushMessage. */
    public static final String ACTION_PUSH_RECEIVED = "jp.quavalor.popinfo.sdk.intent.PUSH_RECEIVED";

    /** Message list of this device: popinfo_id, the most messages kept, the caller. */
    static final String MESSAGES_URL =
            "https://users.service.example/api/3.0/users/messages/android/%s/?num=%d&trigger=%s";

    private static final String NEWEST_FIRST = COLUMN_SENT + " DESC, " + COLUMN_ID + " DESC";
    private static final String OLDEST_FIRST = COLUMN_SENT + " ASC, " + COLUMN_ID + " ASC";

    /**
     * The SDK database, which holds the messages table.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        return PopinfoDatabase.getInstance(context).getWritableDatabase();
    }

    /**
     * Received messages of every group.
     *
     * @param newestFirst order by sent time, newest first (true) or oldest first (false)
     */
    public static Cursor getMessageCursor(Context context, boolean newestFirst) {
        return getMessageCursor(context, null, true, newestFirst);
    }

    /**
     * @param groups      null for every group; a null element stands for the messages without group
     * @param readflag    true for received messages only, false for all messages
     * @param newestFirst order by sent time, newest first (true) or oldest first (false)
     */
    public static Cursor getMessageCursor(Context context, String[] groups, boolean readflag,
                                          boolean newestFirst) {
        List<String> args = new ArrayList<>();
        String selection = buildSelection(groups, readflag, args);
        Cursor cursor = getDatabase(context).query(TABLE, null, selection,
                args.toArray(new String[0]), null, null, newestFirst ? NEWEST_FIRST : OLDEST_FIRST);
        cursor.setNotificationUri(context.getContentResolver(), MessageContract.getMessagesUri(context));
        return cursor;
    }

    public static List<PopinfoMessage> getMessages(Context context, boolean receivedOnly) {
        return getMessages(context, null, receivedOnly);
    }

    public static List<PopinfoMessage> getMessages(Context context, String[] groups, boolean receivedOnly) {
        List<PopinfoMessage> messages = new ArrayList<>();
        Cursor cursor = getMessageCursor(context, groups, receivedOnly, true);
        try {
            while (cursor.moveToNext()) {
                messages.add(readMessage(cursor));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * The stored message with this id, hidden or not; null when it is not stored.
     */
    public static PopinfoMessage getMessage(Context context, long messageId) {
        Cursor cursor = getDatabase(context).query(TABLE, null, COLUMN_ID + " = ?",
                new String[]{String.valueOf(messageId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? readMessage(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public static boolean updateReadFlag(Context context, long messageId) {
        return setReadFlag(context, messageId, 1);
    }

    /**
     * Stores the read flag (1 read, 0 unread) of a message.
     *
     * @return true when the message is stored
     */
    public static boolean setReadFlag(Context context, long messageId, int flag) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_READ, flag != 0 ? 1 : 0);
        int rows = getDatabase(context).update(TABLE, values, COLUMN_ID + " = ?",
                new String[]{String.valueOf(messageId)});
        if (rows > 0) {
            notifyChanged(context);
        }
        return rows > 0;
    }

    /**
     * Stores the visible flag of each row of the cursor: row i takes alreadyVisible[i]. The cursor
     * keeps its position and stays open.
     *
     * @return true when every row was updated
     */
    public static boolean updateVisible(Context context, Cursor cursor, boolean[] alreadyVisible) {
        if (cursor == null || alreadyVisible == null || cursor.getCount() != alreadyVisible.length) {
            return false;
        }
        int idIndex = cursor.getColumnIndex(COLUMN_ID);
        if (idIndex < 0) {
            return false;
        }
        int position = cursor.getPosition();
        SQLiteDatabase db = getDatabase(context);
        boolean success = false;
        db.beginTransaction();
        try {
            for (int i = 0; i < alreadyVisible.length; i++) {
                cursor.moveToPosition(i);
                ContentValues values = new ContentValues();
                values.put(COLUMN_VISIBLE, alreadyVisible[i] ? 1 : 0);
                db.update(TABLE, values, COLUMN_ID + " = ?", new String[]{String.valueOf(cursor.getLong(idIndex))});
            }
            db.setTransactionSuccessful();
            success = true;
        } catch (SQLException e) {
            PLog.e(e);
        } finally {
            db.endTransaction();
            cursor.moveToPosition(position);
        }
        notifyChanged(context);
        return success;
    }

    /**
     * Number of received messages not read yet.
     */
    public static int getUnreadCount(Context context) {
        return (int) DatabaseUtils.queryNumEntries(getDatabase(context), TABLE,
                COLUMN_READ + " = 0 AND " + COLUMN_VISIBLE + " = 1", null);
    }

    /**
     * Fetches this device's message list from the server and stores it: new messages come in
     * unread and visible, known ones keep their read and visible flags. The store keeps at most
     * PopinfoSettingsManager.getMessagesNum messages, the newest.
     *
     * @param caller who asks, sent along as the trigger
     * @return the messages the server answered, or null when the sync failed
     */
    public static List<PopinfoMessage> syncMessages(Context context, String caller) {
        if (PopinfoPrefs.getPopinfoId(context) == null) {
            PLog.d("syncMessages(" + caller + "): not registered");
            return null;
        }
        JSONObject result;
        try {
            result = (JSONObject) new MessageListRequest(context, caller).execute();
        } catch (IOException | RuntimeException e) {
            PLog.e(e);
            return null;
        }
        List<ContentValues> rows = new ArrayList<>();
        List<PopinfoMessage> messages = new ArrayList<>();
        try {
            JSONArray array = result.getJSONArray("messages");
            for (int i = 0; i < array.length(); i++) {
                ContentValues values = parseMessage(array.getJSONObject(i));
                rows.add(values);
                messages.add(toMessage(values));
            }
        } catch (JSONException e) {
            PLog.e(e);
            return null;
        }
        try {
            storeMessages(context, rows);
        } catch (SQLException e) {
            PLog.e(e);
            return null;
        }
        PopinfoPrefs.setMessagesReceived(context, true);
        notifyChanged(context);
        return messages;
    }

    /**
     * Handles a push payload: an SDK payload holds "id" (the message id) and "message" (its text
     * in Base64), and may hold "icon", "title", "url" and "group". The message store is synced
     * (the payload itself is stored when the server does not have the message), a notification
     * is posted, open lists are told, the app's callback gets the payload and, with popups
     * enabled and allowed, the popup screen opens.
     *
     * @return false when the payload is not the SDK's and nothing was done
     */
    public static boolean handlePushMessage(final Context context, final Map<String, String> data) {
        if (!isPopinfoPayload(data)) {
            PLog.d("Push payload is not a Popinfo message");
            return false;
        }
        final String id = data.get("id");
        final long messageId = Long.parseLong(id);
        String text = PopinfoCommonUtils.decodeBase64(data.get("message"));

        PopinfoPrefs.setMessagesReceived(context, false);
        syncMessages(context, "push");
        if (getMessage(context, messageId) == null) {
            storePayloadMessage(context, messageId, data, text);
        }

        NotificationManager.showNotification(context, messageId, data.get("title"), text);
        context.sendBroadcast(new Intent(PopinfoBaseList.UPDATE).setPackage(context.getPackageName()));

        final Intent payload = new Intent(ACTION_PUSH_RECEIVED);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            payload.putExtra(entry.getKey(), entry.getValue());
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PopinfoBaseCallback callback = getAppCallback(context);
                if (callback != null) {
                    callback.onReceivedPushMessage(context, payload);
                }
                if (PopinfoSettingsManager.isPopupEnabled(context) && MetaDataReader.usesPopup(context)) {
                    ActivityLauncher.showPopup(context, id, data.get("message"), data.get("icon"));
                }
            }
        });
        return true;
    }

    /**
     * A new instance of the class the manifest meta-data POPINFO_CALLBACK_CLASS names (a full
     * class name, or one relative to the package), or null when none is set or it cannot be made.
     */
    public static PopinfoBaseCallback getAppCallback(Context context) {
        String name = PopinfoCommonUtils.resolveClassName(context,
                MetaDataReader.getMetaString(context, META_CALLBACK_CLASS));
        if (name == null) {
            return null;
        }
        try {
            Object callback = Class.forName(name).getDeclaredConstructor().newInstance();
            if (callback instanceof PopinfoBaseCallback) {
                return (PopinfoBaseCallback) callback;
            }
            PLog.e(name + " is not a PopinfoBaseCallback");
        } catch (ReflectiveOperationException e) {
            PLog.e(e);
        }
        return null;
    }

    static boolean isPopinfoPayload(Map<String, String> data) {
        if (data == null || TextUtils.isEmpty(data.get("id")) || data.get("message") == null) {
            return false;
        }
        try {
            Long.parseLong(data.get("id"));
        } catch (NumberFormatException e) {
            return false;
        }
        return PopinfoCommonUtils.decodeBase64(data.get("message")) != null;
    }

    static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Tells observers of MessageContract.getMessagesUri that the store changed.
     */
    public static void notifyChanged(Context context) {
        Uri uri = MessageContract.getMessagesUri(context);
        context.getContentResolver().notifyChange(uri, null);
    }

    private static String buildSelection(String[] groups, boolean receivedOnly, List<String> args) {
        StringBuilder sb = new StringBuilder();
        if (receivedOnly) {
            sb.append(COLUMN_VISIBLE).append(" = 1");
        }
        if (groups != null) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            if (groups.length == 0) {
                sb.append("0");
            } else {
                sb.append("(");
                for (int i = 0; i < groups.length; i++) {
                    if (i > 0) {
                        sb.append(" OR ");
                    }
                    if (groups[i] == null) {
                        sb.append("(").append(COLUMN_GROUP).append(" IS NULL OR ")
                                .append(COLUMN_GROUP).append(" = '')");
                    } else {
                        sb.append(COLUMN_GROUP).append(" = ?");
                        args.add(groups[i]);
                    }
                }
                sb.append(")");
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static PopinfoMessage readMessage(Cursor cursor) {
        PopinfoMessage message = new PopinfoMessage();
        message.id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
        message.title = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE));
        message.content = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONTENT));
        message.contentType = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONTENT_TYPE));
        message.url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL));
        message.icon = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON));
        message.shop = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SHOP));
        message.sentTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SENT));
        return message;
    }

    private static PopinfoMessage toMessage(ContentValues values) {
        return new PopinfoMessage(values.getAsLong(COLUMN_ID), values.getAsString(COLUMN_TITLE),
                values.getAsString(COLUMN_CONTENT), values.getAsString(COLUMN_CONTENT_TYPE),
                values.getAsString(COLUMN_URL), values.getAsString(COLUMN_ICON),
                values.getAsString(COLUMN_SHOP), values.getAsLong(COLUMN_SENT));
    }

    /**
     * One message of the server's list: id, title, content, content_type, url, icon, shop, sent
     * (epoch milliseconds or an ISO 8601 time) and group.
     */
    private static ContentValues parseMessage(JSONObject json) throws JSONException {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, json.getLong("id"));
        values.put(COLUMN_TITLE, optString(json, "title"));
        values.put(COLUMN_CONTENT, optString(json, "content"));
        values.put(COLUMN_CONTENT_TYPE, optString(json, "content_type"));
        values.put(COLUMN_URL, optString(json, "url"));
        values.put(COLUMN_ICON, optString(json, "icon"));
        values.put(COLUMN_SHOP, optString(json, "shop"));
        values.put(COLUMN_SENT, parseSentTime(json.opt("sent")));
        values.put(COLUMN_GROUP, optString(json, "group"));
        return values;
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    private static long parseSentTime(Object sent) {
        if (sent instanceof Number) {
            return ((Number) sent).longValue();
        }
        if (sent instanceof String) {
            String text = (String) sent;
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException ignored) {
            }
            String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy/MM/dd HH:mm:ss"};
            for (String pattern : patterns) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                try {
                    return format.parse(text).getTime();
                } catch (ParseException ignored) {
                }
            }
        }
        return System.currentTimeMillis();
    }

    private static void storeMessages(Context context, List<ContentValues> rows) {
        SQLiteDatabase db = getDatabase(context);
        db.beginTransaction();
        try {
            for (ContentValues values : rows) {
                String[] idArg = {String.valueOf(values.getAsLong(COLUMN_ID))};
                if (db.update(TABLE, values, COLUMN_ID + " = ?", idArg) == 0) {
                    ContentValues insert = new ContentValues(values);
                    insert.put(COLUMN_READ, 0);
                    insert.put(COLUMN_VISIBLE, 1);
                    db.insertOrThrow(TABLE, null, insert);
                }
            }
            trimMessages(context, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void storePayloadMessage(Context context, long messageId, Map<String, String> data, String text) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, messageId);
        String title = data.get("title");
        values.put(COLUMN_TITLE, title != null ? title : PopinfoCommonUtils.getAppLabel(context));
        values.put(COLUMN_CONTENT, text);
        values.put(COLUMN_CONTENT_TYPE, "text/plain");
        values.put(COLUMN_URL, data.get("url"));
        values.put(COLUMN_ICON, data.get("icon"));
        values.put(COLUMN_SENT, System.currentTimeMillis());
        values.put(COLUMN_GROUP, data.get("group"));
        values.put(COLUMN_READ, 0);
        values.put(COLUMN_VISIBLE, 1);
        SQLiteDatabase db = getDatabase(context);
        try {
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            trimMessages(context, db);
        } catch (SQLException e) {
            PLog.e(e);
        }
        notifyChanged(context);
    }

    private static void trimMessages(Context context, SQLiteDatabase db) {
        int limit = PopinfoSettingsManager.getMessagesNum(context);
        if (limit <= 0) {
            return;
        }
        db.execSQL("DELETE FROM " + TABLE + " WHERE " + COLUMN_ID + " NOT IN (SELECT " + COLUMN_ID
                + " FROM " + TABLE + " ORDER BY " + NEWEST_FIRST + " LIMIT ?)", new Object[]{limit});
    }

    /**
     * GET of this device's message list; answers {"messages": [...]} in the common envelope.
     */
    private static final class MessageListRequest extends BaseApiRequest {
        private final String caller;

        MessageListRequest(Context context, String caller) {
            super(context);
            this.caller = caller;
        }

        @Override
        public JSONObject fetchResponse(Context context) throws IOException {
            String url = String.format(Locale.US, ApiUrls.resolve(context, MESSAGES_URL),
                    Uri.encode(PopinfoPrefs.getPopinfoId(context)),
                    PopinfoSettingsManager.getMessagesNum(context),
                    Uri.encode(caller));
            return getJsonWithDefaultTimeout(url);
        }
    }
}
