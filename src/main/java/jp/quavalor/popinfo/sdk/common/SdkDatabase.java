package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database file of the SDK. Its tables come from CREATE ... IF NOT EXISTS statements, run on
 * create and on upgrade, so a new table is added by appending its statement and raising the
 * version. Each subclass keeps one helper per application context: a new application context (a
 * new process or test) gets a new helper.
 */
public abstract class SdkDatabase extends SQLiteOpenHelper {
    private final Context appContext;
    private final String[] tables;

    protected SdkDatabase(Context appContext, String name, int version, String[] tables) {
        super(appContext, name, null, version);
        this.appContext = appContext;
        this.tables = tables;
    }

    /** The application context a helper is kept for. */
    public static Context applicationOf(Context context) {
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }

    /** Whether this helper was opened for the application context. */
    public boolean isFor(Context appContext) {
        return this.appContext == appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : tables) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
