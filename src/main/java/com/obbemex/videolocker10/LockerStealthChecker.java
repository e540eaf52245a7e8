/*
 * Queries a content provider owned by the companion photo locker for its "is_stealth" column, and
 * returns true when the first row holds a positive value. A null cursor, as the resolver returns
 * for an unknown provider, gives false.
 */
package com.obbemex.videolocker10;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class LockerStealthChecker {
	private static final String AUTHORITY = "com.obbemex.photoLocker10.SharedProvider";
	private static final String BASE_PATH = "shares";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	private static String[] projections = {"is_stealth"};
	
	public static boolean isLockerStealthModeOn(Context context){
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, projections, null, null, null);
		if (cursor != null) {

			cursor.moveToFirst();
			int isStealth = cursor.getInt(cursor.getColumnIndex("is_stealth"));
			cursor.close();
			if (isStealth > 0) {
				return true;
			}
		}
		
		return false;
	}
}
