/*
 * Holds the string keys, folder names, intent extras, preference keys, store URIs and build flags
 * that the rest of the app shares. Only the Samsung seller URI is computed here. VER and APP_BUILD
 * are the only mutable fields, so they pick the edition and store at run time.
 */
package com.obbemex.videolocker10;

public class Constants {
	
	public static final String FOLDER_ID  = "folder_id";
	
	/**
	 * FOLDER_STORAGE below holds the same value, so Common's root path and any code using either
	 * constant resolve to one hidden folder.
	 */
	public static final String VIDEO_FOLDER_STORAGE 	= ".VL";
	
	//image
	public static final String IMAGE_FOLDER_STORAGE 	= ".PL";

	public static final String FOLDER_STORAGE 			= ".VL";
	
	public static final String ENCRYPTED_FILE_EXTENSION	 = ".vl";
	
	public static final int SHORTEN_COUNT = 15;
	
	//thumbs
	public static final String THUMBS_PATH = ".thumbs";
	
	//app settings
	public static final String CONFIG_NAME 	= ".config";
	
	
	public static final String MP = "K/JFSGE54oU=";
	public static final String MK = "OvlICzZp7JDPlbuUpt7jwC0TxFXThm2P6rZO/IfP";
	
	public static final String OM = "recovery@vault.example";
	
	public static final String DEFAULT_EMAIL = "contact@vault.example";
	
	public static final int ERR_COUNT_MAX	= 5;
	
	public static final String INTENT_SLIDE_SHOW 	= "INTENT_SLIDE_SHOW";
	public static final String INTENT_ALBUM_PATH	= "INTENT_ALBUM_PATH";
	public static final String INTENT_SELECTED_ITEM = "INTENT_SELECTED_ITEM";
	/**
	 * The field name and its value differ ("INTENT_PICTURE_ID"), so any sender and receiver must
	 * both use this constant rather than retyping the name.
	 */
	public static final String INTENT_PICTURE_ARRAY_ID = "INTENT_PICTURE_ID";
	
	public static final String INTENT_BYPASS = "INTENT_BYPASS";
	
	public static final String PREFS_SLIDE_DELAY = "mSlideDelay";
	/**
	 * This is the same string as PREFS_PHOTO_KEY, so both constants read and write a single
	 * preference entry.
	 */
	public static final String PREFS_KEY = "SECRET_KEY";
	public static final String PREFS_LAST_VIEW_FOLDER_ID = "LAST_VIEW_FOLDER_ID";
	public static final String PREFS_LAST_VIEW_VIDEO_ID = "LAST_VIEW_VIDEO_ID";
	public static final String PREFS_DONOT_SHOW = "PREFS_HELP";
	
	// Photo
	public static final String PREFS_PHOTO_KEY = "SECRET_KEY";
	public static final String PREFS_INITIAL_SETUP = "PREFS_INITIAL_SETUP";
	public static final String PREFS_SORT = "SORT_KEY";
	public static final String PREFS_THUMBNAIL_SIZE = "PREFS_THUMB_SIZE";
	
	public static final boolean isDelete = true;
	
	public enum BUILD { PLAY, MARKET, SAMSUNG, TSTORE }
	
	/**
	 * These are not final, so code can reassign them at run time; the defaults select the PRO
	 * edition on the PLAY build.
	 */
	public static VERSION VER = VERSION.PRO;
	public static BUILD APP_BUILD = BUILD.PLAY;
	
	public enum VERSION { PRO, LITE }
	
	public static final int INVALID_ID = -1;
	
	public static final String ADMOB_PUBLISHER = "YOUR_ADMOB_PUBLISHER_ID";

	public static final String PHOTO_LOCKER_PACKAGE	= "com.obbemex.photoLocker10";
	public static final String PHOTO_LOCKER_CLASS_NAME = "com.obbemex.photoLocker10.PhotoLocker";
	public static final String CUSTOM_INTENT_URI	= "com.obbemex.photoLocker10.broadcast.main";
	
	public static final String MARKET_URI			= "market://details?id=com.obbemex.videolocker10";
	public static final String MARKET_URI_BY_OBBEMEX	= "market://search?q=pub:\"Sample+Publisher\"";
	public static final String SAMSUNG_APPSTORE_URI	= "samsungapps://ProductDetail/com.obbemex.videolocker10";
	public static final String SAMSUNG_SELLER_ID = "YOUR_SAMSUNG_SELLER_ID";
	/**
	 * This is built by concatenation during class initialisation, so it always ends with whatever
	 * SAMSUNG_SELLER_ID holds.
	 */
	public static final String SAMSUNG_SELLER_URI = "samsungapps://SellerDetail/"+SAMSUNG_SELLER_ID;
	
	public static final String TSTORE_PID_PRO		= "YOUR_TSTORE_PID_PRO";
	public static final String TSTORE_PID_LITE		= "YOUR_TSTORE_PID_LITE";
	
	public static final String QUERY_ALL  			= "all";
	public static final String QUERY_VIDEO			= "video";
	public static final String QUERY_IMAGE			= "image";
}
