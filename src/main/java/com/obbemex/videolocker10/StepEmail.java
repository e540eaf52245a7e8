/*
 * Runs the last first-run setup step. It shows an EmailDialog that fills the screen, and when the
 * user taps Next it derives Common.SECRET_KEY from default_email and uses that key to encrypt the
 * password and the email before saving them through AppConfiguration. It then stores
 * default_email, encrypted with KeyEncryption, in the default preferences under "SECRET_KEY",
 * marks setup as done, creates the default folders and opens VideoLocker. onBack restarts
 * StepNewPassword with the task cleared.
 */
package com.obbemex.videolocker10;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import database.DbAdapter;

import encryption.Encryption;
import encryption.KeyEncryption;

import folders.CFolder;

import fragments.EmailDialog;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import library.FileUtils;
import library.T;

import util.AppConfiguration;

public class StepEmail extends SherlockFragmentActivity 
							implements EmailDialog.OnSetResult
							{
	
	/**
	 * Id of the FrameLayout built in code, so findFragmentById can find the dialog again after the
	 * activity is recreated.
	 */
	private final static int CONTENT_VIEW_ID = 100004;

	private SharedPreferences sp;
	private AppConfiguration appConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		getSupportActionBar().hide();
		
		FragmentManager fm = getSupportFragmentManager();
		EmailDialog dialog;
		// After recreation the FragmentManager has already put the EmailDialog back in the frame,
		// so a new one is added only when the frame is empty; otherwise two dialogs would stack.
		Fragment f = fm.findFragmentById(CONTENT_VIEW_ID);
		
		if(f == null){
			EmailDialog ed = new EmailDialog();
			fm.beginTransaction()
				.add(CONTENT_VIEW_ID, ed)
				.commit();
		}else{
			dialog = (EmailDialog) f;
		}
		
		// writeSetupToFile reads both sp and appConfig, so they must be set before any onNext
		// callback can arrive.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		appConfig = new AppConfiguration(AppConfiguration.VIDEO_CONFIG_PATH);
		
	}
	
	private boolean writeSetupToFile(String email, String default_email, String pass) {
		Encryption enc = null;
		KeyEncryption keyEnc = null;
		boolean success = false;
		
		try {
			enc = new Encryption();
			keyEnc = new KeyEncryption();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
	
		try {
			
			// The key is derived from default_email, not from the typed email, and is kept in the
			// shared Common.SECRET_KEY. VideoLocker.setupEncryption later rebuilds the same key by
			// decrypting the preference saved below.
			Common.SECRET_KEY = Encryption.generateKey(default_email);
			enc.setKey(Common.SECRET_KEY);
			
			String encPass = enc.encryptString(pass);
			String encEmail = enc.encryptString(email);
			
			// Makes sure the root folder exists; if it can't be created the user only sees a toast
			// and setup goes on.
			initialize();
			
			// If the config can't be saved, the method returns false before any preference or
			// folder is written, so onNext shows the failure toast and the user can retry.
			if(!appConfig.saveAppConfig(encPass, encEmail)){
				return success;
			}
			Login.reinit();
			
			// Only default_email, encrypted with KeyEncryption, is saved; the derived key itself
			// never goes into preferences.
			String key = keyEnc.encryptString(default_email);
			
			if(key != null){
				sp.edit().putString("SECRET_KEY", key).commit();
			}else{
				T.log("ERROR IN SETTING UP KEY, KEY REQUIRED");
				finish();
				return success;
			}
				
			// These steps run only after the config and the key preference have both been saved.
			setInitialSetupDone();
			createDefaultFolders();
			
			startIntent();
			
			success = true;
			
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
		
		return success;
		
	}
	
	private void initialize(){
		
		//create the root folder
		String rootPath = Common.getRootPath();
		
		if(!FileUtils.isFolderExists(rootPath)){
			if(!FileUtils.createFolder(rootPath)){
				T.show(this, R.string.err_folder_exists);
			}
		}
			
	}
	
	private void startIntent(){
		((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
		Intent i = new Intent(this, VideoLocker.class);
		startActivity(i);
	}
	
	private void setInitialSetupDone(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().putBoolean("PREFS_INITIAL_SETUP", true).commit();
	}
	
	private void createDefaultFolders() {
		
		DbAdapter dbAdapter = DbAdapter.getSingleInstance();
		
		String[] defFolders = this.getResources().getStringArray(R.array.default_folders);
		
		// For each name in R.array.default_folders this creates the folder and its thumbnail
		// folder, then saves a database row with id 0L and the flag false, the same way
		// VideoLocker.onFinishFolderName does.
		for (String folder : defFolders) {
			
			String path = Common.getFullPath(folder);
			
			FileUtils.createFolder(path);
			FileUtils.createFolder(Common.getThumbsPath(path));
					
			dbAdapter.saveFolder(new CFolder(0L, folder, path, false));
			
		}
	}
	
	@Override
	public void onNext(String email, String default_email, String pass) {
		//save email and pass to file; on failure stay, so Next can be tapped again
		if(writeSetupToFile(email, default_email, pass)){
			finish();
		}else{
			T.show(this, R.string.err_setup_fail);
		}
	}

	@Override
	public void onBack() {
		// CLEAR_TOP together with CLEAR_TASK starts StepNewPassword in a fresh task, so the
		// earlier setup screens are not left on the back stack.
		startActivity(new Intent(this, StepNewPassword.class).
				addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}

	@Override
	public void onDismiss() {
		
		
	}

}
