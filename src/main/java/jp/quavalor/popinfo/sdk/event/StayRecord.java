package jp.quavalor.popinfo.sdk.event;

import android.database.Cursor;

/** One row of stay_list: a stay in progress. */
public class StayRecord {
    public final String eventValue;
    public final String eventCategory;
    public final int rssiOut;
    public final int maxRssi;
    public final long updated;

    /** Reads the cursor's current row, which must hold all stay_list columns. */
    public StayRecord(Cursor cursor) {
        eventValue = cursor.getString(cursor.getColumnIndexOrThrow("event_value"));
        eventCategory = cursor.getString(cursor.getColumnIndexOrThrow("event_category"));
        rssiOut = cursor.getInt(cursor.getColumnIndexOrThrow("rssi_out"));
        maxRssi = cursor.getInt(cursor.getColumnIndexOrThrow("max_rssi"));
        updated = cursor.getLong(cursor.getColumnIndexOrThrow("updated"));
    }
}
