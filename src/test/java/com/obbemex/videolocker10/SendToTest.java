/*
 * Exercises the SendTo share target end to end. Videos are added to a test media store, and their
 * content URIs are sent in an ACTION_SEND or ACTION_SEND_MULTIPLE intent. The test then works
 * through the folder chooser, the new-folder dialog and the result dialog, which always read
 * whichever AlertDialog was shown last. After hiding, it checks for .vl files in the folder,
 * database rows, a deleted original file and a removed media row. setUp stores an encrypted key
 * preference and creates a "Movies" folder, so the chooser starts with exactly one folder.
 */
package com.obbemex.videolocker10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;

import database.DbAdapter;

import encryption.KeyEncryption;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.FolderFixtures;
import testutil.TestMediaStore;
import testutil.TestStorage;

@RunWith(RobolectricTestRunner.class)
public class SendToTest {
    private TestMediaStore media;
    private String movies;

    @Before
    public void setUp() throws Exception {
        // The media store is mounted first, because every video(...) call below inserts into it.
        media = TestMediaStore.mount();
        // commit() writes synchronously, so the key preference is stored before any activity below
        // reads preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SECRET_KEY", new KeyEncryption().encryptString("owner@example.com")).commit();
        movies = Common.getFullPath("Movies");
        FolderFixtures.folder("Movies");
    }

    /**
     * media.add returns the new row id, which is appended to the external video URI to form the
     * content URI a sharing app would send.
     */
    private Uri video(String name) throws Exception {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                media.add("video", "Camera", name));
    }

    private SendTo share(Uri... uris) {
        // One URI gives ACTION_SEND with a single EXTRA_STREAM, and two or more give
        // ACTION_SEND_MULTIPLE with an ArrayList; a call with no URIs would take the multiple
        // branch with an empty list.
        Intent i = new Intent(uris.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("video/mp4");
        if (uris.length == 1) {
            i.putExtra(Intent.EXTRA_STREAM, uris[0]);
        } else {
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(java.util.Arrays.asList(uris)));
        }
        SendTo a = Robolectric.buildActivity(SendTo.class, i).setup().get();
        // Idling runs the work SendTo posted during setup, so its first dialog is showing when the
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * The helpers act only on the most recently shown dialog, so each step must leave the dialog
     * it means to drive on top.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String result() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static int hidden(String folder) {
        // This counts only names ending in .vl, and it throws if the folder does not exist,
        // because File.list returns null.
        return new File(folder).list((d, n) -> n.endsWith(".vl")).length;
    }

    @Test
    public void sharedVideoIsHiddenIntoChosenFolder() throws Exception {
        SendTo a = share(video("a.mp4"));

        // The chooser lists each folder with a count in brackets; the new Movies folder shows 0.
        assertEquals("Movies (0)", shadowOf(dialog()).getItems()[0].toString());
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        // The progress text ends with a done/total counter, here one of one.
        assertTrue(shadowOf(a.getProgressDialog()).getMessage().toString().endsWith("(1/1)"));
        assertEquals("1 of 1 videos were hidden in " + movies, result());
        assertEquals(1, hidden(movies));
        assertEquals(1, DbAdapter.getSingleInstance().getItems(DbAdapter.getSingleInstance().getFolderId("Movies"), 0, 0).size());
        assertFalse(new File(TestStorage.ROOT.toFile(), "Camera/a.mp4").exists());
        assertEquals(0, media.count("video"));
        // The positive button of the result dialog ends the activity.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void sharedVideosAreHiddenIntoNewFolderNotAnExistingName() throws Exception {
        SendTo a = share(video("a.mp4"), video("b.mp4"));
        // On the chooser, the positive button opens the new-folder dialog instead of picking a
        // folder.
        click(DialogInterface.BUTTON_POSITIVE);
        AlertDialog add = dialog();

        ((EditText) shadowOf(add).getView()).setText("   ");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isShowing());
        assertEquals(1, DbAdapter.getSingleInstance().getFolders().size());

        ((EditText) shadowOf(add).getView()).setText("Movies");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isShowing());
        assertEquals(a.getString(R.string.err_folder_exists), ShadowToast.getTextOfLatestToast());

        ((EditText) shadowOf(add).getView()).setText("Trips");
        // A new name creates the folder on disk with its thumbs directory, adds a database row
        // holding its full path, and then hides both shared videos into it.
        click(DialogInterface.BUTTON_POSITIVE);
        String trips = Common.getFullPath("Trips");
        assertTrue(new File(Common.getThumbsPath(trips)).isDirectory());
        long id = DbAdapter.getSingleInstance().getFolderId("Trips");
        assertEquals(trips, DbAdapter.getSingleInstance().getFolderPath(id));
        assertTrue(shadowOf(a.getProgressDialog()).getMessage().toString().endsWith("(2/2)"));
        assertEquals("2 of 2 videos were hidden in " + trips, result());
        assertEquals(2, hidden(trips));
        assertEquals(2, DbAdapter.getSingleInstance().getItems(id, 0, 0).size());
        assertEquals(0, media.count("video"));
    }

    @Test
    public void shareWithoutRowImportsNothing() throws Exception {
        // Id 99 was never inserted, so the URI has no media row and nothing is counted or hidden,
        // which gives "0 of 0".
        share(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 99));
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0 of 0 videos were hidden in " + movies, result());
        assertEquals(0, hidden(movies));
    }

    @Test
    public void cancellingNewFolderFinishes() throws Exception {
        SendTo a = share(video("a.mp4"));
        click(DialogInterface.BUTTON_POSITIVE);
        // Cancelling the new-folder dialog finishes the activity without creating a folder or
        // moving the shared file.
        click(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(a.isFinishing());
        assertEquals(1, DbAdapter.getSingleInstance().getFolders().size());
        assertTrue(new File(TestStorage.ROOT.toFile(), "Camera/a.mp4").exists());
    }
}
