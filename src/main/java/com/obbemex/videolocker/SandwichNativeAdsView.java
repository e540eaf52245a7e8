/*
 * A vertical LinearLayout that fills itself with one advertisement, trying providers in a fixed
 * chain. load() requests a Facebook native ad. If that errors, the view is cleared and an AdMob
 * native express ad of the configured width and height is requested. If that fails too, the view
 * is cleared again and an AdMob banner of the configured type is tried, and the whole view is
 * hidden only when that last request fails. Placement IDs, test devices, layout, sizes and
 * background color come from XML attributes read once in initialize(); hosts forward pause(),
 * resume() and destroy() to the ad objects held here.
 */
package com.obbemex.videolocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

public class SandwichNativeAdsView extends LinearLayout{
	
	/**
	 * Read from attribute index 3 and applied to the whole layout; transparent when the attribute
	 * is absent.
	 */
	private int backgroundColor;
	
	 /* ++++++ Facebook attribute ++++*/
    private String mFacebookPlacementID;
    /**
     * Comma-separated Facebook test device IDs, each passed unchanged to AdSettings.addTestDevice,
     * without trimming, before the native ad loads.
     */
    private String mFBTestDevices;
    /**
     * Layout inflated for a loaded Facebook ad, defaulting to fb_native_ad_unit; it must contain
     * the views inflateAd looks up and, for a RelativeLayout root, an ad_choices_container.
     */
    @LayoutRes 
    private int mFacebookLayoutId;

    /* ++++++ google native banner attribute ++++*/
    private String mNativeAdmobId;
    /**
     * Width given to AdSize for the native express ad; the default AdSize.FULL_WIDTH makes it span
     * the available width.
     */
    private int mNativeAdmobWidth;
	/**
	 * Native express height, defaulting to NATIVE_BANNER_DEFAULT_HEIGHT.
	 */
	private int mNativeAdmobHeight;
    
    /* ++++++ google attributes ++++*/
    private String mAdmobId;
    /**
     * One of the BANNER to WIDE_SKYCRAPPER constants below, turned into an AdSize by
     * getAdmobAdSize; defaults to BANNER.
     */
    private int mAdmobBannerType;
    /**
     * Comma-separated AdMob test device IDs, shared by the native express request and the banner
     * request.
     */
    private String mAdmobTestDevices;
    
    private ViewGroup adView;
	private NativeAd nativeAd;
	private NativeExpressAdView nativeExpressAdView;
	private AdView admobAdView;
	/**
	 * Created on the first successful Facebook load only; later loads skip adding it because this
	 * field stays non-null.
	 */
	private AdChoicesView adChoicesView;
    
    /**
     * Values of the banner type attribute; getAdmobAdSize maps each one to the AdMob size of
     * similar name.
     */
    public static final int BANNER = 0;
    public static final int LARGE_BANNER = 1;
    public static final int FULL_BANNER = 2;
    public static final int LEADER_BOARD = 3;
    public static final int MEDIUM_RECTANGLE = 4;
    public static final int SMART_BANNER = 5;
    public static final int WIDE_SKYCRAPPER = 6;
    
    /**
     * Default native express height, used when the height attribute is missing.
     */
    private static final int NATIVE_BANNER_DEFAULT_HEIGHT = 80;
    

	public SandwichNativeAdsView(Context context) {
		super(context);
		// With no attributes, only the vertical orientation is applied and every ID field stays
		// null.
		initialize(context, null);
	}
	
	public SandwichNativeAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SandwichNativeAdsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SandwichNativeAdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context, attrs);
	}
	
	/**
	 * Forwards the host's lifecycle only to the AdMob views that exist; the Facebook native ad has
	 * no pause or resume call here.
	 */
	public void resume() {
		if (admobAdView != null){
			admobAdView.resume();
		}
		if (nativeExpressAdView != null){
			nativeExpressAdView.resume();
		}
	}
	
	public void pause() {
		if (admobAdView != null){
			admobAdView.pause();
		}
		if (nativeExpressAdView != null){
			nativeExpressAdView.pause();
		}
	}
	
	/**
	 * Releases the ad objects created so far; the Facebook listener is detached first so no
	 * callback reaches an ad that is being destroyed.
	 */
	public void destroy() {
		if (nativeAd != null){
			nativeAd.setAdListener(null);
			nativeAd.destroy();
			nativeAd = null;
		}
		if (nativeExpressAdView != null){
			nativeExpressAdView.destroy();
		}
		if (admobAdView != null){
			admobAdView.destroy();
		}
	}
	
	private void initialize(Context context, AttributeSet attrs){
		setOrientation(LinearLayout.VERTICAL);
		if (attrs == null) return;
		
		// The numeric indices below are positions within R.styleable.SandwichNativeAdsView and
		// must match that array's order; changing the declared attributes can shift them.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SandwichNativeAdsView);
		/* ++++++ facebook attribute ++++*/
		mFacebookPlacementID = typedArray.getString(4);
		mFBTestDevices = typedArray.getString(6);
		mFacebookLayoutId = typedArray.getResourceId(5, R.layout.fb_native_ad_unit);
		
		/* google attribute ++++*/
		mAdmobId = typedArray.getString(1);
		mAdmobBannerType = typedArray.getInt(0, BANNER);
		mAdmobTestDevices = typedArray.getString(2);
		
		/* google native banner attribute */
		mNativeAdmobId = typedArray.getString(8);
		mNativeAdmobWidth = typedArray.getInt(9, AdSize.FULL_WIDTH);
		mNativeAdmobHeight = typedArray.getInt(7, NATIVE_BANNER_DEFAULT_HEIGHT);
		
		backgroundColor = typedArray.getColor(3, Color.TRANSPARENT);
		// The color has already been copied out, so the array can be recycled before it is
		// applied.
		typedArray.recycle();
		setBackgroundColor(backgroundColor);
	}
	
	/**
	 * Starts the fallback chain at its first step, the Facebook native ad.
	 */
	public void load() {
		loadFacebookNativeAds();
	}
	
	// Facebook native ad first; on error falls back to the AdMob native express ad, then to an AdMob banner.
	private void loadFacebookNativeAds(){
		// Entries are split on commas without trimming, so "a, b" registers " b" with a leading
		// space.
		if (!TextUtils.isEmpty(mFBTestDevices)){
			String[] testDevices = mFBTestDevices.split(",");
			for (int i = 0; i < testDevices.length; i++) {
				AdSettings.addTestDevice(testDevices[i]);
			}
		}
		nativeAd = new NativeAd(getContext(), mFacebookPlacementID);
		
		nativeAd.setAdListener(new com.facebook.ads.AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// Clears any partial children so the next provider's view is the only child.
				removeAllViews();
				nativeAd.setAdListener(null);
				nativeAd.destroy();
				nativeAd = null;
				
				// Second step of the chain: the AdMob native express ad.
				loadNativeAdView();
			}
			
			@Override
			public void onAdLoaded(Ad ad) {
				// Ignores callbacks for an ad that was already destroyed or replaced by a newer
				// load.
				if (nativeAd == null || nativeAd != ad) {
					return;
				}
				// Drops any earlier view binding before inflateAd registers the new layout for
				// interaction.
				nativeAd.unregisterView();
				
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// Inflated with attachToRoot false, so this layout's params are used but the view
				// is added explicitly after it is filled.
				adView = (ViewGroup) inflater.inflate(mFacebookLayoutId, SandwichNativeAdsView.this, false);
				inflateAd(nativeAd, adView);
				
				if (adChoicesView == null){
					LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
					adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
					// A RelativeLayout root gets the AdChoices icon inside its
					// ad_choices_container; any other root gets it appended as its last child.
					if (adView instanceof RelativeLayout){
						adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
						adChoicesContainer.addView(adChoicesView);
					} else {
						adView.addView(adChoicesView);
					}
				}
				
				// The ad is attached and shown only after inflateAd and the AdChoices step have
				// filled the layout.
				addView(adView);
				setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		nativeAd.loadAd();
	}
	
	private void loadNativeAdView(){
		nativeExpressAdView = new NativeExpressAdView(getContext());
		// With default attributes this is AdSize(FULL_WIDTH, 80): full available width, 80 dp
		// tall.
		AdSize AD_SIZE = new AdSize(mNativeAdmobWidth, mNativeAdmobHeight);
		nativeExpressAdView.setAdSize(AD_SIZE);
		nativeExpressAdView.setAdUnitId(mNativeAdmobId);
        
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // A fixed test device is added to every request, in addition to any configured ones.
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (!TextUtils.isEmpty(mAdmobTestDevices)){
        	String[] testDevices = mAdmobTestDevices.split(",");
        	for (int i = 0; i < testDevices.length; i++) {
        		adRequestBuilder.addTestDevice(testDevices[i]);
			}
        }
        // Added to the layout before the request is made; a failure removes it again with
        // removeAllViews.
        addView(nativeExpressAdView);
        
        nativeExpressAdView.setAdListener(new com.google.android.gms.ads.AdListener(){
        		@Override
        		public void onAdFailedToLoad(int errorCode) {
        			super.onAdFailedToLoad(errorCode);
        			// On failure the native express view is cleared and destroyed, and the chain
        			// moves on to the banner.
        			removeAllViews();
        			nativeExpressAdView.setAdListener(null);
        			nativeExpressAdView.destroy();
        			nativeExpressAdView = null;
        			
        			loadAdmobView();
        		}
        		
            @Override
            public void onAdLoaded() {
              super.onAdLoaded();
              setVisibility(View.VISIBLE);
            }
        });
        nativeExpressAdView.loadAd(adRequestBuilder.build());
	}
	
	/**
	 * Last step of the chain: there is no further fallback, so a failure hides the whole view.
	 */
	private void loadAdmobView(){
		admobAdView = new AdView(getContext());
		// Throws IllegalArgumentException if the banner type attribute is outside the known
		// constants.
		AdSize AD_SIZE = getAdmobAdSize(mAdmobBannerType);
		admobAdView.setAdSize(AD_SIZE);
		admobAdView.setAdUnitId(mAdmobId);
        
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (!TextUtils.isEmpty(mAdmobTestDevices)){
        	String[] testDevices = mAdmobTestDevices.split(",");
        	for (int i = 0; i < testDevices.length; i++) {
        		adRequestBuilder.addTestDevice(testDevices[i]);
			}
        }
        addView(admobAdView);
        
        admobAdView.setAdListener(new com.google.android.gms.ads.AdListener(){
        		@Override
        		public void onAdFailedToLoad(int errorCode) {
        			super.onAdFailedToLoad(errorCode);
        			setVisibility(View.GONE);
        		}
        		
            @Override
            public void onAdLoaded() {
              super.onAdLoaded();
              setVisibility(View.VISIBLE);
            }
        });
        admobAdView.loadAd(adRequestBuilder.build());
	}
	
	/**
	 * Maps the banner type to an AdMob size; for example 4 gives MEDIUM_RECTANGLE and 6 gives
	 * WIDE_SKYSCRAPER, while any value outside 0 to 6 throws.
	 */
	private AdSize getAdmobAdSize(int type){
		switch (type) {
		case BANNER:
			return AdSize.BANNER;
		case LARGE_BANNER:
			return AdSize.LARGE_BANNER;
		case FULL_BANNER:
			return AdSize.FULL_BANNER;
		case LEADER_BOARD:
			return AdSize.LEADERBOARD;
		case MEDIUM_RECTANGLE:
			return AdSize.MEDIUM_RECTANGLE;
		case SMART_BANNER:
			return AdSize.SMART_BANNER;
		case WIDE_SKYCRAPPER:
			return AdSize.WIDE_SKYSCRAPER;
		default:
			throw new IllegalArgumentException("No Such Size: " + type);
		}
	}
	
	/**
	 * Fills the inflated layout from the native ad's assets; icon, title, body, call-to-action and
	 * rating views must exist, while the media view is optional.
	 */
	private static void inflateAd(NativeAd nativeAd, View adView){
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        RatingBar nativeAdStarRating = (RatingBar) adView.findViewById(R.id.nativeAdStarRating);
        
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        
        nativeAdTitle.setText(nativeAd.getAdTitle());
        
        // The body text falls back from body to subtitle to social context, and stays an empty
        // string if all three are empty.
        String adBody = "";
        if (!TextUtils.isEmpty(nativeAd.getAdBody())){
        	adBody = nativeAd.getAdBody();
        } else if (!TextUtils.isEmpty(nativeAd.getAdSubtitle())){
        	adBody = nativeAd.getAdSubtitle();
        } else if (!TextUtils.isEmpty(nativeAd.getAdSocialContext())){
        	adBody = nativeAd.getAdSocialContext();
        }
        nativeAdBody.setText(adBody);
        if (nativeAdMedia != null){
        	nativeAdMedia.setNativeAd(nativeAd);
        }
        
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
        
        NativeAd.Rating adRating = nativeAd.getAdStarRating();
        if (adRating != null){
        	nativeAdStarRating.setVisibility(View.VISIBLE);
        	// For example, a rating of 4.5 on a scale of 5 gives a bar of 5 stars with 4.5 filled.
        	nativeAdStarRating.setNumStars((int) adRating.getScale());
        	nativeAdStarRating.setRating((float) adRating.getValue());
        } else {
        	nativeAdStarRating.setVisibility(View.GONE);
        }
        
        // The media view is not in this list, so only these five views respond to clicks.
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdStarRating);
        nativeAd.registerViewForInteraction(adView, clickableViews);
	}
}
