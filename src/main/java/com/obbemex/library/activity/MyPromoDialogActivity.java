/*
 * Shows the promo layout as a full screen, or as a dialog-themed window on extra-large screens. It
 * has one button that opens the subscription screen chosen by the subclass and another that closes
 * the promo.
 */
package com.obbemex.library.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obbemex.library.inapp.R;

public abstract class MyPromoDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // The theme has to be set before super.onCreate so the window is built with it.
            setTheme(R.style.AppTheme_Dialog);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo);

        findViewById(R.id.view_sub_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyPromoDialogActivity.this, getSubscriptionActivity()));
                // Closing the promo after launching means Back from the subscription screen does
                // not return to it.
                finish();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Subclasses return the Activity class that the subscription button starts.
     */
    protected abstract Class getSubscriptionActivity();
}
