/*
 * Shows the user's current plan and offers monthly, yearly and lifetime purchases through a
 * BillingManager whose callbacks come back to this activity. onCreate binds the views, wires the
 * click handlers, creates the billing, promotion and location helpers, and draws the banner and
 * cross-product state before any billing data arrives. When billing reports purchases,
 * onPurchasesUpdated stores them, classifies them into mCurrentSubscription and shared
 * preferences, and redraws the status from LicenseMgr. It then queries in-app and subscription SKU
 * details one after the other and fills the renewal and price views from the combined Inventory.
 * Which SKU and which price styling are used depends on the location tier from LocationResolver
 * and on whether a seasonal or welcome promotion is active, and every purchase action first checks
 * that billing setup finished.
 */
package com.obbemex.library.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obbemex.Inventory;
import com.obbemex.libraries.CountDownBannerView;
import com.obbemex.libraries.promo.PromoView;
import com.obbemex.libraries.promo.SeasonalPromoManager;
import com.obbemex.libraries.promo.model.SeasonalPromo;
import com.obbemex.library.LicenseMgr;
import com.obbemex.library.LocationResolver;
import com.obbemex.library.PromoPeriodManagerFactory;
import com.obbemex.library.billing.BillingManager;
import com.obbemex.library.inapp.IAPManager;
import com.obbemex.library.inapp.Pricing;
import com.obbemex.library.inapp.R;
import com.obbemex.library.inapp.SubscriptionStatus;
import com.obbemex.library.inapp.WelcomePromoManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract screen: subclasses only have to supply getLogo, and the instance is itself the
 * BillingUpdatesListener handed to BillingManager in onCreate.
 */
public abstract class SubscriptionStatusActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener{

    private static final String FORMAT = "%02d";
    private static final String TAG = "SubscriptionActivity";

    LinearLayout renewalTypeContainer;
    LinearLayout lastRenewalContainer;
    AppCompatTextView subscriptionTypeTitle;
    AppCompatTextView subcriptionTypeSubtitle;
    AppCompatTextView renewalTypeTitle;
    AppCompatTextView renewalTypeSubtitle;
    AppCompatTextView lastRenewalTitle;
    AppCompatTextView lastRenewalSubtitle;
    LinearLayout subscriptionMonthlyContainer;
    LinearLayout subscriptionYearlyContainer;
    AppCompatTextView monthlySubscriptionTitleView;
    AppCompatTextView monthlySubscriptionSubTitleView;
    AppCompatTextView yearlySubscriptionTitleView;
    AppCompatTextView yearlySubscriptionSubtitleView;
    AppCompatTextView lifetimeSubscriptionSubtitleView;
    AppCompatTextView lifetimeSubscriptionTitleView;
    private CountDownBannerView mCountDownBannerView;
    private View promoContainer;
    AppCompatButton cancelSubscription;
    LinearLayout subscriptionContainer;
    LinearLayout subscriptionLifetimeContainer;
    ImageView userIcon;
    CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout appBarLayout;
    TextView mUserStatus;
    View appBackground;
    View defaultAppBackground;
    /**
     * Built in onCreate with the pattern dd MMM yyyy in the default locale; the annotation
     * silences the lint warning about not naming a locale. Every renewal date on the screen is
     * formatted with it.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormatter;
    /**
     * Written by checkPurchases and by setSubscriptionStatus(int), and read by
     * updateSubscriptionView and the detailed setSubscriptionStatus overload. onPurchasesUpdated
     * sets it through onStatusChanged before the SKU query starts, so the query callback always
     * sees a value.
     */
    private SubscriptionStatus mCurrentSubscription;
    private PromoView promoView;
    /**
     * Assigned only by setPromotionBanner while a seasonal promotion runs and not cleared anywhere
     * here. Once it is non-null, isWelcomePromoEnabled returns true, which moves getPricingTier to
     * the discounted tier and turns off welcome logic in the pricing methods.
     */
    private SeasonalPromo promoPeriodInfo;
    /**
     * One listener shared by the three purchase views, dispatching on view id. Monthly and yearly
     * go straight to purchase() as subscriptions, while lifetime first asks for confirmation and
     * buys through purchaseIAP only when the positive button is pressed.
     */
    View.OnClickListener onSubscriptionClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.subscription_monthly_view) {
                String sku = getMonthlySku();
                if(sku != null) {
                    purchase(sku);
                }
            }
            else if(view.getId() == R.id.subscription_yearly_view) {
                String sku = getYearlySku();
                if(sku != null) {
                    purchase(sku);
                }
            }
            else if(view.getId() == R.id.subscription_lifetime_view) {
                String detail;
                // Red is set only by the promotional branch of updateLifetimePricing, where the
                // subtitle holds the discounted price and the title the struck-through full price,
                // so the dialog quotes whichever price is actually payable.
                if (lifetimeSubscriptionSubtitleView.getCurrentTextColor() == Color.RED) {
                    detail = lifetimeSubscriptionSubtitleView.getText().toString();
                } else {
                    detail = lifetimeSubscriptionTitleView.getText().toString();
                }
                // Cancellable dialog with only a positive button; the SKU is resolved inside the
                // click handler, so it reflects the pricing tier at the moment of confirmation.
                alert(getString(R.string.life_purchase_title),
                        getString(R.string.life_purchase_msg, detail),
                        getString(R.string.life_purchase_button),
                        null,
                        true,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String sku = getLifeTimeSku();
                        if(sku != null) {
                            purchaseIAP(sku);
                        }
                    }
                }, null);
            }
        }
    };
    private View purchaseMonthlyView;
    private View purchaseYearlyView;
    private View purchaseLifeTimeView;
    /**
     * Set only by the billing setup callback; purchase and purchaseIAP show an error dialog
     * instead of starting a flow until it is true.
     */
    private boolean mBillingSetupFinished;
    /**
     * Latest list from onPurchasesUpdated. It stays null until the first callback, and purchase
     * and purchaseIAP wrap it in an Inventory to detect an active plan.
     */
    private List<Purchase> mPurchases;
    private WelcomePromoManager mPromoManager;
    private SeasonalPromoManager mPromoPeriodManager;
    private LocationResolver mResolver;
    private IAPManager iapManager;
    public BillingManager billingManager;
    /**
     * Colour given to price subtitles when no promotion applies, restoring them after the red
     * promotional styling.
     */
    int secondaryTextColor;
    /**
     * Keys are the discounted SKUs. The pricing code only calls containsKey to decide whether the
     * chosen SKU is a discounted one, so monthlysub, yearlysub and lifetimepurchase, which are not
     * keys, never get struck-through promotional styling. For example, yearlysub50 is a key and
     * can show a promotion, while yearlysub cannot.
     */
    private static Map<String, String> skuMaps = new HashMap<>(); // <newSku, OldSku>

    static {
        skuMaps.put("yearlysub25", "yearlysub50");
        skuMaps.put("yearlysub50", "yearlysub");
        skuMaps.put("lifetimepurchase25", "lifetimepurchase50");
        skuMaps.put("lifetimepurchase50", "lifetimepurchase");
    }

    @Override
    public void onBillingClientSetupFinished() {
        mBillingSetupFinished = true;
    }

    @Override
    public void onPurchasesUpdated(final List<Purchase> purchases) {
        mPurchases = purchases;
        checkPurchases(purchases);
        onStatusChanged();
        querySubscription(purchases, new InventoryCallback() {
            @Override
            public void onQuerySubscriptionFinished(Inventory inventory) {
                updateSubscriptionView(inventory);
                updatePricing(inventory);
            }
        });
    }

    @Override
    public void onConsumeFinished(final String token, @BillingClient.BillingResponse final int result) {
    }

    /**
     * An empty list records NONE and product_purchased false. Otherwise each recognised SKU
     * overwrites mCurrentSubscription and commits true, so the last match wins: for [monthlysub,
     * lifetimepurchase50] the result is LIFETIME. An unrecognised SKU returns at once, leaving the
     * purchases after it unchecked. commit() writes synchronously, so the values are stored before
     * onStatusChanged runs.
     */
    private void checkPurchases(List<Purchase> mPurchases) {
        if(mPurchases.isEmpty()) {
            mCurrentSubscription = SubscriptionStatus.NONE;
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("subscription_status_type", mCurrentSubscription.getStatus())
                    .putBoolean("product_purchased", false)
                    .commit();
        }
        for (Purchase purchase : mPurchases) {
            String sku = purchase.getSku();
            if (sku.equals("monthlysub")) {
                mCurrentSubscription = SubscriptionStatus.MONTHLY;
            } else if (sku.equals("yearlysub") || sku.equals("yearlysub25") ||
                    sku.equals("yearlysub50")) {
                mCurrentSubscription = SubscriptionStatus.YEARLY;
            } else if (sku.equals("lifetimepurchase") || sku.equals("lifetimepurchase50") ||
                    sku.equals("lifetimepurchase25")) {
                mCurrentSubscription = SubscriptionStatus.LIFETIME;
            } else {
                return;
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("subscription_status_type", mCurrentSubscription.getStatus())
                    .putBoolean("product_purchased", true)
                    .commit();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_status);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        renewalTypeContainer = (LinearLayout) findViewById(R.id.renewal_type_container);
        lastRenewalContainer = (LinearLayout) findViewById(R.id.last_renewal_container);


        subscriptionTypeTitle = (AppCompatTextView) findViewById(R.id.subscription_type_title);
        subcriptionTypeSubtitle = (AppCompatTextView) findViewById(R.id.subcription_type_subtitle);
        renewalTypeTitle = (AppCompatTextView) findViewById(R.id.renewal_type_title);
        renewalTypeSubtitle = (AppCompatTextView) findViewById(R.id.renewal_type_subtitle);
        lastRenewalTitle = (AppCompatTextView) findViewById(R.id.last_renewal_title);
        lastRenewalSubtitle = (AppCompatTextView) findViewById(R.id.last_renewal_subtitle);

        // Monthly
        subscriptionMonthlyContainer = (LinearLayout) findViewById(R.id.subscription_monthly_container);
        monthlySubscriptionTitleView = (AppCompatTextView) findViewById(R.id.monthly_subscription_title_view);
        monthlySubscriptionSubTitleView = (AppCompatTextView) findViewById(R.id.monthly_subscription_subtitle_view);

        // Yearly
        subscriptionYearlyContainer = (LinearLayout) findViewById(R.id.subscription_yearly_container);
        yearlySubscriptionTitleView = (AppCompatTextView) findViewById(R.id.yearly_subscription_title_view);
        yearlySubscriptionSubtitleView = (AppCompatTextView) findViewById(R.id.yearly_subscription_subtitle_view);

        // Life time
        subscriptionLifetimeContainer = (LinearLayout) findViewById(R.id.subscription_lifetime_container);
        lifetimeSubscriptionTitleView = (AppCompatTextView) findViewById(R.id.lifetime_subscription_title_view);
        lifetimeSubscriptionSubtitleView = (AppCompatTextView) findViewById(R.id.lifetime_subscription_subtitle_view);


        mCountDownBannerView = (CountDownBannerView) findViewById(R.id.promo_banner);
        promoContainer = findViewById(R.id.promo_container);
        cancelSubscription = (AppCompatButton) findViewById(R.id.cancel_subscription);
        subscriptionContainer = (LinearLayout) findViewById(R.id.subscription_container);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mUserStatus = (TextView) findViewById(R.id.user_status);
        appBackground = findViewById(R.id.normal_container);
        defaultAppBackground = findViewById(R.id.default_container);
        // The promo view is looked up inside the promo container, not at the top level of the
        // layout.
        promoView = (PromoView) promoContainer.findViewById(R.id.promo_view);

        purchaseMonthlyView = findViewById(R.id.subscription_monthly_view);
        purchaseYearlyView = findViewById(R.id.subscription_yearly_view);
        purchaseLifeTimeView = findViewById(R.id.subscription_lifetime_view);

        // All three rows share one listener, which tells them apart by view id.
        purchaseMonthlyView.setOnClickListener(onSubscriptionClick);
        purchaseYearlyView.setOnClickListener(onSubscriptionClick);
        purchaseLifeTimeView.setOnClickListener(onSubscriptionClick);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
        // Hides the large title while the toolbar is expanded and shows it in white once
        // collapsed.
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.rgb(255, 255, 255));
        dateFormatter = new SimpleDateFormat("dd MMM yyyy");


        // Used only by purchase and purchaseIAP, to find out whether an active plan already
        // exists.
        iapManager = new IAPManager(this);
        billingManager = new BillingManager(this, this);

        // Offers to cancel by sending the user to the app's store page. A positive text of 0 means
        // no positive button, and the confirm text is passed as the negative text together with
        // the listener.
        cancelSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert(
                        R.string.cancel_subscription_title,
                        R.string.cancel_subscription_message,
                        0,
                        R.string.confirm_cancel_subscription,
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The ex-subscriber flag is set before leaving the app, whether or
                                // not the user really cancels in the store.
                                LicenseMgr.setExSubscriber(SubscriptionStatusActivity.this, true);
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                // Tries the market URI first; if no app can handle it,
                                // ActivityNotFoundException falls through to the web listing for
                                // the same package.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        });

            }
        });


        mPromoManager = new WelcomePromoManager(this);
        // Obtained from the factory rather than constructed, so this screen shares that manager's
        // promotion state.
        mPromoPeriodManager = PromoPeriodManagerFactory.getInstance();
        mResolver = new LocationResolver(this);

        // Draws the banner and cross-product state from local data alone; onStatusChanged redraws
        // both once purchases arrive.
        setPromotionBanner();
        crossSubscriptionCheck();
    }

    /**
     * When LicenseMgr reports the cross product as bought, shows the premium label and colour,
     * hides the purchase options and renewal rows, and shows an activation message naming the
     * photo_locker string. onStatusChanged calls it last, so its view changes win over
     * setUserStatus and setSubscriptionStatus.
     */
    private void crossSubscriptionCheck() {
        boolean isPurchased = LicenseMgr.isCrossProductPurchased(this);
        if(isPurchased) {
            String statusLabel = getString(R.string.premium);
            int color = R.color.status_premium;
            int background = R.drawable.side_navigation_bar;
            if(getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(statusLabel.toUpperCase());
            }
            if(mUserStatus != null) {
                mUserStatus.setText(statusLabel.toUpperCase());
                mUserStatus.setBackgroundColor(ContextCompat.getColor(this, color));
            }
            appBackground.setBackgroundResource(background);

            subscriptionContainer.setVisibility(View.GONE);
            renewalTypeContainer.setVisibility(View.GONE);
            lastRenewalContainer.setVisibility(View.GONE);
            subscriptionTypeTitle.setText(R.string.premium_user);
            subcriptionTypeSubtitle.setText(getString(R.string.premium_status_activation, getString(R.string.photo_locker)));
        }
    }

    /**
     * The status is read back from LicenseMgr rather than taken from mCurrentSubscription, and
     * setSubscriptionStatus(int) then overwrites that field with the LicenseMgr value.
     */
    private void onStatusChanged() {
        int status = LicenseMgr.getSubscriptionStatus(this);
        setSubscriptionStatus(status);
        setUserStatus();
        setPromotionBanner();
        crossSubscriptionCheck();
    }

    private void setPromotionBanner() {
        // A running seasonal promotion shows the promo view, otherwise the welcome promo shows the countdown
        if(LicenseMgr.isAppFullVersion(this)) {
            // The full version never shows a promotion and uses the normal background.
            promoContainer.setVisibility(View.GONE);
            appBackground.setVisibility(View.VISIBLE);
            defaultAppBackground.setVisibility(View.GONE);
        }
        else {
            if(mPromoPeriodManager.hasRunningPromotion()) {
                promoPeriodInfo = mPromoPeriodManager.getRunningPromotion();
                // hasRunningPromotion can be true while getRunningPromotion returns null; in that
                // case the default background is shown and promoPeriodInfo stays null.
                if(promoPeriodInfo != null) {
                    promoContainer.setVisibility(View.VISIBLE);
                    appBackground.setVisibility(View.GONE);
                    defaultAppBackground.setVisibility(View.GONE);
                    // The countdown is hidden so only the seasonal promo view shows inside the
                    // container.
                    mCountDownBannerView.setVisibility(View.GONE);
                    promoView.load(this, promoPeriodInfo);
                }
                else {
                    promoContainer.setVisibility(View.GONE);
                    appBackground.setVisibility(View.GONE);
                    defaultAppBackground.setVisibility(View.VISIBLE);
                }
            }
            else if(mPromoManager.isPromoEnabled()) {
                // Tier-one locations get the premium upgrade text, all others the lifetime upgrade
                // text.
                int description = R.string.lifetime_upgrade;
                if(mResolver.isTierOne()) {
                    description = R.string.premium_upgrade;
                }
                long deltaTime;
                long now = System.currentTimeMillis();
                // Remaining time is clamped at zero: an end date one hour ahead gives 3,600,000
                // ms, and an end date already past gives 0.
                if(now < mPromoManager.getPromoEndDate()) {
                    deltaTime = mPromoManager.getPromoEndDate() - now;
                }
                else {
                    deltaTime = 0;
                }
                mCountDownBannerView.startCountDown(deltaTime);
                mCountDownBannerView.setDescription(getString(description));
                // The seasonal view is hidden so the countdown takes the container.
                promoView.setVisibility(View.GONE);
                promoContainer.setVisibility(View.VISIBLE);
                appBackground.setVisibility(View.GONE);
                defaultAppBackground.setVisibility(View.GONE);
            }
            else {
                promoContainer.setVisibility(View.GONE);
                appBackground.setVisibility(View.GONE);
                defaultAppBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps the LicenseMgr status to a label, colour and drawable: NONE is basic, PREMIUM and
     * LIFETIME show the lifetime label, and any other known status shows premium. A status value
     * that getStatusByValue cannot map leaves the views unchanged.
     */
    private void setUserStatus() {
        int status = LicenseMgr.getSubscriptionStatus(this);
        SubscriptionStatus value = SubscriptionStatus.getStatusByValue(status);
        if(value != null) {
            int color;
            int background;
            String statusLabel;
            if(value.equals(SubscriptionStatus.NONE)) {
                statusLabel = getString(R.string.basic);
                color = R.color.status_basic;
                background = R.drawable.side_navigation_bar_free;

            }
            else if(value.equals(SubscriptionStatus.PREMIUM) || value.equals(SubscriptionStatus.LIFETIME)) {
                statusLabel = getString(R.string.life_time);
                color = R.color.status_lifetime;
                background = R.drawable.side_navigation_bar;

            }
            else {
                statusLabel = getString(R.string.premium);
                color = R.color.status_premium;
                background = R.drawable.side_navigation_bar;

            }
            if(getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(statusLabel.toUpperCase());
            }
            if(mUserStatus != null) {
                mUserStatus.setText(statusLabel.toUpperCase());
                mUserStatus.setBackgroundColor(ContextCompat.getColor(this, color));
            }
            appBackground.setBackgroundResource(background);
        }
    }


    /**
     * Chains two asynchronous queries, in-app SKUs first and subscription SKUs only after that
     * succeeds. The callback fires only when both return OK, so after a failure the status and
     * price views keep their previous contents. The SKU lists are rebuilt on every call.
     */
    private void querySubscription(final List<Purchase> mPurchases, final InventoryCallback callback) {
        List<String> inappSkus = new ArrayList<>();
        inappSkus.add("lifetimepurchase");
        inappSkus.add("lifetimepurchase25");
        inappSkus.add("lifetimepurchase50");

        final List<String> subsSkus = new ArrayList<>();
        subsSkus.add("monthlysub");
        subsSkus.add("yearlysub");
        subsSkus.add("yearlysub25");
        subsSkus.add("yearlysub50");

        billingManager.querySkuDetailsAsync("inapp", inappSkus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, final List<SkuDetails> skuDetailsList) {
                if(responseCode == BillingClient.BillingResponse.OK) {
                    billingManager.querySkuDetailsAsync("subs", subsSkus, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList2) {
                            if(responseCode == BillingClient.BillingResponse.OK) {
                                // The Inventory combines the purchases passed in with both detail
                                // lists, and the callers look up purchases and SKU details by name
                                // in it.
                                callback.onQuerySubscriptionFinished(new Inventory(mPurchases, skuDetailsList, skuDetailsList2));
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Receives the Inventory once both SKU detail queries have succeeded.
     */
    public interface InventoryCallback {
        void onQuerySubscriptionFinished(Inventory inventory);
    }


    /**
     * Unlike setUserStatus, an unknown status value throws here instead of being ignored.
     * mCurrentSubscription has to be set before the detailed overload runs because that overload
     * switches on the field. The PREMIUM and LIFETIME calls pass fixed timestamps that their
     * branch never reads, while MONTHLY and YEARLY only get their visibility toggled here, with
     * details coming from updateSubscriptionView after the query.
     */
    private void setSubscriptionStatus(final int status) {
        SubscriptionStatus value = SubscriptionStatus.getStatusByValue(status);
        if(value == null) {
            throw new IllegalArgumentException("Unable to find the current status");
        }
        mCurrentSubscription = value;
        toggle(value);
        if(value.equals(SubscriptionStatus.PREMIUM)) {
            setSubscriptionStatus(SubscriptionStatus.PREMIUM, 1461859200000l, 1493395200000l, null, false);
            cancelSubscription.setVisibility(View.GONE);
        }
        else if(value.equals(SubscriptionStatus.LIFETIME)) {
            setSubscriptionStatus(SubscriptionStatus.LIFETIME, 1461859200000l, 1493395200000l, null, false);
            cancelSubscription.setVisibility(View.GONE);
        }
    }


    /**
     * The renewal rows show only when the passed status code is not 4 and the current plan is
     * neither PREMIUM nor LIFETIME, and the purchase options hide for those two plans. The title
     * defaults to premium_user and the switch overrides it, switching on mCurrentSubscription
     * rather than the status argument.
     */
    private void setSubscriptionStatus(final SubscriptionStatus status, long lastRenewal, long nextRenewal, final String renewalPrice, boolean isAutoRenewal) {
        boolean subscribed = status.getStatus() != 4 && !(mCurrentSubscription == SubscriptionStatus.PREMIUM || mCurrentSubscription == SubscriptionStatus.LIFETIME);
        int visibility = subscribed ? View.VISIBLE : View.GONE;
        renewalTypeContainer.setVisibility(visibility);
        lastRenewalContainer.setVisibility(visibility);

        subscribed = (mCurrentSubscription == SubscriptionStatus.PREMIUM || mCurrentSubscription == SubscriptionStatus.LIFETIME) ? false : true;
        visibility = subscribed ? View.VISIBLE : View.GONE;
        subscriptionContainer.setVisibility(visibility);

        subscriptionTypeTitle.setText(R.string.premium_user);
        switch(mCurrentSubscription) {
            case MONTHLY:
                renewalTypeTitle.setText(getString(R.string.renewal_type) + " " + getString(R.string.monthly));
                // Without auto-renewal no upcoming date is shown, though the unlocked-until text
                // below still uses nextRenewal.
                if(isAutoRenewal) {
                    renewalTypeSubtitle.setText(getString(R.string.upcoming_renewal) + ": " + dateFormatter.format(new Date(nextRenewal)));
                }
                else {
                    renewalTypeSubtitle.setText(getString(R.string.upcoming_renewal) + ": " + getString(R.string.not_available));
                }
                subcriptionTypeSubtitle.setText(getString(R.string.all_features_unlocked_till, dateFormatter.format(new Date(nextRenewal))));
                lastRenewalTitle.setText(getString(R.string.last_renewal) + ": " + dateFormatter.format(new Date(lastRenewal)));
                // With a null price the last-renewal subtitle is left as it was, not cleared.
                if(renewalPrice != null) {
                    lastRenewalSubtitle.setText(renewalPrice + "/" + getString(R.string.month));
                }
                break;
            case YEARLY:
                renewalTypeTitle.setText(getString(R.string.renewal_type) + " " + getString(R.string.yearly));
                if(isAutoRenewal) {
                    renewalTypeSubtitle.setText(getString(R.string.upcoming_renewal) + ": " + dateFormatter.format(new Date(nextRenewal)));
                }
                else {
                    renewalTypeSubtitle.setText(getString(R.string.upcoming_renewal) + ": " + getString(R.string.not_available));
                }
                subcriptionTypeSubtitle.setText(getString(R.string.all_features_unlocked_till, dateFormatter.format(new Date(nextRenewal))));
                lastRenewalTitle.setText(getString(R.string.last_renewal) + ": " + dateFormatter.format(new Date(lastRenewal)));
                if(renewalPrice != null) {
                    lastRenewalSubtitle.setText(renewalPrice + "/" + getString(R.string.year));
                }
                break;
            case LIFETIME:
            case PREMIUM:
                subscriptionTypeTitle.setText(R.string.life_time_user);
                subcriptionTypeSubtitle.setText(getString(R.string.all_features_unlocked));
                break;
            case NONE:
                subscriptionTypeTitle.setText(R.string.free_user);
                subcriptionTypeSubtitle.setText(R.string.basic_features_only);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if(billingManager != null) {
            billingManager.destroy();
        }
        if(mCountDownBannerView != null) {
            mCountDownBannerView.stop();
        }
        super.onDestroy();
    }

    /**
     * Drawable resource supplied by each concrete subclass.
     */
    @DrawableRes
    protected abstract int getLogo();

    /**
     * Shows the yearly price as a per-month figure rounded to two decimals. For example,
     * 23,990,000 micros gives 23.99 / 12 = 1.99916, and Math.round(199.916) / 100.0 gives 2.0,
     * printed as the currency code followed by 2.0, a slash and the short month string.
     */
    private String getYearlyPriceDetails(SkuDetails details) {
        double priceValue = Math.round((details.getPriceAmountMicros() / 1e6 / 12) * 100.0) / 100.0;
        return details.getPriceCurrencyCode() + String.valueOf(priceValue) + "/" + getString(R.string.sh_month);
    }

    /**
     * Full yearly amount in currency units, used as the red promotional subtitle.
     */
    private String getYearlyPromoPriceDetails(SkuDetails details) {
        double priceValue = details.getPriceAmountMicros() / 1e6;
        return details.getPriceCurrencyCode() + String.valueOf(priceValue) + "/" + getString(R.string.sh_year);
    }

    /**
     * The struck-through reference price is twice the store price: 11,990,000 micros becomes 11.99
     * and then 23.98.
     */
    private String getYearlyFullPriceDetails(SkuDetails details) {
        double priceValue = details.getPriceAmountMicros() / 1e6;
        priceValue *= 2; // Double value
        return details.getPriceCurrencyCode() + String.valueOf(priceValue) + "/" + getString(R.string.sh_year);
    }

    /**
     * Currency code followed directly by the amount, with no period suffix.
     */
    private String getLifeTimePriceDetails(SkuDetails details) {
        double priceValue = details.getPriceAmountMicros() / 1e6;
        return details.getPriceCurrencyCode() + String.valueOf(priceValue);
    }

    /**
     * Rebuilds the undiscounted price by dividing by the remaining share. With 4,990,000 micros
     * and a discount of 50, the subtotal is 0.5 and 4.99 / 0.5 gives 9.98. %.2f uses the default
     * locale, so the decimal separator can differ from the one String.valueOf uses.
     */
    private String getLifeTimeFullPriceDetails(SkuDetails details, long discount) {
        double priceValue = details.getPriceAmountMicros() / 1e6;
        double subtotal = (100L - discount) / 100.0;
        priceValue /= subtotal;
        return details.getPriceCurrencyCode() + String.format("%.2f", priceValue);
    }

    /**
     * Paint flags are reset to zero, which removes a strike-through left over from an earlier
     * promotional render, since the same views are reused on every refresh.
     */
    private void setTextToNormal(TextView textView, String value) {
        textView.setText(value);
        textView.setPaintFlags(0);
    }

    /**
     * ORs in the strike-through flag and keeps any flags already set.
     */
    private void setTextWithStrikeThrough(TextView textView, String value) {
        textView.setText(value);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private String getMonthPriceDetails(SkuDetails details) {
        double priceValue = details.getPriceAmountMicros() / 1e6;
        return details.getPriceCurrencyCode() + String.valueOf(priceValue) + "/" + getString(R.string.sh_month);
    }

    /**
     * The struck-through monthly reference price is twice the store price.
     */
    private String getMonthFullPriceDetails(SkuDetails details) {
        double priceValue = details.getPriceAmountMicros() / 1e6;
        priceValue *= 2; // Double value
        return details.getPriceCurrencyCode() + String.valueOf(priceValue) + "/" + getString(R.string.sh_month);
    }


    /**
     * Promotional styling needs all three: not the full version, a discounted SKU, and either a
     * seasonal promotion covering the monthly SKU or a welcome promotion in a tier-one location.
     * getMonthlySku returns monthlysub for every tier, and monthlysub is not a key of skuMaps, so
     * the normal branch is the one that runs.
     */
    private void updateMonthlyPricing(Inventory inventory) {
        boolean showPromotion = (promoPeriodInfo != null && promoPeriodInfo.hasMonthlySku());
        boolean isWelcome = promoPeriodInfo != null ? false : isWelcomePromoEnabled();
        boolean isFullVersion = LicenseMgr.isAppFullVersion(this);

        if(isWelcome && !mResolver.isTierOne()) {
            isWelcome = false;
        }

        String skuMonthly = getMonthlySku();
        SkuDetails skuMonthlyDetails = inventory.getSkuDetails(skuMonthly);
        if(skuMonthlyDetails != null)  {
            String defaultSkuDetails = skuMonthlyDetails.getPrice();
            try {
                String skuDetails = getMonthPriceDetails(skuMonthlyDetails);
                if(!isFullVersion && skuMaps.containsKey(skuMonthly) && (showPromotion || isWelcome)) {
                    setTextWithStrikeThrough(monthlySubscriptionTitleView, getMonthFullPriceDetails(skuMonthlyDetails));
                    monthlySubscriptionSubTitleView.setText(skuDetails);
                    monthlySubscriptionSubTitleView.setTextColor(Color.RED);
                    monthlySubscriptionSubTitleView.setVisibility(View.VISIBLE);
                }
                else {
                    setTextToNormal(monthlySubscriptionTitleView, skuDetails);
                    monthlySubscriptionSubTitleView.setTextColor(secondaryTextColor);
                    monthlySubscriptionSubTitleView.setVisibility(View.GONE);
                }
            }
            catch (Exception e) {
                // We fallback to default
                monthlySubscriptionTitleView.setText("(" + defaultSkuDetails + "/" + getString(R.string.sh_month) + ")");
            }
        }
    }


    private void updateYearlyPricing(Inventory inventory) {
        // Follows the same rules as the monthly case: welcome pricing counts only in tier one and
        // only while no seasonal promotion is set. Tier two without a welcome promotion selects
        // yearlysub50, which is a key of skuMaps, so a seasonal promotion covering the yearly SKU
        // switches it to struck-through styling.
        boolean showPromotion = (promoPeriodInfo != null && promoPeriodInfo.hasYearlySku());
        boolean isWelcome = promoPeriodInfo != null ? false : isWelcomePromoEnabled();
        boolean isFullVersion = LicenseMgr.isAppFullVersion(this);

        if(isWelcome && !mResolver.isTierOne()) {
            isWelcome = false;
        }

        String skuYearly = getYearlySku();
        SkuDetails skuYearlyDetails = inventory.getSkuDetails(skuYearly);
        if(skuYearlyDetails != null)  {
            String defaultSkuDetails = skuYearlyDetails.getPrice();
            try {
                String skuDetails = getYearlyPriceDetails(skuYearlyDetails);
                if(!isFullVersion && skuMaps.containsKey(skuYearly) && (showPromotion || isWelcome)) {
                    // Promotional layout: the doubled yearly price is struck through in the title
                    // and the real yearly price appears in red below.
                    setTextWithStrikeThrough(yearlySubscriptionTitleView, getYearlyFullPriceDetails(skuYearlyDetails));
                    yearlySubscriptionSubtitleView.setText(getYearlyPromoPriceDetails(skuYearlyDetails));
                    yearlySubscriptionSubtitleView.setTextColor(Color.RED);
                }
                else {
                    // Normal layout: the per-month equivalent in the title and the store's yearly
                    // price in parentheses underneath.
                    setTextToNormal(yearlySubscriptionTitleView, skuDetails);
                    yearlySubscriptionSubtitleView.setText("(" + defaultSkuDetails + "/" + getString(R.string.sh_year) + ")");
                    yearlySubscriptionSubtitleView.setTextColor(secondaryTextColor);
                }
            }
            catch (Exception e) {
                // We fallback to default
                yearlySubscriptionSubtitleView.setText("(" + defaultSkuDetails + "/" + getString(R.string.sh_year) + ")");
            }
        }
    }

    private void updateLifetimePricing(Inventory inventory) {
        boolean isPromo = (promoPeriodInfo != null && promoPeriodInfo.hasLifeTimeSku());
        // Unlike monthly and yearly, the welcome flag is not limited to tier-one locations here.
        boolean isWelcome = (promoPeriodInfo != null) ? false : isWelcomePromoEnabled();
        boolean isFullVersion = LicenseMgr.isAppFullVersion(this);
        String skuLifeTime = getLifeTimeSku();
        SkuDetails skuLifeTimeDetails = inventory.getSkuDetails(skuLifeTime);
        if(skuLifeTimeDetails != null) {
            String defaultSkuDetails = skuLifeTimeDetails.getPrice();
            try {
                String skuDetails = getLifeTimePriceDetails(skuLifeTimeDetails);
                if(!isFullVersion && skuMaps.containsKey(skuLifeTime) && (isPromo || isWelcome)) {
                    // The welcome promotion assumes 50 percent off, and a seasonal promotion
                    // supplies its own discount for reconstructing the full price.
                    long discount = 50L;
                    if(promoPeriodInfo != null) {
                        discount = promoPeriodInfo.getDiscount();
                    }
                    setTextWithStrikeThrough(lifetimeSubscriptionTitleView, getLifeTimeFullPriceDetails(skuLifeTimeDetails, discount));
                    lifetimeSubscriptionSubtitleView.setText(skuDetails);
                    lifetimeSubscriptionSubtitleView.setTextColor(Color.RED);
                }
                else {
                    setTextToNormal(lifetimeSubscriptionTitleView, skuDetails);
                    lifetimeSubscriptionSubtitleView.setText(getString(R.string.one_time_payment) + "");
                    lifetimeSubscriptionSubtitleView.setTextColor(secondaryTextColor);
                }
            }
            catch (Exception e) {
                // When formatting fails, the subtitle falls back to the store price, and the title
                // keeps whatever it showed before.
                lifetimeSubscriptionSubtitleView.setText(defaultSkuDetails);
            }
        }
    }

    /**
     * The three updates are independent, so a missing SKU detail affects only its own row.
     */
    private void updatePricing(Inventory inventory) {
        updateMonthlyPricing(inventory);
        updateYearlyPricing(inventory);
        updateLifetimePricing(inventory);
    }

    /**
     * Only monthly and yearly plans have renewal details. The purchase is looked up under the SKU
     * of the current pricing tier; if it is not owned, for example because it was bought under
     * another tier's SKU, the first purchase in the inventory is used instead. The next renewal is
     * the purchase time plus one month or year, and Calendar clamps the day, so a purchase on the
     * 31st plus one month lands on the last day of a shorter month.
     */
    private void updateSubscriptionView(Inventory inventory) {
        if(mCurrentSubscription.equals(SubscriptionStatus.YEARLY)
                || mCurrentSubscription.equals(SubscriptionStatus.MONTHLY)) {
            String sku;
            if(mCurrentSubscription.equals(SubscriptionStatus.YEARLY)) {
                sku = getYearlySku();
            } else {
                sku = getMonthlySku();
            }
            Purchase purchase = inventory.getPurchase(sku);
            if (purchase == null) {
                // Fall back to the first owned purchase
                List<Purchase> purchases = inventory.getAllPurchases();
                if (purchases.size() > 0) {
                    sku = purchases.get(0).getSku();
                    purchase = inventory.getPurchase(sku);
                }
            }
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            String price = null;
            Calendar next = Calendar.getInstance();
            if (purchase != null) {
                long currentTime = purchase.getPurchaseTime();
                next.setTime(new Date(currentTime));
                next.add(mCurrentSubscription.equals(SubscriptionStatus.YEARLY) ? Calendar.YEAR : Calendar.MONTH, 1);
                // The cancel button shows only for plans that will renew by themselves.
                if (purchase.isAutoRenewing()) {
                    cancelSubscription.setVisibility(View.VISIBLE);
                } else {
                    cancelSubscription.setVisibility(View.GONE);
                }
                if (skuDetails != null) {
                    // The price text joins the currency code to the store's formatted price
                    // string.
                    price = skuDetails.getPriceCurrencyCode() + skuDetails.getPrice();
                }

                setSubscriptionStatus(mCurrentSubscription, currentTime, next.getTimeInMillis(), price, purchase.isAutoRenewing());
            } else {
                if (skuDetails != null) {
                    price = skuDetails.getPriceCurrencyCode() + skuDetails.getPrice();
                }

                // With no matching purchase, the last renewal is epoch zero and the next renewal
                // is the current time, shown as not auto-renewing.
                setSubscriptionStatus(mCurrentSubscription, 0, next.getTimeInMillis(), price, false);
            }
        }
    }


    /**
     * Shortcut for a cancellable dialog with only an OK button.
     */
    private void alert(@StringRes final int title, @StringRes final int message) {
        alert(getString(title), getString(message), getString(R.string.ok), null, true, null, null);
    }

    /**
     * A button text of 0 means that button is left out.
     */
    private void alert(@StringRes final int title, @StringRes final int message,
                       @StringRes final int positiveText,
                       @StringRes final int negativeText,
                       DialogInterface.OnClickListener onPositiveClick,
                       DialogInterface.OnClickListener onNegativeClick) {
        alert(getString(title), getString(message),
                positiveText == 0 ? null : getString(positiveText),
                negativeText == 0 ? null : getString(negativeText),
                true,
                onPositiveClick, onNegativeClick);
    }


    /**
     * Same as the overload above, except the dialog cannot be dismissed with back or an outside
     * tap.
     */
    private void alertNonCancellable(@StringRes final int title, @StringRes final int message,
                       @StringRes final int positiveText,
                       @StringRes final int negativeText,
                       DialogInterface.OnClickListener onPositiveClick,
                       DialogInterface.OnClickListener onNegativeClick) {
        alert(getString(title), getString(message),
                positiveText == 0 ? null : getString(positiveText),
                negativeText == 0 ? null : getString(negativeText),
                false,
                onPositiveClick, onNegativeClick);
    }

    /**
     * A null button text skips that button, and the dialog is shown straight away.
     */
    private void alert(final String title,
                       final String message,
                       final String positiveText,
                       final String negativeText,
                       final boolean cancellable,
                       DialogInterface.OnClickListener onPositiveClick,
                       DialogInterface.OnClickListener onNegativeClick) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancellable);
        if(positiveText != null) {
            builder.setPositiveButton(positiveText, onPositiveClick);
        }
        if(negativeText != null) {
            builder.setPositiveButton(negativeText, onNegativeClick);
        }
        builder.show();
    }

    @Nullable
    private String getMonthlySku() {
        Pricing pricingType = getPricingTier();
        switch(pricingType) {
            case TIER1: return "monthlysub";
            case TIER1_50: return "monthlysub";
            case TIER2: return "monthlysub";
            case TIER2_50: return "monthlysub";
            default:return "monthlysub"; // Default

        }
    }

    @Nullable
    private String getYearlySku() {
        Pricing pricingType = getPricingTier();
        switch(pricingType) {
            case TIER1: return "yearlysub";
            case TIER1_50: return "yearlysub50";
            case TIER2: return "yearlysub50";
            case TIER2_50: return "yearlysub25";
            default:return "yearlysub"; // Default
        }
    }

    @Nullable
    private String getLifeTimeSku() {
        Pricing pricingType = getPricingTier();
        switch(pricingType) {
            case TIER1: return "lifetimepurchase";
            case TIER1_50: return "lifetimepurchase50";
            case TIER2: return "lifetimepurchase50";
            case TIER2_50: return "lifetimepurchase25";
            default:return "lifetimepurchase"; // Default

        }
    }

    /**
     * The location tier picks TIER1 or TIER2, and an active welcome promotion on a non-full
     * version picks the _50 variant. A running seasonal promotion also counts as welcome, so tier
     * two with a seasonal promotion gives TIER2_50, and with it yearlysub25 and
     * lifetimepurchase25.
     */
    private Pricing getPricingTier() {
        boolean isTierOne = mResolver.isTierOne();
        boolean isWelcome = isWelcomePromoEnabled() && !LicenseMgr.isAppFullVersion(this);
        if(isTierOne) {
            if(isWelcome) {
                return Pricing.TIER1_50;
            }
            return Pricing.TIER1;
        }
        else {
            if(isWelcome) {
                return Pricing.TIER2_50;
            }
            return Pricing.TIER2;
        }
    }

    /**
     * A seasonal promotion counts as enabled on its own. Otherwise the welcome promotion must be
     * enabled and its period not over.
     */
    private boolean isWelcomePromoEnabled() {
        if(promoPeriodInfo != null) {
            return true;
        }
        if(!mPromoManager.isPromoEnabled() || mPromoManager.isPromotionPeriodOver()) {
            return false;
        }
        return true;
    }

    /**
     * Lifetime is bought as an in-app product. It proceeds when there is no active plan or when
     * the active one is a monthly or yearly subscription; any other active SKU triggers the
     * already-subscribed dialog instead. Before billing setup finishes, only an error dialog is
     * shown.
     */
    private void purchaseIAP(final String sku) {
        if(mBillingSetupFinished) {
            Inventory inventory = new Inventory(mPurchases);
            String skuName = iapManager.isActiveSubscription(inventory).skuName;
            String confirmation = null;
            if(skuName != null) {
                if(skuName.equals("monthlysub")
                        || skuName.equals("yearlysub")
                        || skuName.equals("yearlysub50")
                        || skuName.equals("yearlysub25")) {
                    billingManager.initiatePurchaseFlow(sku, BillingClient.SkuType.INAPP);
                }
                else {
                    // Any lifetime purchase
                    confirmation = getString(R.string.subscription_exist_confirmation);
                }
            }
            else {
                billingManager.initiatePurchaseFlow(sku, BillingClient.SkuType.INAPP);
            }
            if(confirmation != null) {
                alert(R.string.subscription_exist_title, R.string.subscription_exist, R.string.subscription_exist_confirmation, 0, null, null);
            }
        }
        else {
            alert(R.string.error, R.string.unable_to_contact_in_app_server);
        }
    }

    /**
     * Subscriptions start only when no active plan is reported; otherwise the already-subscribed
     * dialog appears, and before billing setup an error dialog.
     */
    private void purchase(final String sku) {
        if(mBillingSetupFinished) {

            Inventory inventory = new Inventory(mPurchases);
            String skuName = iapManager.isActiveSubscription(inventory).skuName;
            if(skuName == null) {
                billingManager.initiatePurchaseFlow(sku, BillingClient.SkuType.SUBS);
            }
            else {
                alert(R.string.subscription_exist_title, R.string.subscription_exist, R.string.subscription_exist_confirmation, 0, null, null);
            }
        }
        else {
            alert(R.string.error, R.string.unable_to_contact_in_app_server);
        }
    }

    /**
     * Hides the option matching the current plan, hides every option for PREMIUM and LIFETIME, and
     * shows all of them for NONE. There is no default case, so any other status leaves visibility
     * unchanged.
     */
    public void toggle(SubscriptionStatus status) {
        switch(status) {
            case MONTHLY:
                subscriptionMonthlyContainer.setVisibility(View.GONE);
                subscriptionYearlyContainer.setVisibility(View.VISIBLE);
                subscriptionLifetimeContainer.setVisibility(View.VISIBLE);
                break;
            case YEARLY:
                subscriptionMonthlyContainer.setVisibility(View.VISIBLE);
                subscriptionYearlyContainer.setVisibility(View.GONE);
                subscriptionLifetimeContainer.setVisibility(View.VISIBLE);
                break;
            case PREMIUM:
                subscriptionMonthlyContainer.setVisibility(View.GONE);
                subscriptionYearlyContainer.setVisibility(View.GONE);
                subscriptionLifetimeContainer.setVisibility(View.GONE);
                break;
            case LIFETIME:
                subscriptionMonthlyContainer.setVisibility(View.GONE);
                subscriptionYearlyContainer.setVisibility(View.GONE);
                subscriptionLifetimeContainer.setVisibility(View.GONE);
                break;
            case NONE:
                subscriptionMonthlyContainer.setVisibility(View.VISIBLE);
                subscriptionYearlyContainer.setVisibility(View.VISIBLE);
                subscriptionLifetimeContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Relaunches the concrete subclass through getClass. Calling finish before startActivity, with
     * overridePendingTransition(0, 0) after each step, suppresses both the exit and the enter
     * animation.
     */
    public void restartActivity() {
        Intent intent = new Intent(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
