/*
 * Launches a store page in whichever app store the app was built for, using one shared instance
 * that the static helpers forward to. Each instance builds a BaseStore subclass for its STORE
 * value, and that subclass turns a package or seller name into a store URI and starts an activity
 * for it. Overloads that take no name build a resource key from the store, version and type, read
 * the string resource with that name and pass its value on. init or reinit must run before get,
 * isPro or any static start method, or get throws.
 */
package com.obbemex.library.store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Class would allow to start creator's page on different markets.
 */
public class StoreManager {

    /**
     * The shared instance: init sets it only while it is null, reinit always replaces it, and get
     * reads it.
     */
    private static StoreManager sSTORE;
    private VERSION APP_VERSION;
    private STORE APP_STORE;
    /**
     * Chosen once in the constructor from APP_STORE; every start call on this instance delegates
     * to it.
     */
    private BaseStore mStore;

    public enum VERSION {
        PRO, LITE
    }

    public enum STORE {
        PLAY, SAMSUNG, AMAZON
    }

    public enum TYPE {
        PACKAGE, COMPANY
    }

    /**
     * Only the first call's arguments take effect, and later calls return the existing instance
     * even if their version or store differ; reinit is the way to change them.
     */
    public static StoreManager init(VERSION version, STORE store) {
        if (sSTORE == null) {
            reinit(version, store);
        }
        return sSTORE;
    }

    /**
     * Builds a standalone instance that is not stored in sSTORE, so the static helpers never see
     * it.
     */
    public StoreManager(VERSION version, STORE store) {
        this.APP_VERSION = version;
        this.APP_STORE = store;
        mStore = getStore(APP_STORE);
    }

    public static void reinit(VERSION version, STORE store) {
        sSTORE = new StoreManager(version, store);
    }

    /**
     * Fails fast with NullPointerException when neither init nor reinit has run yet.
     */
    public static StoreManager get() {
        if (sSTORE == null) {
            throw new NullPointerException(
                    "Store is not initialized");
        }
        return sSTORE;
    }

    public static void startProductPage(Context context, String packageName)
            throws Exception {
        get().startProduct(context, packageName);
    }

    public static void startCompanyPage(Context context, String companyName)
            throws Exception {
        get().startCompany(context, companyName);
    }

    public static void startProductPage(Context context) throws Exception {
        get().startProduct(context);
    }

    public static void startCompanyPage(Context context) throws Exception {
        get().startCompany(context);
    }

    /**
     * Opens the store page of the PRO package. Based on {@link STORE}, it will use the respective
     * store.
     * 
     * @param context
     * @throws Exception
     */
    public static void startProProductPage(Context context) throws Exception {
        get().startProProduct(context);
    }

    public static void startProProductPage(Context context, String additionalInfo)
            throws Exception {
        get().startProProduct(context, additionalInfo);
    }

    /**
     * Returns a fresh, unregistered instance on each call; the shared instance is neither read nor
     * changed.
     */
    public static StoreManager get(VERSION version, STORE store) {
        return new StoreManager(version, store);
    }

    /**
     * The store classes are inner, non-static classes, so they can only be created through a
     * StoreManager instance, as getStore does.
     */
    public abstract class BaseStore {
        public abstract void startProductPage(Context context, String packageName)
                throws ActivityNotAvailableException;

        public abstract void startCompanyPage(Context context, String companyName)
                throws ActivityNotAvailableException;
    }

    public class SamsungStore extends BaseStore {

        @Override
        public void startProductPage(Context context, String packageName)
                throws ActivityNotAvailableException {
            startAppStore(context, getProductUri(packageName));
        }

        @Override
        public void startCompanyPage(Context context, String companyName)
                throws ActivityNotAvailableException {
            startAppStore(context, getSellerDetailsUri(companyName));
        }

        public void startAppStore(Context context, String url)
                throws ActivityNotAvailableException {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            // NEW_TASK allows the start from a context that is not an activity, such as a service
            // or the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                throw new ActivityNotAvailableException();
            }
        }

        private String getSellerDetailsUri(String sellerId) {
            // package service gives access to all samsung apps from this seller (company);
            String uri = "samsungapps://SellerDetail/" + sellerId;

            return uri;
        }

        private String getProductUri(String itemId) {
            // package service gives access to specific itemId (package);
            String uri = "samsungapps://ProductDetail/" + itemId;
            return uri;
        }
    }

    public class PlayStore extends BaseStore {

        private static final String PRODUCT_LINK = "market://details?id=";
        private static final String SEARCH_LINK = "market://search?q=pub:\"";
        private static final String SEARCH_LINK_END = "\"";

        @Override
        public void startProductPage(Context context, String packageName)
                throws ActivityNotAvailableException {
            startIntent(context, PRODUCT_LINK + packageName);
        }

        @Override
        public void startCompanyPage(Context context, String companyName)
                throws ActivityNotAvailableException {
            startIntent(context, SEARCH_LINK + companyName + SEARCH_LINK_END);
        }

        public void startIntent(Context context, String url)
                throws ActivityNotAvailableException {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                throw new ActivityNotAvailableException();
            }
        }
    }

    public class AmazonStore extends BaseStore {

        /**
         * Product pages use this root plus the package name, and company pages use the root plus
         * the company name plus SHOW_ALL.
         */
        public static final String AMAZON_ANDROID_ROOT = "http://www.amazon.com/gp/mas/dl/android?p=";
        public static final String SHOW_ALL = "&showAll=1";

        @Override
        public void startProductPage(Context context, String packageName)
                throws ActivityNotAvailableException {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(AMAZON_ANDROID_ROOT + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The failure is only printed here and not rethrown, so the caller gets no
                // exception from this path.
                e.printStackTrace();
            }
        }

        @Override
        public void startCompanyPage(Context context, String companyName)
                throws ActivityNotAvailableException {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(AMAZON_ANDROID_ROOT + companyName
                    + SHOW_ALL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * Both conditions must hold: the manufacturer must match exactly, and the model must equal
         * the full name or start with "KF".
         */
        public boolean isKindleFire() {
            return Build.MANUFACTURER.equals("Amazon")
                    && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
        }
    }

    /**
     * Start store as {@link StoreManager} setup for the given product.
     * 
     * @param context
     * @throws ActivityNotAvailableException
     */
    public void startProduct(Context context, String additionalInfo)
            throws ActivityNotAvailableException {
        // The given name goes to the store as it is, with no resource lookup.
        mStore.startProductPage(context, additionalInfo);
    }

    public void startCompany(Context context, String additionalInfo)
            throws ActivityNotAvailableException {
        mStore.startCompanyPage(context, additionalInfo);
    }

    public void startProduct(Context context) throws Exception {
        // look up the package id of the current app version in the string resources
        String message = decodePackage(TYPE.PACKAGE, null);
        String packageId = getStringResourceByName(context, message);
        mStore.startProductPage(context, packageId);
    }

    public void startCompany(Context context) throws Exception {
        // This overload leaves the version out of the key, so SAMSUNG gives "samsung_company".
        String message = decodePackage(TYPE.COMPANY);
        String itemId = getStringResourceByName(context, message);
        mStore.startCompanyPage(context, itemId);
    }

    /**
     * Same as {@link #startProduct(Context)} but it directs into PRO product/version.
     */
    public void startProProduct(Context context) throws Exception {
        // PRO is forced whatever APP_VERSION is, so AMAZON looks up "amazon_pro_package".
        String message = decodePackage(TYPE.PACKAGE, VERSION.PRO);
        String packageId = getStringResourceByName(context, message);
        mStore.startProductPage(context, packageId);
    }

    /**
     * Same as {@link #startProProduct(Context)} but appends the given text to the PRO package id.
     */
    public void startProProduct(Context context, String additionalInfo) throws Exception {
        String message = decodePackage(TYPE.PACKAGE, VERSION.PRO);
        String packageId = getStringResourceByName(context, message);
        // Plain concatenation with no separator, so additionalInfo must carry any delimiter it
        // needs.
        String prop = packageId + additionalInfo;
        mStore.startProductPage(context, prop);
    }

    /**
     * Joins the lower-cased store and type names with an underscore, for example "play_company".
     */
    private String decodePackage(TYPE type) {
        StringBuilder message = new StringBuilder();
        message.append(APP_STORE.name().toLowerCase()).append("_").append(
                type.name().toLowerCase());
        return message.toString();
    }

    private String decodePackage(TYPE type, VERSION v) {
        StringBuilder message = new StringBuilder();
        message.append(APP_STORE.name().toLowerCase());
        message.append("_");
        // A given version wins; null means the version this instance was created with.
        String temp = (v != null) ? v.name().toLowerCase() : APP_VERSION.name().toLowerCase();
        message.append(temp);
        message.append("_");
        message.append(type.name().toLowerCase());
        return message.toString();
    }

    private String getStringResourceByName(Context context, String aString) throws Exception {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when the app's own package has no string resource with this
        // name, and that case throws an Exception that names the key.
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        if (resId == 0) {
            throw new Exception("Resource not found Exception " + aString);
        } else {
            return context.getString(resId);
        }
    }

    /**
     * Returns boolean based on {@link VERSION}
     */
    public static boolean isPro() {
        // Reads the shared instance through get(), so it throws the same way before init.
        return get().APP_VERSION == VERSION.PRO;
    }

    /**
     * Returns boolean based on {@link STORE}
     */
    public boolean isStoreName(STORE name) {
        return APP_STORE == name;
    }

    /**
     * Return {@link STORE} element.
     */
    public STORE getStore() {
        return APP_STORE;
    }

    /**
     * Every current STORE constant has a case; the trailing return only runs for a value with no
     * case, and a null store throws NullPointerException at the switch.
     */
    public BaseStore getStore(STORE store) {
        switch (store) {
        case PLAY:
            return new PlayStore();
        case SAMSUNG:
            return new SamsungStore();
        case AMAZON:
            return new AmazonStore();
        }
        return new PlayStore();
    }

}
