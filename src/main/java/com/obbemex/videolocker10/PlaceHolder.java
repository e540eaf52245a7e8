/*
 * Shows a standalone PasswordDialog and closes itself on logout or after a period away. The dialog
 * reports back through setPassword, which asks Login to change the password. When the change
 * succeeds and the recovery address is neither null nor the default one, it mails the password
 * with PinSendingTask. The activity finishes either way. A receiver registered for ACTION_LOGOUT
 * in onCreate, and unregistered in onDestroy, finishes the activity when the login screen
 * broadcasts. onPause and onResume share MyApplication.mLastPause to apply a 5000 ms timeout.
 */
package com.obbemex.videolocker10;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import fragments.PasswordDialog;

import library.T;

public class PlaceHolder extends SherlockFragmentActivity implements PasswordDialog.OnSetPassword{

    private final static String tag = "CHANGE_PASSWORD";
    private PasswordDialog cpd;
    
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onReceive", "Logout in progress");
            finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reuses a dialog restored after recreation, so only one is shown under this tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        
        if(fragment != null){
            cpd = (PasswordDialog)fragment;
        } else {
            cpd = new PasswordDialog();
            cpd.show(getSupportFragmentManager(), tag);
        }
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        registerReceiver(receiver, intentFilter);
    }
    
    
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void setPassword(String result) {
        Login login = Login.getLoginInstance();
        
        // On failure the activity still finishes below, without mailing anything.
        if(!login.changePassword(result)){
            T.show(this, R.string.err_password_change_fail);
        } else {
            
            try {
                String recEmail = login.getRecoveryEmail();
                if(recEmail == null || recEmail.equalsIgnoreCase("default@mail.example")){
                    //Do Nothing
                } else {
                    // The Handler is made on the main thread here; the address and the password go
                    // in that order, as PinSendingTask expects.
                    new PinSendingTask(PlaceHolder.this, new Handler()).execute(login.getRecoveryEmail(), login.getPassword());
                }
            } catch (ResultErrorException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public void setStatus(boolean pass) {
    }
    @Override
    public void onDismiss() {
        finish();
    }
    @Override
    public void setStatus(DialogFragment dialog, boolean pass, Runnable r) {
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        ((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication myApp = (MyApplication) getApplication();
        long currTime = System.currentTimeMillis();
        // mLastPause can come from the previous screen's onPause, such as LoginScreen's. Example:
        // paused at time t and resumed at t+6000 gives 6000 > 5000, so
        // LoginControl.startLoginScreen runs and this activity finishes; resumed at t+3000, the
        // screen stays.
        if(currTime - myApp.mLastPause > 5000){
            LoginControl.startLoginScreen(this);
            finish();
        }
    }


    @Override
    public void onChangeEmailRecently() {
        // Do Nothing
        
    }
}
