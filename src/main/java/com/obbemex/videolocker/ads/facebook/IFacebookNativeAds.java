/*
 * Base type for Facebook native ad sources: subclasses implement loading and handing out ads, and
 * report results through onFBAdsLoaded and onFBAdsError, which forward to an optional
 * FBNativeAdsCallback.
 */
package com.obbemex.videolocker.ads.facebook;

import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.ads.NativeAd;

public abstract class IFacebookNativeAds {

    public interface FBNativeAdsCallback{
        void onAdsLoaded();
        void onAdsError();
    }

    /**
     * One listener at a time; setting a new one replaces the old, and events with none set are
     * dropped.
     */
    private FBNativeAdsCallback mCallback;

    public abstract boolean isLoaded();

    public abstract void load();

    public abstract void loadNativeAds(final Context context, final String fbPlacementId, final int numberOfNativeAds);

    /**
     * Returns null when no loaded ad is available.
     */
    @Nullable
    public abstract NativeAd nextNativeAds();

    public void setCallback(FBNativeAdsCallback callback){
        mCallback = callback;
    }

    public void onFBAdsLoaded(){
        if (mCallback != null) {
            mCallback.onAdsLoaded();
        }
    }

    public void onFBAdsError(){
        if (mCallback != null) {
            mCallback.onAdsError();
        }
    }
}
