/*
 * Shows a folder picker dialog that starts at the external storage root. A picked path is saved
 * under the default preference key "mDefaultLocation", and the activity reports RESULT_OK. Closing
 * the dialog without a choice only finishes the activity. Pausing and resuming both stamp the
 * application's last-pause time.
 */
package com.obbemex.videolocker10;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import fragments.SDFolderSelectDialog;

public class FolderSelectionActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String startPath = Environment.getExternalStorageDirectory().getPath();
		
		SDFolderSelectDialog fd = new SDFolderSelectDialog(startPath, SelectionMode.MODE_OPEN, true);
		fd.setFolderListener(new SDFolderSelectDialog.FolderListener() {

			@Override
			public void OnFolderSelectedListener(String path) {
				// A null path means no folder was picked, so nothing is saved and the result stays
				// at the platform default of RESULT_CANCELED before finishing.
				if(path!=null){
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FolderSelectionActivity.this);
			    	sp.edit().putString("mDefaultLocation", path).commit();
			    	setResult(RESULT_OK);
				}					
				finish();
			}

			@Override
			public void OnDialogDismiss() {
				finish();
				
			}
			
		});		
		fd.show(getSupportFragmentManager(), "fd");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
	}
	
}
