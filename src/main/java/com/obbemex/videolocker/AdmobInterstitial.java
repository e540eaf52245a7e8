/*
 * Loads and shows one AdMob interstitial for an activity and forwards its open, close and
 * leave-application events to an optional callback. load must run first: until an ad object exists
 * and has finished loading, show does nothing and isReady returns false. Each load builds a fresh
 * ad object, so an earlier one and its listener are dropped.
 */
package com.obbemex.videolocker;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial {

	private final String mAdmobId;
    private final String mTestDevices;
    private final Activity activity;
    private InterstitialAd mAdmobInterstitial;
    /**
     * Read when each ad event fires, so it may be set before or after load.
     */
    private Callback mCallback;
    
    public interface Callback {
    	void onAdOpened();
    	void onAdClosed();
    	void onAdClicked();
    }

    public AdmobInterstitial(final Activity activity, String adId, String testDevices) {
        this.mAdmobId = adId;
        this.mTestDevices = testDevices;
        this.activity = activity;
    }
    
    public void setCallback(Callback callback) {
    	mCallback = callback;
    }

    public void show() {
        if (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()) {
            mAdmobInterstitial.show();
        }
    }

    public boolean isReady() {
        return mAdmobInterstitial != null && mAdmobInterstitial.isLoaded();
    }

    public void destroy() {
    }

    public void load() {
        mAdmobInterstitial = new InterstitialAd(activity);
        mAdmobInterstitial.setAdUnitId(mAdmobId);

        AdRequest.Builder builder = new AdRequest.Builder();
        addTestDeviceId(builder, mTestDevices);
        builder.addTestDevice("8B50B0303132CD83DAEE6E5BE160FA3B");
        AdRequest adRequest = builder.build();
        mAdmobInterstitial.loadAd(adRequest);

        mAdmobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (mCallback != null) 
                    mCallback.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (mCallback != null) 
                    mCallback.onAdClosed();
            }

            // Leaving the application is what this class reports to the callback as a click.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (mCallback != null) 
                    mCallback.onAdClicked();
            }
        });
    }

    /**
     * Splits the list on commas and trims each token, so "a, b" adds "a" and "b". Null or empty
     * input adds nothing.
     */
    private static void addTestDeviceId(AdRequest.Builder request, String testDevices) {
    	if (!TextUtils.isEmpty(testDevices)) {
	        String[] tokens = testDevices.split(",");
	        for (int i = 0; i < tokens.length; i++) {
	            request.addTestDevice(tokens[i].trim());
	        }
    	}
    }
}
