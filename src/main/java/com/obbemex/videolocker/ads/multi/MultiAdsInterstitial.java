/*
 * Loads an interstitial ad from a Facebook native ad template first and, only if that load reports
 * an error, starts an AdMob interstitial as a fallback. Callers call load once, then poll isReady,
 * which prefers a loaded Facebook ad and records the chosen network in mMode. isFacebook then
 * tells the caller which show method to use. The Facebook ad is shown in a separate activity
 * started for a result, while the AdMob ad is shown directly. isLoadAdsError turns true only after
 * the AdMob fallback itself fails to load.
 */
package com.obbemex.videolocker.ads.multi;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obbemex.videolocker.ads.facebook.FacebookNativeAdvertisementManager;
import com.obbemex.videolocker.ads.facebook.FacebookNativeInterstitialActivity;
import com.obbemex.videolocker.ads.facebook.IFacebookNativeAds;

public class MultiAdsInterstitial {

    public static final int MODE_FB = 1;
    public static final int MODE_ADMOB = 2;

    private InterstitialAd mAdmobInterstitial;
    private IFacebookNativeAds fbTemplate;
    private Activity activity;

    private String mAdmobId;
    private String mFacebookId;
    private String mTestDevices;
    private String mFacebookTestDevices;

    /**
     * Set only by the AdMob failure listener, so it stays false while Facebook is still loading or
     * has succeeded.
     */
    private boolean mLoadError = false;
    /**
     * Starts as MODE_FB, so isFacebook returns true until isReady finds only a loaded AdMob ad.
     */
    private int mMode = MODE_FB;

    public MultiAdsInterstitial(Activity activity, String fbId, String fbTestDevices, String adId, String testDevices) {
        this.mAdmobId = adId;
        this.mFacebookId = fbId;
        this.mFacebookTestDevices = fbTestDevices;
        this.mTestDevices = testDevices;
        this.activity = activity;
    }

    public void load() {
        // The Facebook test device ids are a comma-separated list, registered through AdSettings
        // before the template is fetched.
        if (!TextUtils.isEmpty(mFacebookTestDevices)) {
            String[] tests = mFacebookTestDevices.split(",");
            for (int i=0; i<tests.length; i++) AdSettings.addTestDevice(tests[i]);
        }

        fbTemplate = FacebookNativeAdvertisementManager.getInstance(activity.getApplicationContext())
                .get(mFacebookId);

        fbTemplate.setCallback(new IFacebookNativeAds.FBNativeAdsCallback() {
            @Override
            public void onAdsLoaded() {

            }

            @Override
            public void onAdsError() {
                // Fall back to AdMob when the Facebook ad fails
                loadAdmobInterstitial();
            }
        });

        fbTemplate.load();
    }

    /**
     * Builds a new InterstitialAd on each call, replacing any earlier one. Test device ids are
     * trimmed here, so "a, b" yields "a" and "b".
     */
    private void loadAdmobInterstitial() {
        mAdmobInterstitial = new InterstitialAd(activity);
        mAdmobInterstitial.setAdUnitId(mAdmobId);
        AdRequest.Builder request = new AdRequest.Builder();
        if (!TextUtils.isEmpty(mTestDevices)) {
            String[] tests =  mTestDevices.split(",");
            for (int i=0; i<tests.length; i++) request.addTestDevice(tests[i].trim());
        }

        mAdmobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mLoadError = true;
            }
        });

        mAdmobInterstitial.loadAd(request.build());
    }

    public boolean isFacebook() {
        return mMode == MODE_FB;
    }

    public boolean isReady() {
        // Facebook is checked first, so when both networks have loaded an ad, the Facebook ad wins
        // and mMode becomes MODE_FB.
        if (fbTemplate != null && fbTemplate.isLoaded()) {
            mMode = MODE_FB;
            return true;
        }

        if (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()) {
            mMode = MODE_ADMOB;
            return true;
        }

        return false;
    }

    public void showAdmobInterstitial(AdListener adListener) {
        // Does nothing when no AdMob ad has loaded.
        if (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()) {
            // The caller's listener replaces the one that records load failures, so mLoadError no
            // longer changes after a show.
            mAdmobInterstitial.setAdListener(adListener);
            mAdmobInterstitial.show();
        }
    }

    public void showFacebookInterstitial(Fragment fragment, int requestCode) {
        // The placement id goes to the interstitial activity as an extra, and the result comes
        // back to the fragment's onActivityResult with requestCode.
        Intent intent = new Intent(fragment.getContext(), FacebookNativeInterstitialActivity.class);
        intent.putExtra(FacebookNativeInterstitialActivity.EXTRA_PLACEMENT_ID, mFacebookId);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void showFacebookInterstitial(Activity context, int requestCode) {
        Intent intent = new Intent(context, FacebookNativeInterstitialActivity.class);
        intent.putExtra(FacebookNativeInterstitialActivity.EXTRA_PLACEMENT_ID, mFacebookId);
        context.startActivityForResult(intent, requestCode);
    }

    public void destroy() {
    }

    public boolean isLoadAdsError() {
        return mLoadError;
    }
}
