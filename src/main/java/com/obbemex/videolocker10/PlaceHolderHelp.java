package com.obbemex.videolocker10;

import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import fragments.HelpDialog;

/** Shows the app's help from Settings; it closes with the help (a dismiss it is told of). */
public class PlaceHolderHelp extends SherlockFragmentActivity implements DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            HelpDialog.showStartingHelp(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MyApplication) getApplication()).mLastPause = System.currentTimeMillis();
    }
}
