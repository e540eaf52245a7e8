/*
 * Keeps one FacebookNativeAds per placement ID in a process-wide singleton, so every screen asking
 * for the same placement shares its ads.
 */
package com.obbemex.videolocker.ads.facebook;

import android.content.Context;

import java.util.HashMap;

public class FacebookNativeAdvertisementManager {
    private static FacebookNativeAdvertisementManager sManager;
    private final Context mContext;
    private HashMap<String, FacebookNativeAds> mMaps;

    /**
     * The first caller's Context is kept; the argument of every later call is ignored.
     */
    public static FacebookNativeAdvertisementManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new FacebookNativeAdvertisementManager(context);
        }
        return sManager;
    }

    public FacebookNativeAdvertisementManager(Context context) {
        mContext = context;
        mMaps = new HashMap<>();
    }

    public void reset() {
        mMaps.clear();
    }

    /**
     * Creates a one-ad wrapper on first request without loading it, so the caller must call load()
     * on it.
     */
    public FacebookNativeAds get(String fbPlacementId) {
        if (!mMaps.containsKey(fbPlacementId)) {
            mMaps.put(fbPlacementId, new FacebookNativeAds(mContext, fbPlacementId, 1));
        }

        return mMaps.get(fbPlacementId);
    }
}
