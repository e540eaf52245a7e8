/*
 * Creates the app's SQLite database at version 1 with two tables. The table and column names are
 * public so DbAdapter builds its queries from the same constants.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: a table of folders and a table of the hidden videos in them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "videolocker.db";
    /**
     * SQLiteOpenHelper calls onCreate when the database file doesn't exist and onUpgrade when this
     * number is above the stored one.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_FOLDERS = "folders";
    public static final String TABLE_ITEMS = "items";

    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_PATH = "path";
    public static final String KEY_LOCKED = "locked";
    public static final String KEY_FOLDER_ID = "folder_id";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_VERSION = "version";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_SIZE = "size";
    public static final String KEY_DATE_ADDED = "date_added";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // locked is kept as 0 or 1, since SQLite has no boolean type; DbAdapter writes and reads
        // it that way.
        db.execSQL("CREATE TABLE " + TABLE_FOLDERS + " (" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NAME + " TEXT NOT NULL, "
                + KEY_PATH + " TEXT NOT NULL, " + KEY_LOCKED + " INTEGER NOT NULL DEFAULT 0)");
        // folder_id holds the _id of a folders row; DbAdapter joins and filters on it, and no
        // foreign key is declared.
        db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_FOLDER_ID + " INTEGER NOT NULL, "
                + KEY_FILE_NAME + " TEXT, " + KEY_VERSION + " INTEGER, " + KEY_DURATION
                + " INTEGER, " + KEY_SIZE + " INTEGER, " + KEY_DATE_ADDED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
