/*
 * Shows one native ad inside a vertical LinearLayout, trying a Facebook Audience Network native ad
 * first and falling back to an AdMob native express ad only when the Facebook request reports an
 * error. Configuration comes from XML attributes read once at construction. load() clears any
 * earlier ads and starts the Facebook request, whose listener either inflates the ad into this
 * layout or starts the AdMob request in loadNativeAdView. The optional Callback hears onReady
 * after either network shows an ad and onError only when the AdMob fallback fails too. The host
 * forwards its lifecycle through resume, pause and destroy.
 */
package com.obbemex.videolocker.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.obbemex.videolocker.R;

import java.util.ArrayList;
import java.util.List;

public class NativeMultiAdsView extends LinearLayout {

    private static final int NATIVE_BANNER_DEFAULT_HEIGHT = 80;

    // Fan
    private NativeAd nativeAd;
    /**
     * Placement ID for the Facebook request; stays null when the view is built without attributes,
     * because initialize returns before reading any.
     */
    private String mFacebookPlacementID;
    /**
     * Comma-separated Facebook test device IDs; each piece is registered through AdSettings before
     * every Facebook request.
     */
    private String mFBTestDevices;
    /**
     * Layout inflated for a loaded Facebook ad; it must contain every view ID that inflateAd looks
     * up.
     */
    @LayoutRes
    private int mFacebookLayoutId;
    /**
     * Root of the inflated Facebook layout, replaced on each successful Facebook load.
     */
    private ViewGroup adView;
    private AdChoicesView adChoicesView;

    // admob
    private NativeExpressAdView nativeExpressAdView;
    /**
     * Comma-separated AdMob test device IDs added to every AdMob request.
     */
    private String mAdmobTestDevices;
    private String mNativeAdmobId;
    /**
     * Width and height in dp for the AdMob AdSize; absent attributes give FULL_WIDTH and
     * AUTO_HEIGHT, so AdMob sizes the ad to the container.
     */
    private int mNativeAdmobWidth;
    private int mNativeAdmobHeight;

    @ColorInt
    private int backgroundColor;
    /**
     * Optional listener; every use is null-checked, so it may be set at any time or never.
     */
    private Callback mCallback;

    /**
     * With no attributes, every configuration field keeps its Java default: null IDs, zero sizes
     * and a zero layout ID.
     */
    public NativeMultiAdsView(Context context) {
        super(context);
        initialize(context, null);
    }

    public NativeMultiAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NativeMultiAdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NativeMultiAdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    /**
     * Always sets vertical orientation, then reads each setting by its position in the
     * SandwichNativeAdsView styleable, falling back to defaults for the layout, sizes and
     * transparent background.
     */
    private void initialize(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SandwichNativeAdsView);
        mFacebookPlacementID = typedArray.getString(4);
        mFBTestDevices = typedArray.getString(6);
        mFacebookLayoutId = typedArray.getResourceId(5, R.layout.fb_native_ad_unit);

        mAdmobTestDevices = typedArray.getString(2);
        mNativeAdmobId = typedArray.getString(8);
        mNativeAdmobWidth = typedArray.getInt(9, AdSize.FULL_WIDTH);
        mNativeAdmobHeight = typedArray.getInt(7, AdSize.AUTO_HEIGHT);

        backgroundColor = typedArray.getColor(3, Color.TRANSPARENT);
        // All values are copied out before the array is recycled, so nothing reads it afterwards.
        typedArray.recycle();
        setBackgroundColor(backgroundColor);
    }

    public void setCallback(NativeMultiAdsView.Callback callback){
        mCallback = callback;
    }

    /**
     * Only the AdMob view has resume and pause calls here; before the fallback has run, this does
     * nothing.
     */
    public void resume() {
        if (nativeExpressAdView != null) {
            nativeExpressAdView.resume();
        }
    }

    public void pause() {
        if (nativeExpressAdView != null) {
            nativeExpressAdView.pause();
        }
    }

    /**
     * The listener is cleared before destroy, so a late Facebook callback no longer reaches this
     * view's listener.
     */
    public void destroy() {
        if (nativeAd != null) {
           nativeAd.setAdListener(null);
           nativeAd.destroy();
           nativeAd = null;
        }
        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
        }
    }

    /**
     * Destroys earlier ads and removes child views first, so repeated calls never stack ads; the
     * Facebook request always runs before AdMob.
     */
    public void load() {
        destroy();
        removeAllViews();
        loadFacebookNativeAds();
    }

    private void loadFacebookNativeAds() {
        // AdSettings is global to the SDK, so these test devices stay registered for any later
        // Facebook request.
        if (!TextUtils.isEmpty(mFBTestDevices)) {
            for (String device : mFBTestDevices.split(",")) {
                AdSettings.addTestDevice(device);
            }
        }
        nativeAd = new NativeAd(getContext(), mFacebookPlacementID);
        nativeAd.setAdListener(new AdListener() {
            // Clears whatever was shown, drops the failed ad so a late onAdLoaded is ignored, and
            // starts the AdMob request.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load, fall back to AdMob
                removeAllViews();
                nativeAd.setAdListener(null);
                nativeAd.destroy();
                nativeAd = null;
                loadNativeAdView();
            }

            // Ignores callbacks for an ad that was destroyed or replaced by a later load(),
            // because only the current nativeAd may be shown.
            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeAd == null || nativeAd != ad ) {
                    return;
                }
                // Inflate Native Ad into Container
                nativeAd.unregisterView();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflated against this view so its layout params fit, but attached only after
                // inflateAd has filled it.
                adView =  (ViewGroup)inflater.inflate(mFacebookLayoutId, NativeMultiAdsView.this, false);
                inflateAd(nativeAd, adView);
                addView(adView);
                // Needed because an earlier AdMob failure left this whole view GONE.
                setVisibility(VISIBLE);
                if (mCallback != null){
                    mCallback.onReady();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    private void loadNativeAdView() {
        nativeExpressAdView = new NativeExpressAdView(getContext());
        nativeExpressAdView.setAdSize(new AdSize(mNativeAdmobWidth, mNativeAdmobHeight));
        nativeExpressAdView.setAdUnitId(mNativeAdmobId);
        AdRequest.Builder request = new AdRequest.Builder();
        // A fixed test device ID is added on every request, alongside any from the XML attribute.
        request.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (!TextUtils.isEmpty(mAdmobTestDevices)) {
            for (String device : mAdmobTestDevices.split(",")) {
                request.addTestDevice(device);
            }
        }

        // AdMob is the last fallback: on failure the view is destroyed and nulled, the layout
        // hidden and onError reported.
        nativeExpressAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                nativeExpressAdView.setAdListener(null);
                nativeExpressAdView.destroy();
                nativeExpressAdView = null;
                setVisibility(GONE);
                if (mCallback != null){
                    mCallback.onError();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The view joins the layout only after its first successful load, so an empty ad
                // never occupies room; a refresh finds it already attached.
                if (nativeExpressAdView.getParent() == null) {
                    addView(nativeExpressAdView);
                }
                setVisibility(VISIBLE);
                if (mCallback != null){
                    mCallback.onReady();
                }
            }
        });
        nativeExpressAdView.loadAd(request.build());
    }

    /**
     * Fills the inflated layout with the ad's text and media and registers the container for
     * clicks; the text, media and AdChoices lookups are used before any null check, so the layout
     * must define all six IDs.
     */
    private static void inflateAd(NativeAd nativeAd, View adView) {
        // Add the Ad view into the ad container.
        FrameLayout nativeAdContainer = (FrameLayout) adView.findViewById(R.id.fl_native_ad_container);

        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.ad_backdrop);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.tv_ad_desc);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.btn_ad_action);
        ViewGroup adChoicesContainer = (ViewGroup) adView.findViewById(R.id.fl_ad_choices_container);

        // Setting the Text
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Setting the media view without autoplay.
        nativeAdMedia.setNativeAd(nativeAd);
        // Autoplay is switched off both in general and on mobile connections.
        nativeAdMedia.setAutoplay(false);
        nativeAdMedia.setAutoplayOnMobile(false);

        // Adding the AdChoices icon.
        AdChoicesView adChoicesView = new AdChoicesView(nativeAdContainer.getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Register the CTA button, title, body and media to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        if (nativeAdCallToAction != null) {
            clickableViews.add(nativeAdCallToAction);
        }
        if (nativeAdTitle != null) {
            clickableViews.add(nativeAdTitle);
        }
        if (nativeAdBody != null) {
            clickableViews.add(nativeAdBody);
        }
        if (nativeAdMedia != null) {
            clickableViews.add(nativeAdMedia);
        }
        nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
    }

    /**
     * onReady follows a shown ad from either network; onError follows only the failure of the
     * AdMob fallback.
     */
    public interface Callback {
        void onReady();
        void onError();
    }
}
