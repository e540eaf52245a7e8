/*
 * Shows a PasswordDialog in SET_PASS mode that fills the screen. When the dialog passes back a
 * password through setPassword, this activity opens StepEmail for a result and hands the password
 * over as the "SECRET_KEY" extra. If StepEmail returns RESULT_OK, the dialog is reset; the other
 * callbacks do nothing.
 */
package com.obbemex.videolocker10;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import fragments.PasswordDialog;

public class StepNewPassword extends SherlockFragmentActivity 
									implements PasswordDialog.OnSetPassword
							{
	
	private final static int CONTENT_VIEW_ID = 100003;
	/**
	 * Matched in onActivityResult to pick out the result of the StepEmail launch.
	 */
	private final static int REQUEST_CODE = 939;

	/**
	 * Kept so onActivityResult can reset it. It is set both when a new dialog is created and when
	 * a restored one is found.
	 */
	private PasswordDialog passwordDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		getSupportActionBar().hide();
		
		showChangePasswordDialog();
		
	}
	
	private void showChangePasswordDialog(){
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentById(CONTENT_VIEW_ID);
		
		// A restored dialog is reused after recreation instead of adding a second one.
		if(f == null){
			passwordDialog = new PasswordDialog(PasswordDialog.MODE.SET_PASS);			
			fm.beginTransaction()
				.add(CONTENT_VIEW_ID, passwordDialog)
				.commit();
		}else{
			passwordDialog = (PasswordDialog) f;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			// Any other result code leaves the dialog as it is.
			if(resultCode == RESULT_OK){
				passwordDialog.reset();
			}
			break;

		default:
			
			break;
		}
	}

	@Override
	public void setStatus(boolean pass) {
		
		
	}

	@Override
	public void onDismiss() {
		
		
	}

	@Override
	public void setPassword(String result) {
		startIntent(result);
				
	}
	
	private void startIntent(String pass){
		Intent i = new Intent(this, StepEmail.class);
		// The password the user chose travels to StepEmail under the extra name "SECRET_KEY".
		i.putExtra("SECRET_KEY", pass);
		startActivityForResult(i, REQUEST_CODE);
	}

	@Override
	public void setStatus(DialogFragment dialog, boolean pass, Runnable r) {
		
		
	}

	@Override
	public void onChangeEmailRecently() {
		
		
	}

}
