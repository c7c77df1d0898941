/*
 * Stores the SDK's pending events in a SQLite database shared through one cached instance per
 * application context, whose create statements in TABLES are handed to SdkDatabase. Each call to
 * insertEvent and deleteEvents fetches that instance. deleteEvents first checks its id text with
 * parseIds, then deletes with bound parameters.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quavalor.popinfo.sdk.manager.MessageManager;

/**
 * The SDK's local database: the events waiting to be sent, and the messages (MessageManager).
 */
public class PopinfoDatabase extends SdkDatabase {
    public static final String DATABASE_NAME = "popinfo.db";
    public static final int VERSION = 1;

    public static final String TABLE_EVENTS = "events";

    /**
     * Each statement uses IF NOT EXISTS, so running them again against an existing file does not
     * fail.
     */
    static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS " + TABLE_EVENTS + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT NOT NULL, "
                    + "value TEXT, "
                    + "timestamp INTEGER NOT NULL)",
            "CREATE INDEX IF NOT EXISTS events_timestamp ON " + TABLE_EVENTS + " (timestamp)",
            MessageManager.CREATE_TABLE,
    };

    /**
     * An optional minus sign followed by digits: "12" and "-3" match, "1a" and "1.5" do not.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("-?\\d+");
    /**
     * A run of commas, semicolons, whitespace or square brackets counts as one separator. For
     * example, "[1, 2;3]" splits into "", "1", "2", "3".
     */
    private static final Pattern SEPARATORS = Pattern.compile("[,;\\s\\[\\]]+");

    private static PopinfoDatabase instance;

    private PopinfoDatabase(Context appContext) {
        super(appContext, DATABASE_NAME, VERSION, TABLES);
    }

    public static synchronized PopinfoDatabase getInstance(Context context) {
        Context appContext = applicationOf(context);
        // The cached instance is replaced whenever isFor reports it was built for a different
        // application context.
        if (instance == null || !instance.isFor(appContext)) {
            instance = new PopinfoDatabase(appContext);
        }
        return instance;
    }

    /**
     * Stores one event. Returns false when the row could not be written.
     */
    public static boolean insertEvent(Context context, String name, String value, long timestamp) {
        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("value", value);
            values.put("timestamp", timestamp);
            return getInstance(context).getWritableDatabase().insertOrThrow(TABLE_EVENTS, null, values) != -1;
        } catch (SQLException e) {
            PLog.e(e);
            return false;
        }
    }

    /**
     * Deletes the events whose ids are listed in ids (numbers separated by commas, semicolons or
     * spaces, optionally in brackets); null deletes every event. Returns false when the list holds something other than
     * ids or the delete fails.
     */
    public static boolean deleteEvents(Context context, String ids) {
        try {
            SQLiteDatabase db = getInstance(context).getWritableDatabase();
            if (ids == null) {
                db.delete(TABLE_EVENTS, null, null);
                return true;
            }
            // A null result means some token was not an integer. An empty list means the text held
            // only separators, such as "[ ]", so nothing is deleted.
            List<String> idList = parseIds(ids);
            if (idList == null) {
                PLog.e("PopinfoDatabase deleteEvents: not an id list: " + ids);
                return false;
            }
            if (idList.isEmpty()) {
                return true;
            }
            // One placeholder per id, so three ids give "id IN (?,?,?)", with the values bound
            // rather than written into the SQL.
            db.delete(TABLE_EVENTS, "id IN (" + String.join(",", java.util.Collections.nCopies(idList.size(), "?")) + ")",
                    idList.toArray(new String[0]));
            return true;
        } catch (SQLException e) {
            PLog.e(e);
            return false;
        }
    }

    /**
     * Stops at the first non-integer token and returns null, so one bad token rejects the whole
     * list. Empty pieces, such as the leading one before "[", are skipped.
     */
    private static List<String> parseIds(String ids) {
        List<String> idList = new ArrayList<>();
        for (String part : SEPARATORS.split(ids)) {
            String id = part.trim();
            if (id.isEmpty()) {
                continue;
            }
            Matcher matcher = ID_PATTERN.matcher(id);
            if (!matcher.matches()) {
                return null;
            }
            idList.add(id);
        }
        return idList;
    }
}
