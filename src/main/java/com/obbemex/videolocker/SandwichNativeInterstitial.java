/*
 * Shows a full-screen interstitial ad, trying Facebook first and AdMob second. load() destroys the
 * previous Facebook interstitial, creates a new one and loads it. If that one reports an error, an
 * AdMob interstitial is built with the configured unit ID and test devices and loaded instead.
 * show() and isReady() prefer the Facebook ad and consult the AdMob one only when the Facebook one
 * is not ready, so callers load() and check isReady() before show().
 */
package com.obbemex.videolocker;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import library.FacebookInterstialAd;

public class SandwichNativeInterstitial {
	
	private InterstitialAd mAdmobInterstitial;
	private FacebookInterstialAd mFbInterstitial;
	
	private final String mFBPlacementId;
	private final String mAdmobId;
	private final String mTestDevices;
	
	private NativeAdsManager nativeAdsManager;
	/**
	 * Activity passed to both ad SDKs when their interstitials are created.
	 */
	private final Activity activity;
	
	public SandwichNativeInterstitial(Activity activity, String fb_placementId, String admob_id, String testDevices){
		mFBPlacementId = fb_placementId;
		mAdmobId = admob_id;
		mTestDevices = testDevices;
		
		this.activity = activity;
	}
		
	/**
	 * Does nothing when neither interstitial is ready.
	 */
	public void show() {
		if (mFbInterstitial != null && mFbInterstitial.isReady()){
			mFbInterstitial.show();
		} else if (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()){
			mAdmobInterstitial.show();
		}
	}
	
	public boolean isReady() {
		if (mFbInterstitial != null && mFbInterstitial.isReady()){
			return true;
		} else if (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()){
			return true;
		}
		return false;
	}
	
	public void load() {
		// Destroys the previous Facebook interstitial before a new one replaces it.
		destroy();
		nativeAdsManager = new NativeAdsManager(activity, mFBPlacementId, 5);
		
		mFbInterstitial = new FacebookInterstialAd(activity, mFBPlacementId);
		mFbInterstitial.load();
		mFbInterstitial.setListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDismissed(Ad ad) {
			}
			
			@Override
			public void onInterstitialDisplayed(Ad ad) {	
			}
			
			// Falls back to an AdMob interstitial when the Facebook one fails.
			@Override
			public void onError(Ad ad, AdError error) {
				mFbInterstitial.destroy();
				mAdmobInterstitial = new InterstitialAd(activity);
				mAdmobInterstitial.setAdUnitId(mAdmobId);
				AdRequest.Builder builder = new AdRequest.Builder();
				// Unlike the layout view, these IDs are trimmed before use.
				addTestDeviceId(builder, mTestDevices);
				mAdmobInterstitial.loadAd(builder.build());
				mAdmobInterstitial.setAdListener(new AdListener(){
				});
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
	
	/**
	 * Splits on commas and trims each entry; for example "a, b" adds "a" and "b", and an empty or
	 * null string adds none.
	 */
	private static void addTestDeviceId(AdRequest.Builder builder, String testdeviceIds){
		if (!TextUtils.isEmpty(testdeviceIds)){
			String[] deviceIds = testdeviceIds.split(",");
			for (int i = 0; i < deviceIds.length; i++) {
				builder.addTestDevice(deviceIds[i].trim());
			}
		}
	}
	
	/**
	 * Destroys only the Facebook interstitial; the AdMob interstitial is left as it is.
	 */
	public void destroy(){
		if (mFbInterstitial != null){
			mFbInterstitial.destroy();
		}
	}
}
