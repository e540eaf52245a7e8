/*
 * Hosts an EmailDialog to change the recovery email and finishes on every outcome: a new email
 * handed to Login, back, or cancel. It also finishes when the ACTION_LOGOUT broadcast arrives. On
 * resume after more than 5 seconds away, it sends the user to the login screen instead.
 */
package com.obbemex.videolocker10;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import fragments.EmailDialog;

import library.T;

/** Changes the recovery email, as PlaceHolder changes the PIN. */
public class PlaceHolderRecovery extends SherlockFragmentActivity implements EmailDialog.OnSetResult {

    private final static String tag = "CHANGE_RECOVERY";

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // After a re-creation the fragment manager restores the dialog under this tag, so only a
        // first start shows a new one.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            new EmailDialog().show(getSupportFragmentManager(), tag);
        }
        registerReceiver(receiver, new IntentFilter("com.package.ACTION_LOGOUT"));
    }

    @Override
    protected void onDestroy() {
        // This matches the register in onCreate, so the receiver is live for the activity's whole
        // life.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onNext(String email, String default_email, String pass) {
        if (!Login.getLoginInstance().changeRecoveryEmail(email)) {
            T.show(this, R.string.err_recovery_change_fail);
        }
        finish();
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MyApplication) getApplication()).mLastPause = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mLastPause is set by this and the other screens' onPause, so a gap above 5000 ms means
        // the app was left; for example, a pause at 0 and a resume at 6000 forces a login.
        if (System.currentTimeMillis() - ((MyApplication) getApplication()).mLastPause > 5000) {
            LoginControl.startLoginScreen(this);
            finish();
        }
    }
}
