/*
 * Tests VideoLocker, the folder list screen. The folder names come from the list adapter of the
 * SystemAlbumFragment, and dialog fragments are found by tag after idling the main looper, so a
 * dismissed dialog reads as null. setUp logs in through FolderFixtures, creates one folder for
 * each default name, and turns off the startup help; the help test turns it back on. The rate
 * prompt is driven by launch(), which writes the launch counter and first-launch date before each
 * start.
 */
package com.obbemex.videolocker10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.obbemex.promo.AppLaunchCounter;

import database.DbAdapter;

import folders.CFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fragments.SystemAlbumFragment;
import testutil.FolderFixtures;
import testutil.LoginState;

@RunWith(RobolectricTestRunner.class)
public class VideoLockerTest {
    private Context app;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        // FolderFixtures.login returns the context the test works in and leaves the user logged
        // in, so VideoLocker opens its list instead of redirecting.
        app = FolderFixtures.login();
        for (String name : app.getResources().getStringArray(R.array.default_folders)) {
            FolderFixtures.folder(name);
        }
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        // With this flag set, no HELP dialog shows at startup, so tests can open their own
        // dialogs.
        sp.edit().putBoolean(Constants.PREFS_DONOT_SHOW, true).commit();
    }

    private VideoLocker start() {
        VideoLocker a = Robolectric.buildActivity(VideoLocker.class).setup().get();
        // Idling runs fragment transactions and posted work from startup, so the list and any
        // startup dialogs exist.
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static ListView list(VideoLocker a) {
        return ((SystemAlbumFragment) a.getSupportFragmentManager().findFragmentById(R.id.contents)).getListView();
    }

    private static List<String> names(VideoLocker a) {
        List<String> names = new ArrayList<String>();
        ListView lv = list(a);
        for (int i = 0; i < lv.getCount(); i++) {
            names.add(((CFolder) lv.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static View dialogView(VideoLocker a, String tag) {
        // Pending fragment transactions are run first, so a just-dismissed dialog is gone and a
        // just-shown one can be found.
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return d == null ? null : d.getDialog().getWindow().getDecorView();
    }

    private static void addFolder(VideoLocker a, String name) {
        shadowOf(a).clickMenuItem(R.id.menu_add_folder);
        View d = dialogView(a, "ADD_FOLDER");
        ((EditText) d.findViewById(R.id.folder_name)).setText(name);
        d.findViewById(R.id.folder_ok).performClick();
        // Idling after OK lets a dismissal or a list refresh take effect before the caller
        // inspects the screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsFoldersAndAddsOneOnlyUnderANewName() {
        VideoLocker a = start();
        // The default folders are listed in this order, with Movies at position 0, which later
        // tests rely on.
        assertEquals("[Movies, Private]", names(a).toString());

        addFolder(a, "Trip");
        String path = Common.getFullPath("Trip");
        assertTrue(new File(Common.getThumbsPath(path)).isDirectory());
        assertTrue(DbAdapter.getSingleInstance().getFolderId("Trip") != Constants.INVALID_ID);
        assertEquals("[Movies, Private, Trip]", names(a).toString());
        // A successful add dismisses the ADD_FOLDER dialog.
        assertNull(dialogView(a, "ADD_FOLDER"));

        addFolder(a, "Trip");
        // A duplicate name shows the error toast and keeps the dialog open, and the blank name
        // below adds nothing, leaving three folders.
        assertEquals(app.getString(R.string.err_folder_exists), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialogView(a, "ADD_FOLDER"));
        ((EditText) dialogView(a, "ADD_FOLDER").findViewById(R.id.folder_name)).setText("  ");
        dialogView(a, "ADD_FOLDER").findViewById(R.id.folder_ok).performClick();
        assertEquals(3, DbAdapter.getSingleInstance().getFolders().size());
    }

    @Test
    public void opensAFolderAndSettings() {
        VideoLocker a = start();
        ListView lv = list(a);
        // Clicking position 0 opens Movies; the intent carries its id under "_id", its name and
        // its full path.
        lv.performItemClick(null, 0, 0);
        Intent i = LoginState.started(a, AlbumContents.class);
        assertEquals(DbAdapter.getSingleInstance().getFolderId("Movies"), i.getLongExtra("_id", -1));
        assertEquals("Movies", i.getStringExtra("name"));
        assertEquals(Common.getFullPath("Movies"), i.getStringExtra("path"));

        shadowOf(a).clickMenuItem(R.id.menu_settings);
        LoginState.started(a, Settings.class);
    }

    @Test
    public void folderLockOpensOnlyWithTheRightPin() {
        sp.edit().putBoolean(Settings.PREFS_FOLDER_LOCK, true).commit();
        VideoLocker a = start();
        // With folder lock on, a click shows the FOLDER_LOCK PIN pad and starts nothing until the
        // right PIN is typed.
        list(a).performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());

        // A wrong PIN shows the wrong-password toast and starts nothing.
        LoginState.type(dialogView(a, "FOLDER_LOCK"), "9999");
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.err_wrong_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        LoginState.type(dialogView(a, "FOLDER_LOCK"), FolderFixtures.PIN);
        ShadowLooper.idleMainLooper();
        LoginState.started(a, AlbumContents.class);
    }

    private static void pressOk(FragmentActivity a, String tag) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        LoginState.tap((AlertDialog) d.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void helpShowsOnStartUntilDoNotShowAgain() {
        // Removing the flag brings back the default, so HELP shows on each start.
        sp.edit().remove(Constants.PREFS_DONOT_SHOW).commit();
        VideoLocker a = start();
        // Pressing OK without ticking the box only closes the dialog, so the next start shows it
        // again.
        pressOk(a, "HELP");
        assertNull(dialogView(a, "HELP"));

        a = start();
        View help = dialogView(a, "HELP");
        ((CheckBox) help.findViewById(R.id.help_do_not_show)).setChecked(true);
        pressOk(a, "HELP");
        assertTrue(sp.getBoolean(Constants.PREFS_DONOT_SHOW, false));
        assertNull(dialogView(start(), "HELP"));
    }

    @Test
    public void settingsHelpShowsTheHelpAndClosesWithIt() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.onPreferenceClick(settings.findPreference(Settings.PREFS_HELP));
        // The help screen opened from Settings finishes when its HELP dialog is confirmed.
        PlaceHolderHelp help = LoginState.next(settings, PlaceHolderHelp.class);
        ShadowLooper.idleMainLooper();
        pressOk(help, "HELP");
        assertTrue(help.isFinishing());
    }

    private VideoLocker launch(long launches, long daysAgo) {
        // A negative count skips the writes and leaves the counter and date unset, while any other
        // value stores the count together with a first-launch time daysAgo days back, at 86400000
        // ms per day.
        if (launches >= 0) {
            app.getSharedPreferences("apprater", 0).edit()
                    .putLong(AppLaunchCounter.PREFS_LAUNCH_COUNT, launches)
                    .putLong(AppLaunchCounter.PREFS_DATE_LAUNCHED, System.currentTimeMillis() - daysAgo * 86400000L)
                    .commit();
        }
        // Clearing the dialog record means a non-null result below can only come from this start.
        ShadowAlertDialog.reset();
        return start();
    }

    @Test
    public void ratePromptOnlyAfterEnoughLaunchesAndDays() {
        // The prompt stays off with no counter stored, with 1 launch after 4 days, and with 4
        // launches after only 2 days; it appears only for 4 launches after 4 days.
        launch(-1, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch(1, 4);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch(4, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        VideoLocker a = launch(4, 4);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_title), shadowOf(prompt).getTitle().toString());

        // Accepting the prompt opens the market page.
        LoginState.tap(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Constants.MARKET_URI, shadowOf(a).getNextStartedActivity().getDataString());
        // Even with 10 launches and 10 days, the prompt does not show again, so accepting it
        // leaves a mark that rewriting these two values does not clear.
        launch(10, 10);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
