/*
 * Checks that the change log is due on a fresh install and not after setToCurrentVersion. After
 * that, it is due only when the stored version is older than the installed version code.
 */
package com.obbemex.library.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestStorage;

/** The change log shows on a first install and after an upgrade, not again or after a downgrade. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLogUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestStorage.mount();
    }

    @Test
    public void showsOnlyForANewerVersion() throws Exception {
        ChangeLogUtils log = new ChangeLogUtils(app);
        assertTrue("first install", log.shouldShowChangedLog());
        log.setToCurrentVersion();
        // A fresh instance confirms that the saved version persists beyond the first object.
        assertFalse(new ChangeLogUtils(app).shouldShowChangedLog());

        int current = new PackageInfoUtils(app).versionCode();
        // One below the current code models an upgrade, and one above it models a downgrade.
        log.setVersion(current - 1);
        assertTrue("upgrade", log.shouldShowChangedLog());
        log.setVersion(current + 1);
        assertFalse("downgrade", log.shouldShowChangedLog());
    }
}
