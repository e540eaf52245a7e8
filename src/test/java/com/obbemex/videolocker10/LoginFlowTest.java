/*
 * Walks the login screens as a user would, using LoginState helpers to type on the PIN pad, tap
 * dialogs and check which activity starts. It covers first setup (new PIN, recovery email, default
 * folders) and login in a fresh process. It also covers the recovery mail after repeated wrong
 * PINs, and the recover-or-start-anew flow shown when preferences are gone but the folders and
 * config remain. newProcess between steps drops in-memory state, so anything asserted afterwards
 * must come from files or preferences.
 */
package com.obbemex.videolocker10;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import database.DbAdapter;

import encryption.VideoEncryption;

import folders.CFolder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.LoginState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.LoginState.*;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private SharedPreferences sp;

    @Before
    public void setUp() {
        // LoginState.start gives the context whose default preferences the tests clear to mimic a
        // reinstall.
        sp = PreferenceManager.getDefaultSharedPreferences(LoginState.start());
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static View root(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void firstStartSetsUpAndTheNextStartLogsIn() throws Exception {
        LoginScreen first = Robolectric.buildActivity(LoginScreen.class).setup().get();
        StepNewPassword step1 = next(first, StepNewPassword.class);
        type(root(step1), "1234");
        // The first four digits only ask for confirmation. A different second entry reports a
        // mismatch and starts over, so 1234 must then be entered twice more.
        assertEquals(str(R.string.pin_confirm), instruction(root(step1)));
        type(root(step1), "9999");
        assertEquals(str(R.string.pin_mismatch), instruction(root(step1)));
        type(root(step1), "1234");
        type(root(step1), "1234");

        StepEmail step2 = next(step1, StepEmail.class);
        EditText email = (EditText) step2.findViewById(R.id.recovery_email);
        // The email field starts filled with the device account.
        assertEquals(ACCOUNT, email.getText().toString());
        email.setText("no address");
        step2.findViewById(R.id.email_next).performClick();
        // An invalid address blocks the next step.
        assertNull(shadowOf(step2).getNextStartedActivity());
        email.setText("me@mail.example");
        step2.findViewById(R.id.email_next).performClick();
        started(step2, VideoLocker.class);
        assertTrue(step2.isFinishing());
        int flags = step1.getPackageManager().getActivityInfo(step1.getComponentName(), 0).flags;
        // The PIN step is declared with no history, so going back from the app does not return to
        // it.
        assertTrue((flags & ActivityInfo.FLAG_NO_HISTORY) != 0);

        String config = FileUtils.readFileToString(new File(Common.getRootPath(), ".config"), "UTF-8");
        assertFalse(config.contains("1234") || config.contains("me@mail.example"));
        List<CFolder> folders = DbAdapter.getSingleInstance().getFolders();
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.default_folders);
        // One folder exists per default name, each with its thumbnails directory.
        assertEquals(names.length, folders.size());
        for (String name : names) {
            assertTrue(new File(Common.getThumbsPath(Common.getFullPath(name))).isDirectory());
        }

        // After a new process the login relies on stored files only, so PIN 1234 and the recovery
        // address are read back from the config.
        newProcess();
        LoginScreen later = Robolectric.buildActivity(LoginScreen.class).setup().get();
        type(root(later), "1234");
        started(later, VideoLocker.class);
        assertEquals("me@mail.example", Login.getLoginInstance().getRecoveryEmail());
    }

    @Test
    public void wrongPinsSayWrongAndTheFifthOffersTheRecoveryMail() throws Exception {
        installed(ACCOUNT, "2468", "me@mail.example");
        GreenMail mail = startMail();
        try {
            LoginScreen s = Robolectric.buildActivity(LoginScreen.class).setup().get();
            // Four wrong PINs only show the error text, without any dialog.
            for (int i = 0; i < 4; i++) {
                type(root(s), "1111");
                assertEquals(str(R.string.err_wrong_password), instruction(root(s)));
            }
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            type(root(s), "1111");
            // The fifth wrong PIN offers a mail naming the recovery address. Accepting sends the
            // stored PIN there while the screen stays put.
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(offer).getMessage().toString().contains("me@mail.example"));
            tap(offer, DialogInterface.BUTTON_POSITIVE);

            // Waits up to 5000 ms for one message at the local test mail server.
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage m = mail.getReceivedMessages()[0];
            assertEquals("me@mail.example", m.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(m).contains("2468"));
            assertNull(shadowOf(s).getNextStartedActivity());
        } finally {
            // Stops the mail server even when an assertion fails.
            stopMail(mail);
        }
    }

    private static DialogFragment dialog(LoginScreen s, String tag) {
        return (DialogFragment) s.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * A reinstall (preferences and database gone, folders and config kept) on a device whose
     * account is no longer the one the key was made from: the old PIN fails until that email is
     * given again, then the database is rebuilt from the folders.
     */
    @Test
    public void recoverWithTheOldPinAfterTheKeyEmailIsReentered() throws Exception {
        File video = new File(Common.getFullPath("Trip"), "clip.mp4.vl");
        installed("old@mail.example", "2468", "me@mail.example");
        Common.SECRET_KEY = encryption.Encryption.generateKey("old@mail.example");
        File plain = new File(Common.getRootPath(), "clip.mp4");
        byte[] data = new byte[20000];
        Arrays.fill(data, (byte) 7);
        FileUtils.writeByteArrayToFile(plain, data);
        video.getParentFile().mkdirs();
        new VideoEncryption(RuntimeEnvironment.getApplication()).encrypt(plain.getPath(), video.getPath());
        plain.delete();
        byte[] hidden = FileUtils.readFileToByteArray(video);
        sp.edit().clear().commit();
        newProcess();

        LoginScreen s = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // Positive on the recover dialog chooses recovery and shows the verify pad.
        tap((AlertDialog) dialog(s, "recover_dialog").getDialog(), DialogInterface.BUTTON_POSITIVE);
        View pad = dialog(s, "TAG_PASSWORD_VERIFY").getView();
        assertEquals(str(R.string.msg_enter_saved_pin), instruction(pad));
        type(pad, "2468");
        // One failed try leaves the change-email button hidden; it appears after the second.
        assertEquals(View.GONE, pad.findViewById(R.id.pin_change_email).getVisibility());
        type(pad, "2468");
        pad.findViewById(R.id.pin_change_email).performClick();
        AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
        EditText keyEmail = (EditText) key.findViewById(R.id.change_email);
        // The key dialog is prefilled with the current account, which is not the email the key was
        // made from.
        assertEquals(ACCOUNT, keyEmail.getText().toString());
        keyEmail.setText("old@mail.example");
        tap(key, DialogInterface.BUTTON_POSITIVE);
        // With the key remade from the old email, the same PIN now succeeds.
        type(pad, "2468");

        started(s, VideoLocker.class);
        // Success marks setup as done, rebuilds Trip with its one video, and leaves the encrypted
        // file's bytes unchanged.
        assertTrue(sp.getBoolean("PREFS_INITIAL_SETUP", false));
        CFolder trip = DbAdapter.getSingleInstance().getFolders().get(0);
        assertEquals("Trip", trip.getName());
        assertEquals(1, DbAdapter.getSingleInstance().getItems(trip.get_id(), 0, 0).size());
        assertArrayEquals(hidden, FileUtils.readFileToByteArray(video));
    }

    /** The verify pad through a rotation, then the whole screen restored in a new process. */
    @Test
    public void recoveryGoesOnAfterRotationAndProcessDeath() throws Exception {
        installed(ACCOUNT, "2468", "me@mail.example");
        sp.edit().clear().commit();
        ActivityController<LoginScreen> c = Robolectric.buildActivity(LoginScreen.class).setup();
        tap((AlertDialog) dialog(c.get(), "recover_dialog").getDialog(), DialogInterface.BUTTON_POSITIVE);
        // Recreating the activity, as a rotation does, keeps the verify pad fragment in place.
        c.recreate();
        View pad = dialog(c.get(), "TAG_PASSWORD_VERIFY").getView();
        type(pad, "1111");
        type(pad, "1111");
        assertEquals(View.VISIBLE, pad.findViewById(R.id.pin_change_email).getVisibility());

        Bundle saved = new Bundle();
        c.saveInstanceState(saved);
        newProcess();
        // Restoring from the saved bundle in a new process brings back the verify pad, where the
        // right PIN succeeds.
        LoginScreen s = Robolectric.buildActivity(LoginScreen.class).setup(saved).get();
        type(dialog(s, "TAG_PASSWORD_VERIFY").getView(), "2468");
        started(s, VideoLocker.class);
    }

    @Test
    public void startAnewDeletesAllAndSetsUpAnew() throws Exception {
        installed(ACCOUNT, "2468", "me@mail.example");
        sp.edit().clear().commit();
        File folder = new File(Common.getFullPath("Trip"));
        folder.mkdirs();
        LoginScreen s = Robolectric.buildActivity(LoginScreen.class).setup().get();
        tap((AlertDialog) dialog(s, "recover_dialog").getDialog(), DialogInterface.BUTTON_POSITIVE);
        // After one wrong PIN, a new screen offers the recover dialog again.
        type(dialog(s, "TAG_PASSWORD_VERIFY").getView(), "1111");

        s = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // Negative chooses to start anew and first shows a warning that everything will be
        // deleted.
        tap((AlertDialog) dialog(s, "recover_dialog").getDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().contains("deleted. If you are upgrading"));
        tap(warning, DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the folders and the config file.
        assertFalse(folder.exists());
        assertFalse(new File(Common.getRootPath(), ".config").exists());

        // set up anew in the same process: the new PIN is the one accepted
        StepNewPassword step1 = next(s, StepNewPassword.class);
        type(root(step1), "9999");
        type(root(step1), "9999");
        StepEmail step2 = next(step1, StepEmail.class);
        ((EditText) step2.findViewById(R.id.recovery_email)).setText("me@mail.example");
        step2.findViewById(R.id.email_next).performClick();
        started(step2, VideoLocker.class);
        // Within the same process, the login screen accepts the new PIN 9999.
        LoginScreen later = Robolectric.buildActivity(LoginScreen.class).setup().get();
        type(root(later), "9999");
        started(later, VideoLocker.class);
    }
}
