/*
 * Main screen after login. It shows SystemAlbumFragment, sets up the shared ImageLoader, shows the
 * starting help unless the user turned it off, and closes itself when the logout broadcast
 * arrives. onPause and onResume share MyApplication.mLastPause with the other screens, so coming
 * back after more than 8 seconds opens the login screen. The activity also creates folders picked
 * in AddFolderDialog and runs password-protected actions once a PasswordDialog reports success.
 * The static setupEncryption rebuilds Common.SECRET_KEY from the preference that StepEmail wrote.
 */
package com.obbemex.videolocker10;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import database.DbAdapter;

import encryption.Encryption;
import encryption.KeyEncryption;

import folders.CFolder;

import fragments.AddFolderDialog;
import fragments.HelpDialog;
import fragments.PasswordDialog;
import fragments.SystemAlbumFragment;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import library.FileUtils;
import library.T;

public class VideoLocker extends SherlockFragmentActivity
									implements PasswordDialog.OnSetPassword,
									AddFolderDialog.onFinish
								{
	
	/**
	 * Created on the main thread; it queues the action that runs after a password check passes.
	 */
	private Handler handler = new Handler();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {        
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.main);
	    
	    FragmentManager fm = getSupportFragmentManager();
		// Added only on the first creation; after recreation the FragmentManager restores it, and
		// adding it again would give two copies.
		if (savedInstanceState == null) {
			fm.beginTransaction()
				.add(R.id.contents, new SystemAlbumFragment())
				.commit();
		}
	    
		// Sets up the ImageLoader singleton for the whole process: 3 worker threads at lowered
		// priority, a 5,000,000-byte memory cache, a 50,000,000-byte disc cache, and one cached
		// size per image in memory.
		initImageLoaderConfiguration();
			
		//init logout filter
		registerLogoutReceiver();
		
		// check if showing the 1st instance message	
		if(isShowHelp()){
			HelpDialog.showStartingHelp(VideoLocker.this);
		}
        
		AppRater.app_launched(this);
	}
	
	private boolean isShowHelp(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// PREFS_HELP set to true means the user opted out. When the key is missing the default is
		// false, so help is shown.
		boolean isDoNotShow = sp.getBoolean("PREFS_HELP", false);
		return !isDoNotShow;
	}
	
	private void initImageLoaderConfiguration() {
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        	.threadPoolSize(3)
        	.threadPriority(Thread.NORM_PRIORITY - 2)
        	.memoryCacheSize(5000000)
        	.discCacheSize(50000000)
        	.imageDownloader(new BaseImageDownloader(getApplicationContext(),
        			BaseImageDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT, 10000))	//timeout:10sec
        	.denyCacheImageMultipleSizesInMemory()
        	.build();
       
		ImageLoader.getInstance().init(config);
		
	}

	private void registerLogoutReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		// Uses the same action string as VideoPicker's receiver, so a single logout broadcast
		// closes both screens.
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(receiver, intentFilter);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("onReceive", "Logout in progress");
			finish();
		}
	};
	
	
	/**
	 * it will set decrypted secret key to public var:SECRET_KEY
	 * @param context
	 * @return setup successful or not
	 */
	public static boolean setupEncryption(Context context){
		
		boolean success = false;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		KeyEncryption keyEnc = null;
		
		try {
			keyEnc = new KeyEncryption();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
		
		// Returns false before touching preferences if the KeyEncryption cipher could not be
		// built.
		if(keyEnc==null) return false;
		
		String encKey = sp.getString("SECRET_KEY", null);
		
		if(encKey == null) return false; 		//secret key is not available
				
		try {
			
			// Decrypts the default_email that StepEmail stored and runs it through generateKey
			// again. This gives the same key that encrypted the saved password and email, and
			// setup succeeds only if no ResultErrorException is thrown.
			String decKey = keyEnc.decryptString(encKey);
			Common.SECRET_KEY = Encryption.generateKey(decKey);
			success = true;
			
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
		
		return success;
		
	}

	@Override
	public void setPassword(String result) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MyApplication app = (MyApplication) getApplication();
		
		// Example: paused at time t and resumed at t+9000 ms, the gap of 9000 is over 8000, so the
		// login screen opens; resuming at t+3000 stays here. Unlike VideoPicker, this activity
		// stays alive under the login screen.
		if(System.currentTimeMillis() - app.mLastPause > 8000L){
			LoginControl.startLoginScreen(this);
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyApplication app = (MyApplication) getApplication();
		// Stored on the shared application object, so the gap is measured from whichever screen
		// paused last.
		app.mLastPause = System.currentTimeMillis();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
		
	}

	@Override
	public void setStatus(boolean pass) {
		
	}

	@Override
	public void setStatus(DialogFragment dialog, boolean pass, Runnable r) {
		// On a correct password, r is posted rather than run directly, so it runs after this
		// callback returns and after dismiss. On a wrong password the dialog stays open and a
		// toast is shown.
		if(pass){
			handler.post(r);
			dialog.dismiss();
		}else{
    		T.show(this, R.string.err_wrong_password);
    	}
	}

	@Override
	public void onDismiss() {
		
		
	}
	
	public void refresh(){
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentById(R.id.contents);
		
		if(f != null){
			// Refreshes only when the contents container holds a SystemAlbumFragment; any other
			// fragment, or none, is left alone.
			if(f instanceof SystemAlbumFragment){
				((SystemAlbumFragment)f).refresh();
			}
		}
	}

	@Override
	public void onFinishFolderName(DialogFragment d, String folderName) {
		String newFolderPath = Common.getFullPath(folderName);
		
		// If the name is already taken, the dialog stays open so the user can type another one. It
		// is dismissed after either a successful or a failed create.
		if(!FileUtils.isFolderExists(newFolderPath)){
			
			if(FileUtils.createFolder(newFolderPath)){
				FileUtils.createFolder(Common.getThumbsPath(newFolderPath));
				// The thumbnail folder and the database row are created only if the main folder
				// was created; the list is then reloaded through refresh.
				DbAdapter.getSingleInstance().saveFolder(new CFolder(0L, folderName, newFolderPath, false));
				
				refresh();
			}else{
				T.show(this, R.string.err_create_fail);
			}
			
			if(d!=null)	d.dismiss();
			
		}else{
			T.show(this, R.string.err_folder_exists);
		}
	}

	@Override
	public void onChangeEmailRecently() {
		
	}
	
}
