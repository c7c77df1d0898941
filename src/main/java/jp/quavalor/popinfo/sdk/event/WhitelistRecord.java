package jp.quavalor.popinfo.sdk.event;

import android.database.Cursor;

/** One row of whitelist: a device stays are tracked for, with its entry and exit RSSI. */
public class WhitelistRecord {
    public final String nameType;
    public final int rssi;
    public final int rssiOut;

    /** Reads the cursor's current row, which must hold all whitelist columns. */
    public WhitelistRecord(Cursor cursor) {
        nameType = cursor.getString(cursor.getColumnIndexOrThrow("name_type"));
        rssi = cursor.getInt(cursor.getColumnIndexOrThrow("rssi"));
        rssiOut = cursor.getInt(cursor.getColumnIndexOrThrow("rssi_out"));
    }
}
