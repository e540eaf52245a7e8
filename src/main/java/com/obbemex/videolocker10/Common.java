/*
 * Builds storage path strings by joining the external storage root with the hidden video folder
 * name. It also holds the shared secret key that Login reads when an instance is built.
 */
package com.obbemex.videolocker10;

import android.os.Environment;

public class Common {
	// Video
	public static String  	SECRET_KEY;
	
	public static int 		MILI_SECOND = 1000;
	
	public static String getFullPath(String folderName){
		return Environment.getExternalStorageDirectory()+"/" + Constants.VIDEO_FOLDER_STORAGE + "/" + folderName;
	}
	
	public static String getRootPath(){
		return Environment.getExternalStorageDirectory()+"/" + Constants.VIDEO_FOLDER_STORAGE;
	}
	
	/**
	 * Appends the thumbnail subfolder to any folder path, for example ".../.VL/trip" becomes
	 * ".../.VL/trip/.thumbs".
	 */
	public static String getThumbsPath(String folder){
		return folder + "/" + Constants.THUMBS_PATH;
	}
	
	public static String getDefaultUnhideLocation(){
		return Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DCIM;
	}
}
