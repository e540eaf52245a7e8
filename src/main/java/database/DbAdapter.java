/*
 * Keeps all reads and writes of the two tables in one lazily made instance, taking the database
 * from MyApplication at each call rather than holding it. Folders are saved by id: an insert when
 * the id is not positive, an update otherwise. Items are inserted and deleted one at a time. Lists
 * are built from cursors that are closed in finally blocks. Sorting is chosen by index into
 * SORT_COLUMNS.
 */
package database;

import static database.DatabaseHelper.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbemex.videolocker10.Constants;
import com.obbemex.videolocker10.MyApplication;

import folders.CFolder;
import folders.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the folders and items tables of MyApplication's database.
 */
public class DbAdapter {
    /**
     * The SORT_BY_* values are indexes into SORT_COLUMNS, so their order must match it.
     */
    public static final int SORT_BY_DATE = 0;
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_SIZE = 2;
    public static final int ORDER_ASCENDING = 0;
    public static final int ORDER_DESCENDING = 1;

    /**
     * COLLATE NOCASE makes names sort regardless of case, e.g. "apple" before "Banana".
     */
    private static final String[] SORT_COLUMNS = { KEY_DATE_ADDED, KEY_FILE_NAME + " COLLATE NOCASE", KEY_SIZE };

    private static DbAdapter instance;

    public static DbAdapter getSingleInstance() {
        if (instance == null) {
            instance = new DbAdapter();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return MyApplication.getWritableDatabase();
    }

    /** Inserts the folder and returns its new id. */
    public long createFolder(CFolder folder) {
        // insert returns -1 when the row can't be written, so a caller may get -1 instead of an
        // id.
        return db().insert(TABLE_FOLDERS, null, values(folder));
    }

    private static ContentValues values(CFolder folder) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_NAME, folder.getName());
        cv.put(KEY_PATH, folder.getPath());
        cv.put(KEY_LOCKED, folder.isLocked() ? 1 : 0);
        return cv;
    }

    /** Inserts a new folder (id 0) or updates the row of an existing one; returns its id. */
    public long saveFolder(CFolder folder) {
        // A zero or negative id means the folder has no row yet. An update of an id with no row
        // changes nothing, yet this still returns that id.
        if (folder.get_id() <= 0) {
            return createFolder(folder);
        }
        db().update(TABLE_FOLDERS, values(folder), KEY_ID + "=?", new String[] { String.valueOf(folder.get_id()) });
        return folder.get_id();
    }

    public long saveItem(MediaItem item) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_FOLDER_ID, item.getFolderId());
        cv.put(KEY_FILE_NAME, item.getFileName());
        cv.put(KEY_VERSION, item.getFileVersion());
        cv.put(KEY_DURATION, item.getDuration());
        cv.put(KEY_SIZE, item.getSize());
        cv.put(KEY_DATE_ADDED, item.getDateAdded());
        return db().insert(TABLE_ITEMS, null, cv);
    }

    /** The id of the folder of that name, or Constants.INVALID_ID. */
    public long getFolderId(String name) {
        Cursor c = db().query(TABLE_FOLDERS, new String[] { KEY_ID }, KEY_NAME + "=?",
                new String[] { name }, null, null, null);
        try {
            // With duplicate names, the first row the query returns wins; no order is asked for.
            return c.moveToFirst() ? c.getLong(0) : Constants.INVALID_ID;
        } finally {
            c.close();
        }
    }

    /** The path of the folder with that id, or null. */
    public String getFolderPath(long id) {
        Cursor c = db().query(TABLE_FOLDERS, new String[] { KEY_PATH }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** All folders by name, each with the number of its items. */
    public List<CFolder> getFolders() {
        // LEFT JOIN keeps folders that have no items, and COUNT of i._id counts only matched rows,
        // so an empty folder gets 0, not 1.
        Cursor c = db().rawQuery("SELECT f." + KEY_ID + ", f." + KEY_NAME + ", f." + KEY_PATH
                + ", f." + KEY_LOCKED + ", COUNT(i." + KEY_ID + ") FROM " + TABLE_FOLDERS
                + " f LEFT JOIN " + TABLE_ITEMS + " i ON i." + KEY_FOLDER_ID + " = f." + KEY_ID
                + " GROUP BY f." + KEY_ID + " ORDER BY f." + KEY_NAME + " COLLATE NOCASE", null);
        List<CFolder> folders = new ArrayList<CFolder>();
        try {
            while (c.moveToNext()) {
                CFolder f = new CFolder(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3) != 0);
                f.setCount(c.getInt(4));
                folders.add(f);
            }
        } finally {
            c.close();
        }
        return folders;
    }

    /** The items of a folder, sorted by one of SORT_BY_* in one of ORDER_*. */
    public List<MediaItem> getItems(long folderId, int sortType, int sortOrder) {
        // An out-of-range sortType falls back to date, e.g. 5 picks SORT_COLUMNS[0]; any sortOrder
        // other than ORDER_DESCENDING gives ascending.
        String column = SORT_COLUMNS[sortType >= 0 && sortType < SORT_COLUMNS.length ? sortType : SORT_BY_DATE];
        String orderBy = column + (sortOrder == ORDER_DESCENDING ? " DESC" : " ASC");
        // A null column list selects every column, which is why each row is read through
        // getColumnIndexOrThrow rather than by position.
        Cursor c = db().query(TABLE_ITEMS, null, KEY_FOLDER_ID + "=?",
                new String[] { String.valueOf(folderId) }, null, null, orderBy);
        List<MediaItem> items = new ArrayList<MediaItem>();
        try {
            while (c.moveToNext()) {
                MediaItem item = new MediaItem();
                item.set_id(c.getLong(c.getColumnIndexOrThrow(KEY_ID)));
                item.setFolderId(c.getLong(c.getColumnIndexOrThrow(KEY_FOLDER_ID)));
                item.setFileName(c.getString(c.getColumnIndexOrThrow(KEY_FILE_NAME)));
                item.setFileVersion(c.getInt(c.getColumnIndexOrThrow(KEY_VERSION)));
                item.setDuration(c.getLong(c.getColumnIndexOrThrow(KEY_DURATION)));
                item.setSize(c.getLong(c.getColumnIndexOrThrow(KEY_SIZE)));
                item.setDateAdded(c.getLong(c.getColumnIndexOrThrow(KEY_DATE_ADDED)));
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    public boolean deleteItem(long id) {
        // delete returns the number of rows removed, so false means no item had that id.
        return db().delete(TABLE_ITEMS, KEY_ID + "=?", new String[] { String.valueOf(id) }) > 0;
    }
}
