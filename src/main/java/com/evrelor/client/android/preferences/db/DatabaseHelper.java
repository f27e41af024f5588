/*
 * Keeps string key/value pairs in a single SQLite table and serves them through one shared helper
 * instance. Each store, read and flush takes the class lock, opens the database, runs one
 * statement and closes it again, so calls from different threads run one at a time. The typed
 * store overloads turn numbers and booleans into text. The typed readers parse that text back and
 * fall back to a default when the key is absent.
 */
package com.evrelor.client.android.preferences.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final static String LOG_TAG = DatabaseHelper.class.getSimpleName();

    //////////
    // Static members
    //////////

    private volatile static DatabaseHelper mInstance = null;

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "EvrelorDb";

    // Preferences table name
    private static final String TABLE_PREFERENCES = "preferences";

    // Preferences Table Columns names
    private static final String KEY_PREFERENCES_ID = "id";
    private static final String KEY_PREFERENCES_VALUE = "value";

    //////////
    // Public methods
    //////////

    public static DatabaseHelper getInstance(Context context) {
        synchronized (DatabaseHelper.class) {
            // Keeping the application context stops the long-lived singleton from holding on to an
            // Activity. The null check sits inside the lock, so two racing callers still build
            // only one instance.
            if (mInstance == null) mInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    private DatabaseHelper(Context context) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, and
        // onUpgrade when the stored version is below DATABASE_VERSION.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making id the primary key is what lets store replace an existing key instead of adding a
        // second row.
        String createPreferencesTable =
            "CREATE TABLE " +
                TABLE_PREFERENCES + "(" +
                KEY_PREFERENCES_ID + " TEXT PRIMARY KEY," + KEY_PREFERENCES_VALUE + " TEXT" + ")";
        db.execSQL(createPreferencesTable);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing right now
    }

    public void flush() {
        synchronized (DatabaseHelper.class) {
            Log.v(LOG_TAG, "flush: ");
            SQLiteDatabase db = this.getWritableDatabase();
            // A null where clause deletes every row, but the table itself remains.
            db.delete(TABLE_PREFERENCES, null, null);
            db.close();
        }
    }

    public void store(String key, String value) {
        synchronized (DatabaseHelper.class) {
            Log.v(LOG_TAG, "store: " + key);
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_PREFERENCES_ID, key);
            values.put(KEY_PREFERENCES_VALUE, value);
            // If the key already exists, CONFLICT_REPLACE swaps the old row for the new one, so
            // storing "k" twice keeps only the latest value.
            db.insertWithOnConflict(
                    TABLE_PREFERENCES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        }
    }

    public String read(String key) {
        synchronized (DatabaseHelper.class) {
            Log.v(LOG_TAG, "read: " + key);
            SQLiteDatabase db = this.getReadableDatabase();
            // At most one row can match because id is the primary key; the "1" limit makes that
            // explicit.
            Cursor cursor =
                    db.query(
                            TABLE_PREFERENCES,
                            new String[]{
                                    KEY_PREFERENCES_ID, KEY_PREFERENCES_VALUE
                            },
                            KEY_PREFERENCES_ID + "=?",
                            new String[]{key}, null, null, null, "1");
            String value;
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Index 1 is the value column because the projection lists id first.
                value = cursor.getString(1);
                cursor.close();
                db.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // A missing key gives null here, which the typed readers turn into their
                // defaultValue.
                value = null;
                db.close();
            }
            return value;
        }
    }

    public void store(String key, int value) {
        this.store(key, Integer.toString(value));
    }

    public void store(String key, long value) {
        this.store(key, Long.toString(value));
    }

    public void store(String key, double value) {
        // Example: store("k", 2.0) writes "2.0", and readLong("k", 0) on it then throws
        // NumberFormatException, so read each key back with the type it was stored as.
        this.store(key, Double.toString(value));
    }

    public void store(String key, boolean value) {
        this.store(key, Boolean.toString(value));
    }

    public long readLong(String key, long defaultValue) {
        String value = read(key);
        // Parsing is not wrapped, so a stored value that is not a valid long throws
        // NumberFormatException instead of returning defaultValue.
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public double readDouble(String key, double defaultValue) {
        String value = read(key);
        return value != null ? Double.parseDouble(value) : defaultValue;
    }

    public int readInt(String key, int defaultValue) {
        String value = read(key);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        String value = read(key);
        // Boolean.parseBoolean gives true only for "true", ignoring case, so any other stored text
        // reads as false rather than as defaultValue.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

}
