/*
 * Drives the Settings preference screen for a user set up by LoginState with PIN 2468 and a
 * recovery address. Each test clicks one preference, idles the main looper, and then either
 * follows the activity Settings started (built through open so it is not logged out) or answers
 * the dialog it showed. The PIN test uses a local GreenMail server to check the mail, then starts
 * a fresh process to prove that only the new PIN logs in. Constants.VER is static and shared
 * across tests, so tearDown puts back the PRO build that the lite test changes.
 */
package com.obbemex.videolocker10;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.LoginState;
import testutil.TestStorage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.LoginState.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences sp;
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        // LoginState.start returns the application, and the test casts it so open() can set
        // MyApplication's pause time.
        app = (Application) LoginState.start();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        // This stores the installed state with PIN 2468, which the PIN test later expects login to
        // reject.
        installed(ACCOUNT, "2468", "me@mail.example");
        // Encryption is set up before any screen opens, so Settings and the screens it starts find
        // a key.
        VideoLocker.setupEncryption(app);
        settings = open(Settings.class, null);
    }

    @After
    public void tearDown() {
        // VER is a static field, so without this reset the lite build would carry into whichever
        // test runs next.
        Constants.VER = Constants.VERSION.PRO;
    }

    /** Opens a screen within the logout grace, however slow the host: a pause not yet past. */
    private <T extends android.app.Activity> T open(Class<T> cls, Intent i) {
        ((MyApplication) app).mLastPause = Long.MAX_VALUE / 2;
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private void click(String key) {
        // performClick with the preference screen dispatches the preference's click handling.
        // Idling afterwards lets any dialog or activity start it posted take place.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changedPinIsTheOneLoginAcceptsAndIsMailed() throws Exception {
        // The finally block stops the mail server even when an assertion fails, so the next test
        // can start its own.
        GreenMail mail = startMail();
        try {
            click(Settings.PREFS_CHANGE_PIN);
            // started(...) returns the intent Settings launched for PlaceHolder, and open builds
            // that activity from it inside the grace period.
            PlaceHolder change = open(PlaceHolder.class, started(settings, PlaceHolder.class));
            android.view.View pad = ((DialogFragment) change.getSupportFragmentManager()
                    .findFragmentByTag("CHANGE_PASSWORD")).getView();
            // The new PIN is typed twice, as an entry and then a confirmation; once they match,
            // the screen finishes.
            type(pad, "1357");
            type(pad, "1357");
            assertTrue(change.isFinishing());
            // This waits up to 5000 ms for one message, whose body must contain the new PIN.
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[0]).contains("1357"));
        } finally {
            stopMail(mail);
        }
        // newProcess drops in-memory state, so the login below has to read the PIN that was
        // stored.
        newProcess();
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // The old PIN is now refused with the wrong-password instruction, and the new PIN opens
        // VideoLocker.
        type(login.getWindow().getDecorView(), "2468");
        assertEquals(app.getString(R.string.err_wrong_password), instruction(login.getWindow().getDecorView()));
        type(login.getWindow().getDecorView(), "1357");
        started(login, VideoLocker.class);
    }

    @Test
    public void changedRecoveryEmailIsStored() throws Exception {
        click(Settings.PREFS_CHANGE_RECOVERY);
        PlaceHolderRecovery change = open(PlaceHolderRecovery.class, started(settings, PlaceHolderRecovery.class));
        ((EditText) change.getSupportFragmentManager().findFragmentByTag("CHANGE_RECOVERY").getView()
                .findViewById(R.id.recovery_email)).setText("new@mail.example");
        change.getSupportFragmentManager().findFragmentByTag("CHANGE_RECOVERY").getView()
                .findViewById(R.id.email_next).performClick();
        assertTrue(change.isFinishing());
        // Login.reinit reloads the stored login data, so the address is read from storage and not
        // from a cached object.
        assertEquals("new@mail.example", Login.reinit().getRecoveryEmail());
    }

    @Test
    public void stealthModeDisablesAndEnablesTheLauncherAndFolderLockToggles() {
        ComponentName launcher = new ComponentName(app, LoginScreen.class);
        PackageManager pm = app.getPackageManager();
        click(Settings.PREFS_STEALTH_MODE);
        // Confirming stealth mode disables the LoginScreen component and stores true; cancelling
        // the same dialog re-enables the component and stores false.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertTrue(sp.getBoolean(Settings.PREFS_STEALTH_MODE, false));
        click(Settings.PREFS_STEALTH_MODE);
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
        assertFalse(sp.getBoolean(Settings.PREFS_STEALTH_MODE, true));

        click(Settings.PREFS_FOLDER_LOCK);
        assertTrue(sp.getBoolean(Settings.PREFS_FOLDER_LOCK, false));
        // Turning folder lock on also sets RESULT_OK on Settings, so the screen that opened
        // Settings can tell something changed.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(settings).getResultCode());
        click(Settings.PREFS_FOLDER_LOCK);
        assertFalse(sp.getBoolean(Settings.PREFS_FOLDER_LOCK, true));
    }

    @Test
    public void defaultLocationIsTheFolderBrowsedTo() {
        File holiday = new File(TestStorage.ROOT.toFile(), "Movies/Holiday");
        // One subfolder under Movies gives a known two-level tree to browse.
        holiday.mkdirs();
        click(Settings.PREFS_DEFAULT_LOCATION);
        FolderSelectionActivity select = open(FolderSelectionActivity.class,
                started(settings, FolderSelectionActivity.class));
        AlertDialog d = (AlertDialog) ((DialogFragment) select.getSupportFragmentManager()
                .findFragmentByTag("fd")).getDialog();
        // The folder dialog's view is the ListView of entries, which is rebuilt each time a row is
        // clicked.
        ListView list = (ListView) shadowOf(d).getView();
        assertEquals(1, list.getCount()); // .VL is hidden
        shadowOf(list).clickFirstItemContainingText("Movies");
        // Inside Movies, the list offers ".." to go up, followed by the single subfolder.
        assertEquals("[.., Holiday]", java.util.Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)).toString());
        shadowOf(list).clickFirstItemContainingText("Holiday");
        tap(d, DialogInterface.BUTTON_POSITIVE);
        // The stored default is the full path of the folder that was open when OK was pressed.
        assertEquals(holiday.getPath(), sp.getString(Settings.PREFS_DEFAULT_LOCATION, null));
        assertTrue(select.isFinishing());
    }

    @Test
    public void aboutHelpAndViewMoreOpenTheirs() {
        click(Settings.PREFS_ABOUT);
        assertEquals(app.getString(R.string.prefs_about_us), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click(Settings.PREFS_HELP);
        started(settings, PlaceHolderHelp.class);
        click(Settings.PREFS_VIEW_MORE);
        // View more starts a view whose data is a market search URI.
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("market://search"));
    }

    @Test
    public void liteBuildOffersTheUpgradeForStealthMode() {
        Constants.VER = Constants.VERSION.LITE;
        // Settings is opened again after VER changes, because the preference screen is built at
        // creation.
        settings = open(Settings.class, null);
        assertNotNull(settings.findPreference(Settings.PREFS_UPGRADE));
        click(Settings.PREFS_STEALTH_MODE);
        // In the lite build, confirming stealth mode starts the market page and leaves stealth
        // mode off.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Constants.MARKET_URI, shadowOf(settings).getNextStartedActivity().getDataString());
        assertFalse(sp.getBoolean(Settings.PREFS_STEALTH_MODE, false));
    }
}
