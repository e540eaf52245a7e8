/*
 * Wraps a Facebook NativeAdsManager that fetches ads for one placement and hands them out one at a
 * time, passing load results to the base class callback.
 */
package com.obbemex.videolocker.ads.facebook;

import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

public class FacebookNativeAds extends IFacebookNativeAds {

    private NativeAdsManager nAManager;

    public FacebookNativeAds(Context context, String fbPlacementId, int numberOfNativeAds){
        loadNativeAds(context, fbPlacementId, numberOfNativeAds);
    }

    /**
     * Creating the manager requests nothing; load() must run before nextNativeAds can return an
     * ad.
     */
    @Override
    public void loadNativeAds(Context context, String placementId, int numAds) {
        nAManager = new NativeAdsManager(context, placementId, numAds);
    }

    @Override
    public boolean isLoaded() {
        return nAManager.isLoaded();
    }

    /**
     * Requests the batch with all media cached and routes the result to onFBAdsLoaded or
     * onFBAdsError.
     */
    @Override
    public void load() {
        nAManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                onFBAdsLoaded();
            }

            @Override
            public void onAdError(AdError adError) {
                onFBAdsError();
            }
        });

        nAManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * When the pool is empty, a new batch is requested and null returned, so the caller has to try
     * again later.
     */
    @Override
    @Nullable
    public NativeAd nextNativeAds() {
        NativeAd nativeAd = nAManager.nextNativeAd();
        if (nativeAd == null){
            nAManager.loadAds();
        }
        return nativeAd;
    }
}
