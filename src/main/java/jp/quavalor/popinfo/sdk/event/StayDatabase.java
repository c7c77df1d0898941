package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.quavalor.popinfo.sdk.common.SdkDatabase;

/**
 * Local store of stay tracking.
 * <ul>
 * <li>whitelist: the devices stays are tracked for, as WhitelistApiRequest saves them. name_type
 * is the entry's name and type joined by "_" (for example "aa:bb:cc:dd:ee:ff_BSSID"); a device
 * seen with at least rssi starts a stay, which ends when it is seen below rssi_out.</li>
 * <li>stay_list: the stays in progress, one per event_value (DeviceInfo.getEventValue), with the
 * device's category, the rssi_out of the whitelist entry that started it, the strongest RSSI seen
 * during the stay and when the device was last seen (epoch millis).</li>
 * </ul>
 */
public class StayDatabase extends SdkDatabase {
    public static final String DATABASE_NAME = "popinfo_stay.db";
    public static final int VERSION = 1;

    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS whitelist ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name_type TEXT NOT NULL, "
                    + "rssi INTEGER NOT NULL, "
                    + "rssi_out INTEGER NOT NULL)",
            "CREATE INDEX IF NOT EXISTS whitelist_name_type ON whitelist (name_type)",
            "CREATE TABLE IF NOT EXISTS stay_list ("
                    + "event_value TEXT PRIMARY KEY, "
                    + "event_category TEXT NOT NULL, "
                    + "rssi_out INTEGER NOT NULL, "
                    + "max_rssi INTEGER NOT NULL, "
                    + "updated INTEGER NOT NULL)",
    };

    private static StayDatabase instance;

    private StayDatabase(Context appContext) {
        super(appContext, DATABASE_NAME, VERSION, TABLES);
    }

    public static synchronized StayDatabase getInstance(Context context) {
        Context appContext = applicationOf(context);
        if (instance == null || !instance.isFor(appContext)) {
            instance = new StayDatabase(appContext);
        }
        return instance;
    }

    public static SQLiteDatabase getDatabase(Context context) {
        return getWritableDb(context);
    }

    public static SQLiteDatabase getWritableDb(Context context) {
        return getInstance(context).getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDb(Context context) {
        return getInstance(context).getReadableDatabase();
    }

    /** True while a stay for this event value is in progress. */
    public static boolean hasStay(Context context, String eventValue) {
        Cursor cursor = getReadableDb(context).query("stay_list", new String[]{"event_value"},
                "event_value = ?", new String[]{eventValue}, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
