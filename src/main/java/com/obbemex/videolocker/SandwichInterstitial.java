/*
 * Shows one interstitial from the Facebook ads library, with AdMob as fallback. load asks Facebook
 * first, and on a Facebook error destroys that ad and loads AdMob instead; admob-only mode skips
 * Facebook entirely. show and isReady prefer a ready Facebook ad, otherwise a loaded AdMob ad. A
 * dismissal from either network reaches the single callback.
 */
package com.obbemex.videolocker;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import library.FacebookInterstialAd;

public class SandwichInterstitial {

    private final String mFBPlacementId;
    private final String mAdmobId;
    private final String mTestDevices;
    private final Activity activity;
    private InterstitialAd mAdmobInterstitial;
    private FacebookInterstialAd mFbInterstitial;
    private SandwichIntestitialCallback callback;
    /**
     * Read only by load, so it must be set before load to take effect; it defaults to false.
     */
    private boolean isAdmobOnly;

    public interface SandwichIntestitialCallback {
        void onInterstitialDismiss();
    }

    public SandwichInterstitial(final Activity activity, String facebookId, String adId, String testDevices) {
        this.mFBPlacementId = facebookId;
        this.mAdmobId = adId;
        this.mTestDevices = testDevices;
        this.activity = activity;
    }

    public void setCallback(SandwichIntestitialCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing when neither ad is ready.
     */
    public void show() {
        if (mFbInterstitial != null && mFbInterstitial.isReady()) {
            mFbInterstitial.show();
        } else if (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()) {
            mAdmobInterstitial.show();
        }
    }

    public boolean isReady() {
        boolean isReady = false;
        if (mFbInterstitial != null && mFbInterstitial.isReady()) {
            isReady = true;
        } else {
            isReady = mAdmobInterstitial != null && mAdmobInterstitial.isLoaded();
        }
        return isReady;
    }

    /**
     * Releases only the Facebook ad; the AdMob object is left as it is.
     */
    public void destroy() {
        if (mFbInterstitial != null) {
            mFbInterstitial.destroy();
        }
    }

    public void setAdmobOnly(boolean isAdmobOnly) {
        this.isAdmobOnly = isAdmobOnly;
    }

    public void load() {
        if (isAdmobOnly) {
            loadAdmobInterstitial();
        } else {
            loadFacebookInterstitialAndFailSafeToAdmob();
        }
    }

    private void loadFacebookInterstitialAndFailSafeToAdmob() {
        // Each call builds a new Facebook ad object and replaces the previous reference.
        mFbInterstitial = new FacebookInterstialAd(activity, mFBPlacementId);
        mFbInterstitial.load();
        mFbInterstitial.setListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (callback != null) {
                    callback.onInterstitialDismiss();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // failed to load facebook ad, let's try admob
                mFbInterstitial.destroy();
                // The AdMob fallback starts only from inside this error event, that is, after
                // Facebook has reported failure.
                loadAdmobInterstitial();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });
    }

    private void loadAdmobInterstitial() {
        // Each call replaces the AdMob object, dropping an earlier ad and its listener.
        mAdmobInterstitial = new InterstitialAd(activity);
        mAdmobInterstitial.setAdUnitId(mAdmobId);

        AdRequest.Builder request = new AdRequest.Builder();
        addTestDeviceId(request, mTestDevices);
        AdRequest adRequest = request.build();
        mAdmobInterstitial.loadAd(adRequest);
        mAdmobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }


            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Sends the same dismissal as the Facebook path, so the callback cannot tell the
                // two networks apart.
                if (callback != null) {
                    callback.onInterstitialDismiss();
                }
            }
        });
    }

    /**
     * Splits on commas and trims each token, so " a ,b" adds "a" and "b". Null or empty input adds
     * no test device. Unlike AdmobInterstitial, no fixed id is added.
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
