package jp.quavalor.popinfo.sdk.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.quavalor.popinfo.sdk.common.SdkDatabase;

/**
 * Local store of the event-action conditions (written by ConditionApiRequest) and of how often
 * each condition's in-app message has been shown.
 * <ul>
 * <li>condition: one row per condition_id; event_name holds the trigger names quoted and
 * comma-joined ("a","b").</li>
 * <li>condition_period: the periods a condition is valid in, epoch millis, both ends inclusive.</li>
 * <li>condition_count: shows so far, in total and on the day count_day (yyyyMMdd, local time).</li>
 * </ul>
 * A max count of 0 or less means no limit.
 */
public class ConditionDatabase extends SdkDatabase {
    public static final String DATABASE_NAME = "popinfo_event_action.db";
    public static final int VERSION = 1;

    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS condition ("
                    + "condition_id INTEGER PRIMARY KEY, "
                    + "max_total_count INTEGER NOT NULL DEFAULT 0, "
                    + "max_total_count_per_day INTEGER NOT NULL DEFAULT 0, "
                    + "category TEXT, "
                    + "target TEXT, "
                    + "is_active INTEGER NOT NULL DEFAULT 0, "
                    + "event_name TEXT NOT NULL DEFAULT '')",
            "CREATE TABLE IF NOT EXISTS condition_period ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "condition_id INTEGER NOT NULL, "
                    + "start_time INTEGER NOT NULL, "
                    + "end_time INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS condition_count ("
                    + "condition_id INTEGER PRIMARY KEY, "
                    + "total_count INTEGER NOT NULL DEFAULT 0, "
                    + "daily_count INTEGER NOT NULL DEFAULT 0, "
                    + "count_day TEXT)",
    };

    private static final String TRIGGERED_QUERY =
            "SELECT c.condition_id, c.max_total_count, c.max_total_count_per_day, "
                    + "IFNULL(n.total_count, 0), IFNULL(n.daily_count, 0), n.count_day "
                    + "FROM condition c LEFT JOIN condition_count n ON n.condition_id = c.condition_id "
                    + "WHERE c.is_active = 1 AND instr(c.event_name, ?) > 0 "
                    + "AND EXISTS (SELECT 1 FROM condition_period p WHERE p.condition_id = c.condition_id "
                    + "AND p.start_time <= ? AND p.end_time >= ?) "
                    + "ORDER BY c.condition_id";

    private static ConditionDatabase instance;

    private ConditionDatabase(Context appContext) {
        super(appContext, DATABASE_NAME, VERSION, TABLES);
    }

    public static synchronized ConditionDatabase getInstance(Context context) {
        Context appContext = applicationOf(context);
        if (instance == null || !instance.isFor(appContext)) {
            instance = new ConditionDatabase(appContext);
        }
        return instance;
    }

    public static SQLiteDatabase getDatabase(Context context) {
        return getInstance(context).getWritableDatabase();
    }

    static String dayKey(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    /**
     * Active conditions that list eventName, have a period containing now, and have been shown
     * fewer times than their total and daily maximums.
     */
    public static long[] findTriggeredConditions(Context context, String eventName, long now) {
        String today = dayKey(now);
        List<Long> ids = new ArrayList<>();
        Cursor cursor = getInstance(context).getReadableDatabase().rawQuery(TRIGGERED_QUERY,
                new String[]{"\"" + eventName + "\"", String.valueOf(now), String.valueOf(now)});
        try {
            while (cursor.moveToNext()) {
                long maxTotal = cursor.getLong(1);
                long maxDaily = cursor.getLong(2);
                long total = cursor.getLong(3);
                long daily = today.equals(cursor.getString(5)) ? cursor.getLong(4) : 0;
                if ((maxTotal <= 0 || total < maxTotal) && (maxDaily <= 0 || daily < maxDaily)) {
                    ids.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * Counts one more show of the condition's message, in total and for the day of now; the day
     * count restarts on a new day.
     */
    public static void incrementCount(Context context, long conditionId, long now) {
        String today = dayKey(now);
        SQLiteDatabase db = getDatabase(context);
        db.beginTransaction();
        try {
            db.execSQL("INSERT OR IGNORE INTO condition_count (condition_id) VALUES (?)", new Object[]{conditionId});
            long total = 0;
            long daily = 0;
            Cursor cursor = db.rawQuery(
                    "SELECT total_count, daily_count, count_day FROM condition_count WHERE condition_id = ?",
                    new String[]{String.valueOf(conditionId)});
            try {
                if (cursor.moveToFirst()) {
                    total = cursor.getLong(0);
                    daily = today.equals(cursor.getString(2)) ? cursor.getLong(1) : 0;
                }
            } finally {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put("total_count", total + 1);
            values.put("daily_count", daily + 1);
            values.put("count_day", today);
            db.update("condition_count", values, "condition_id = ?", new String[]{String.valueOf(conditionId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
