/*
 * Tests the chooser activity the calculator widget starts when both lockers share the PIN. It
 * shows a dialog listing the two lockers, and each choice hands off and then finishes the
 * activity. setUp takes the chooser as the latest alert dialog right after the activity is set up.
 */
package com.obbemex.videolocker10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.TestStorage;

@RunWith(RobolectricTestRunner.class)
public class LockersLauncherTest {
    private Application app;
    private ActivityController<LockersLauncher> launcher;
    private AlertDialog chooser;

    /** Started as the calculator widget starts it, with the PIN typed there. */
    @Before
    public void setUp() {
        TestStorage.mount();
        app = RuntimeEnvironment.getApplication();
        // LOCKER_PASS carries the PIN as the widget's display showed it, here 520.
        launcher = Robolectric.buildActivity(LockersLauncher.class,
                new Intent(app, LockersLauncher.class).putExtra("LOCKER_PASS", "520")).setup();
        chooser = ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void offersBothLockersAndThisAppOpensVideoLocker() {
        assertEquals(app.getString(R.string.choose_app), shadowOf(chooser).getTitle().toString());
        ListAdapter items = chooser.getListView().getAdapter();
        String[] names = app.getResources().getStringArray(R.array.locker_names);
        // There are exactly two entries, in the order of the locker_names array.
        assertEquals(2, items.getCount());
        assertEquals(names[0], items.getItem(0).toString());
        assertEquals(names[1], items.getItem(1).toString());

        // Item 0 is this app, opened by starting VideoLocker.
        shadowOf(chooser).clickOnItem(0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoLocker.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void photoLockerGetsThePin() {
        shadowOf(chooser).clickOnItem(1);
        Intent sent = null;
        // Keeps the last broadcast with the custom action and ignores any others the app sent.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (Constants.CUSTOM_INTENT_URI.equals(i.getAction()))
                sent = i;
        // Item 1 reaches the photo locker only through a broadcast addressed to its package,
        // carrying the same PIN.
        assertEquals(Constants.PHOTO_LOCKER_PACKAGE, sent.getPackage());
        assertEquals("520", sent.getStringExtra("LOCKER_PASS"));
        assertTrue(launcher.get().isFinishing());
    }
}
