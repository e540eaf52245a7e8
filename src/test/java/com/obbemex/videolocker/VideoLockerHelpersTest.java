/*
 * Robolectric tests for three small helpers. The first-run flag must persist across new
 * FirstRunChecker instances. AppInterstitialState must carry its mode through a saved Bundle.
 * PackageTools must hide and restore the app's launcher entry.
 */
package com.obbemex.videolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestStorage;

/** First-run flag, interstitial state save/restore, LoginScreen enable/disable. */
@RunWith(RobolectricTestRunner.class)
public class VideoLockerHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestStorage.mount();
    }

    @Test
    public void firstRunFlagIsKept() {
        // A new instance for each step proves the flag is stored rather than held in memory.
        assertTrue(new FirstRunChecker(app).isFirstRunNotCompleted());
        new FirstRunChecker(app).firstRunCompleted();
        FirstRunChecker later = new FirstRunChecker(app);
        assertTrue(later.isFirstRunCompleted());
        assertFalse(later.isFirstRunNotCompleted());
    }

    @Test
    public void interstitialStateSurvivesRecreation() {
        AppInterstitialState state = new AppInterstitialState();
        state.prepare();
        Bundle saved = new Bundle();
        state.onSaveInstanceState(saved);

        AppInterstitialState restored = new AppInterstitialState();
        restored.interstitial();
        // A null bundle must leave the current interstitial mode unchanged.
        restored.onRestore(null);
        assertTrue("no bundle keeps the mode", restored.isInterstitial());
        // The bundle saved from a prepared state must restore prepared, while an empty bundle
        // falls back to idle.
        restored.onRestore(saved);
        assertTrue(restored.isPrepared());
        restored.onRestore(new Bundle());
        assertTrue(restored.isIdle());
    }

    @Test
    public void loginScreenCanBeHiddenAndShownAgain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        assertFalse(PackageTools.isLoginScreenDisabled(app));
        PackageTools.setLoginScreenEnabled(app, false);
        assertTrue(PackageTools.isLoginScreenDisabled(app));
        // With the login screen disabled, the package must have no launcher activity; enabling it
        // again must bring back exactly one.
        assertEquals(0, app.getPackageManager().queryIntentActivities(launcher, 0).size());
        PackageTools.setLoginScreenEnabled(app, true);
        assertFalse(PackageTools.isLoginScreenDisabled(app));
        assertEquals(1, app.getPackageManager().queryIntentActivities(launcher, 0).size());
    }
}
