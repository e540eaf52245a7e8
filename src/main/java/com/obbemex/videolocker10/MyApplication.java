/*
 * Holds app-wide state: one DatabaseHelper, created in onCreate and exposed statically for
 * writable access, and mLastPause, the most recent pause time recorded by screens.
 */
package com.obbemex.videolocker10;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import database.DatabaseHelper;

public class MyApplication extends Application{

    public long mLastPause;
    private static DatabaseHelper DBHelper;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        DBHelper = new DatabaseHelper(this);
    }

    /**
     * Valid only after onCreate has set DBHelper.
     */
    public static SQLiteDatabase getWritableDatabase() {
        return DBHelper.getWritableDatabase();
    }
}
