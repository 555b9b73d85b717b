/*
 * Opens the upload engine's SQLite file through a SQLiteOpenHelper, which creates both tables the
 * first time the file is opened. Callers get the writable handle from getDatabase(), and
 * isAvailable() only tries to open it. pruneExpired() deletes conditional properties whose
 * creation time plus time to live is before the host's clock: a row created at 1000 with a time to
 * live of 500 goes once the clock passes 1500.
 */
package measurement;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the upload engine's SQLite database: its trigger URIs and conditional properties.
 */
public final class EngineDatabase extends ApiComponent {
    /**
     * A field initializer, so it runs after super(engine) returns; the helper opens nothing until
     * getDatabase() is called.
     */
    private final SQLiteOpenHelper helper = new SQLiteOpenHelper(context(), "upload_engine.db", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE trigger_uris (trigger_uri TEXT NOT NULL,"
                    + " timestamp_millis INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE conditional_properties (app_id TEXT NOT NULL, name TEXT NOT NULL,"
                    + " value TEXT NOT NULL, creation_timestamp INTEGER NOT NULL,"
                    + " time_to_live INTEGER NOT NULL, PRIMARY KEY (app_id, name))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    };

    public EngineDatabase(UploadEngine engine) {
        super(engine);
    }

    public SQLiteDatabase getDatabase() {
        // The helper keeps the opened database, so later calls return the same handle.
        return helper.getWritableDatabase();
    }

    /** Whether the database opens. */
    public boolean isAvailable() {
        try {
            // getWritableDatabase throws SQLiteException when the file can't be opened or created.
            getDatabase();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public void checkRegistered() {
        checkInitialized();
    }

    /** Deletes the conditional properties whose time to live has run out. */
    public void pruneExpired() {
        // Selection args are bound as strings, so the cast makes the comparison numeric.
        getDatabase().delete("conditional_properties", "creation_timestamp + time_to_live < cast(? as integer)",
                new String[]{String.valueOf(host.currentTimeMillis())});
    }
}
