/*
 * Shows one Facebook native ad full screen for the placement ID in EXTRA_PLACEMENT_ID, taken from
 * the wrapper that FacebookNativeAdvertisementManager holds for it. onCreate binds the layout's
 * views, takes an ad only on a fresh start, fills the views through inflateAd and closes the
 * screen on an ad click or the close button. The ad sits in a static field, so a recreated
 * activity shows the same ad again instead of taking another one. onDestroy detaches the ad from
 * the old activity's views and listener.
 */
package com.obbemex.videolocker.ads.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.obbemex.videolocker.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeInterstitialActivity extends AppCompatActivity {

    /**
     * Intent extra key for the placement ID; a missing or empty value finishes the activity.
     */
    public static final String EXTRA_PLACEMENT_ID = "facebook.extra.placement_id";
    private RelativeLayout fbAdView;
    private FacebookNativeAds mNativeAdsManager;
    /**
     * Subtitle and social context are null-checked below, so a layout may leave them out.
     */
    private TextView nativeAdTitle, nativeAdSubTitle, nativeAdSocialContext, nativeAdBody;
    private Button nativeAdCallToAction;
    private RatingBar nativeAdStarRating;
    private ImageView btnClose, nativeAdIcon;
    private MediaView nativeAdMedia;
    private String mPlacementId;
    /**
     * Static so that it survives activity recreation; it is replaced only when savedInstanceState
     * is null.
     */
    private static NativeAd nativeAd;
    private AdChoicesView adChoicesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.facebook_full_native_layout);

        // Bind the views that show the ad metadata.
        fbAdView = (RelativeLayout) findViewById(R.id.adUnit);
        nativeAdIcon = (ImageView) findViewById(R.id.nativeAdIcon);
        nativeAdTitle = (TextView) findViewById(R.id.nativeAdTitle);
        nativeAdSubTitle = (TextView) findViewById(R.id.nativeAdSubTitle);
        nativeAdBody = (TextView) findViewById(R.id.nativeAdBody);
        nativeAdCallToAction = (Button) findViewById(R.id.nativeAdCallToAction);
        nativeAdStarRating = (RatingBar) findViewById(R.id.nativeAdStarRating);
        nativeAdMedia = (MediaView) findViewById(R.id.nativeAdMedia);
        nativeAdSocialContext = (TextView) findViewById(R.id.nativeAdSocialContext);
        btnClose = (ImageView) findViewById(R.id.btn_close);

        // Only a fresh start takes a new ad from the wrapper, so rotations do not drain its pool.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            if (intent == null) {
                finish();
            }
            mPlacementId = intent.getStringExtra(EXTRA_PLACEMENT_ID);

            if (TextUtils.isEmpty(mPlacementId)) {
                finish();
            }

            mNativeAdsManager = FacebookNativeAdvertisementManager.getInstance(this).get(mPlacementId);
            if (mNativeAdsManager == null) {
                finish();
            }
            // Null when the wrapper has no loaded ad, which finishes the activity below.
            nativeAd = mNativeAdsManager.nextNativeAds();
        }

        if (nativeAd == null) {
            finish();
        } else {
            // Unregistered first because the same ad may still be bound to the views of a previous
            // activity instance.
            nativeAd.unregisterView();
            inflateAd(nativeAd);
            // Only clicks are handled: a click on a registered view closes this screen.
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    finish();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Landscape shows just one text line under the title, the first non-empty of body, subtitle
     * and social context; portrait fills each field that has text and leaves empty ones as the
     * layout has them.
     */
    private void inflateAd(NativeAd nativeAd) {
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        boolean isLandscape = getResources().getBoolean(R.bool.isLandscape);
        if (isLandscape) {
            String body = "";
            if (!TextUtils.isEmpty(nativeAd.getAdBody())) {
                body = nativeAd.getAdBody();
            } else if (!TextUtils.isEmpty(nativeAd.getAdSubtitle())) {
                body = nativeAd.getAdSubtitle();
            } else if (!TextUtils.isEmpty(nativeAd.getAdSocialContext())) {
                body = nativeAd.getAdSocialContext();
            }
            nativeAdBody.setText(body);
        } else {
            if (!TextUtils.isEmpty(nativeAd.getAdBody())) {
                nativeAdBody.setText(nativeAd.getAdBody());
            }
            if (!TextUtils.isEmpty(nativeAd.getAdSubtitle()) && nativeAdSubTitle != null) {
                nativeAdSubTitle.setText(nativeAd.getAdSubtitle());
            }
            if (!TextUtils.isEmpty(nativeAd.getAdSocialContext()) && nativeAdSocialContext != null) {
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            }
        }

        // Added once per activity; its rules put the icon at the top left in landscape and at the
        // bottom left in portrait.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            if (isLandscape) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            adChoicesView.setLayoutParams(layoutParams);
            fbAdView.addView(adChoicesView);
        }

        // In portrait the media view spans the screen width and keeps the cover image's aspect
        // ratio, capped at a third of the screen height. Example: a 1200x628 image on a 1080x1920
        // screen gives ratio 0.9 and height 565, under the 640 cap, so the view is 1080x565.
        if (!isLandscape) {
            // Calculates the width and height of image.
            NativeAd.Image coverImage = nativeAd.getAdCoverImage();
            int imageWidth = coverImage.getWidth();
            int imageHeight = coverImage.getHeight();

            // Get screen width and height in pixels
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int screenHeigh = metrics.heightPixels;

            // Resize HeightImage
            double ratio = (double) width / imageWidth;
            imageHeight = (int) (ratio * imageHeight);

            // LinearLayout params, so the media view's parent in the layout must be a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width, Math.min(imageHeight, screenHeigh / 3));
            nativeAdMedia.setLayoutParams(layoutParams1);
        }

        // Unlike the in-list banner view, this screen lets the media play automatically.
        nativeAd.setMediaViewAutoplay(true);
        nativeAdMedia.setNativeAd(nativeAd);

        // Download and display the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Show the star rating if the ad has one.
        if (nativeAdStarRating != null) {
            NativeAd.Rating rating = nativeAd.getAdStarRating();
            if (rating != null) {
                nativeAdStarRating.setVisibility(View.VISIBLE);
                // The star count comes from the rating's scale and the fill from its value, e.g.
                // 4.5 of 5 shows five stars with four and a half filled.
                nativeAdStarRating.setNumStars((int) rating.getScale());
                nativeAdStarRating.setRating((float) rating.getValue());
            } else {
                nativeAdStarRating.setVisibility(View.GONE);
            }
        }

        // Register the ad views to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdMedia);

        if (nativeAdStarRating != null) {
            clickableViews.add(nativeAdStarRating);
        }
        if (nativeAdTitle != null) {
            clickableViews.add(nativeAdTitle);
        }
        if (nativeAdSubTitle != null) {
            clickableViews.add(nativeAdSubTitle);
        }
        if (nativeAdBody != null) {
            clickableViews.add(nativeAdBody);
        }
        if (nativeAdCallToAction != null) {
            clickableViews.add(nativeAdCallToAction);
        }
        if (nativeAdSocialContext != null) {
            clickableViews.add(nativeAdSocialContext);
        }
        if (nativeAdIcon != null) {
            clickableViews.add(nativeAdIcon);
        }

        nativeAd.registerViewForInteraction(fbAdView, clickableViews);
    }

    @Override
    protected void onDestroy() {
        // Detaches the static ad from this activity's views and listener, since the ad outlives
        // the activity. A recreated activity sets its own listener again in onCreate.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.setAdListener(null);
        }
        super.onDestroy();
    }
}
