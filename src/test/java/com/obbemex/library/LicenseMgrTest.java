/*
 * Robolectric tests of the licence state kept in preferences. The full-version check must pass
 * when either the cross-product purchase flag or the purchased preference is set. The stored
 * subscription value must map through SubscriptionStatus.
 */
package com.obbemex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.obbemex.library.inapp.SubscriptionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestStorage;

/** The licence flags and the subscription status they store. */
@RunWith(RobolectricTestRunner.class)
public class LicenseMgrTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestStorage.mount();
    }

    @Test
    public void eitherPurchaseFlagUnlocksTheFullVersion() {
        assertTrue(LicenseMgr.isFreeVersion(app));
        // The cross-product purchase alone must be enough to unlock the full version.
        LicenseMgr.setCrossProductPurchased(app, true);
        assertTrue(LicenseMgr.isAppFullVersion(app));
        // The cross flag is cleared first, so the next check shows that the purchased preference
        // works on its own.
        LicenseMgr.setCrossProductPurchased(app, false);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(LicenseMgr.PURCHASED_SHARED_KEY, true).commit();
        assertTrue(LicenseMgr.isAppFullVersion(app));
        assertFalse(LicenseMgr.isFreeVersion(app));
    }

    @Test
    public void subscriptionStatusLookup() {
        // With nothing stored yet, the status is expected to map to NONE.
        assertEquals(SubscriptionStatus.NONE,
                SubscriptionStatus.getStatusByValue(LicenseMgr.getSubscriptionStatus(app)));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(LicenseMgr.SUBSCRIPTION_STATUS_SHARED_KEY, 2).commit();
        assertEquals(SubscriptionStatus.YEARLY,
                SubscriptionStatus.getStatusByValue(LicenseMgr.getSubscriptionStatus(app)));
        assertEquals(SubscriptionStatus.LIFETIME, SubscriptionStatus.getStatusByValue(5));
        assertNull(SubscriptionStatus.getStatusByValue(0));
    }
}
