/*
 * Drives the album screen under Robolectric against a logged-in fixture folder named Movies. It
 * covers listing, sorting, playback, unhiding, deleting and the empty state. Each test builds its
 * files through hideThree or FolderFixtures, opens the activity with open, and reads back what the
 * grid shows through names and grid. Assertions compare the grid's adapter order, the hidden .vl
 * files under path and the database rows, so all three must agree after every action. Sorting and
 * selection go through the same menu, dialog and listener paths a user triggers.
 */
package com.obbemex.videolocker10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import database.DbAdapter;

import folders.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import testutil.FolderFixtures;
import testutil.LoginState;
import testutil.TestStorage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumContentsTest {
    /**
     * Distinct sizes of 100, 300 and 200 bytes make size sorting observable: descending order is b
     * (300), c (200), a (100). The seed makes each array's contents differ, so round-trip
     * comparisons can tell the files apart.
     */
    private static final byte[] A = bytes(100, 1), B = bytes(300, 2), C = bytes(200, 3);
    private Context app;
    private String path;

    /**
     * Fills size bytes with i * seed + seed, truncated to a byte; for seed 2 the array starts 2,
     * 4, 6.
     */
    private static byte[] bytes(int size, int seed) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * seed + seed);
        }
        return b;
    }

    @Before
    public void setUp() throws Exception {
        // Logging in first keeps the activity from being sent to the login screen, and path is
        // resolved afterwards from the same storage setup.
        app = FolderFixtures.login();
        path = Common.getFullPath("Movies");
    }

    /**
     * Hides b, a, c in that order and returns the folder id; the listing expected straight after
     * opening follows this order.
     */
    private long hideThree() throws Exception {
        long id = FolderFixtures.folder("Movies");
        // Registers a frame for b's source file so the first cell, b, has a thumbnail to show.
        ShadowMediaMetadataRetriever.addFrame(new File(TestStorage.ROOT.toFile(), "src/b.mp4").getPath(), 1,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        FolderFixtures.hide("Movies", id, "b.mp4", B);
        // The 2 ms pauses give each hide its own moment, so the hide order cannot tie.
        Thread.sleep(2);
        FolderFixtures.hide("Movies", id, "a.mp4", A);
        Thread.sleep(2);
        FolderFixtures.hide("Movies", id, "c.mp4", C);
        return id;
    }

    /**
     * The extras carry the folder id, display name and storage path. Idling the main looper lets
     * posted loading work fill the grid before callers inspect it.
     */
    private ActivityController<AlbumContents> open(long id) {
        Intent i = new Intent(app, AlbumContents.class).putExtra("_id", id).putExtra("name", "Movies")
                .putExtra("path", path);
        ActivityController<AlbumContents> c = Robolectric.buildActivity(AlbumContents.class, i).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static GridView grid(AlbumContents a) {
        return (GridView) a.findViewById(R.id.video_grid);
    }

    /**
     * Reads file names through the adapter, so items not laid out as child views still count.
     */
    private static List<String> names(AlbumContents a) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid(a).getCount(); i++) {
            names.add(((MediaItem) grid(a).getItemAtPosition(i)).getFileName());
        }
        return names;
    }

    /**
     * Opens the sort dialog from the menu, finds it by its fragment tag SORT, checks one radio
     * button for the key and one for the direction, then confirms. The looper is idled before the
     * lookup because the fragment is committed asynchronously.
     */
    private static void sort(AlbumContents a, int type, int order) {
        shadowOf(a).clickMenuItem(R.id.menu_sort);
        ShadowLooper.idleMainLooper();
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SORT")).getDialog();
        ((RadioButton) d.findViewById(type)).setChecked(true);
        ((RadioButton) d.findViewById(order)).setChecked(true);
        LoginState.tap(d, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void listsWithThumbnailsInTheSavedOrder() throws Exception {
        long id = hideThree();
        AlbumContents a = open(id).get();
        assertEquals("[b.mp4, a.mp4, c.mp4]", names(a).toString());
        // Child 0 is b, the one file given a frame in hideThree.
        ImageView thumb = (ImageView) grid(a).getChildAt(0).findViewById(R.id.video_thumb);
        assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());

        sort(a, R.id.sort_name, R.id.order_ascending);
        assertEquals("[a.mp4, b.mp4, c.mp4]", names(a).toString());
        // A fresh activity still lists by name, so the chosen sort outlives the activity that
        // applied it.
        a = open(id).get();
        assertEquals("[a.mp4, b.mp4, c.mp4]", names(a).toString());
        sort(a, R.id.sort_size, R.id.order_descending);
        assertEquals("[b.mp4, c.mp4, a.mp4]", names(a).toString());
    }

    @Test
    public void playsARecoveredVideoWithTheLongGraceOnlyOnce() throws Exception {
        FolderFixtures.hide("Movies", -1, "a.mp4", A);
        // The file was hidden with folder id -1, so its database row comes only from recoverFolder
        // scanning the directory.
        new StartUpHandler().recoverFolder(app);
        ActivityController<AlbumContents> c = open(DbAdapter.getSingleInstance().getFolderId("Movies"));
        AlbumContents a = c.get();
        File hidden = new File(path, "a.mp4.vl");
        byte[] encrypted = FileUtils.readFileToByteArray(hidden);

        // A plain click outside selection mode plays the video: the hidden file is decrypted to a
        // readable file whose bytes must equal A.
        grid(a).performItemClick(grid(a).getChildAt(0), 0, 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertArrayEquals(A, FileUtils.readFileToByteArray(new File(view.getData().getPath())));

        MyApplication myApp = (MyApplication) app;
        c.pause().stop();
        // Moving the last pause 60 s back simulates a long stay in the player. Returning still
        // opens no login screen, the decrypted copy is removed, and the hidden file keeps its
        // bytes.
        myApp.mLastPause -= 60000;
        c.restart().resume();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertArrayEquals(encrypted, FileUtils.readFileToByteArray(hidden));
        assertFalse(new File(view.getData().getPath()).exists());

        c.pause();
        // A second pause of only 6 s now leads to LoginScreen, so the longer allowance covered
        // only the return from the player.
        myApp.mLastPause -= 6000;
        c.resume();
        LoginState.started(a, LoginScreen.class);
    }

    /**
     * Calls the long-click listener directly, which starts selection mode with that position
     * selected.
     */
    private static void select(AlbumContents a, int position) {
        GridView g = grid(a);
        g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(position), position, 0);
    }

    @Test
    public void unhidesToTheChosenElseTheDefaultLocation() throws Exception {
        long id = hideThree();
        File out = new File(TestStorage.ROOT.toFile(), "Out");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Settings.PREFS_DEFAULT_LOCATION, out.getPath()).commit();
        AlbumContents a = open(id).get();
        // Position 0 is b; the chosen default location receives it and the grid drops it.
        select(a, 0);
        shadowOf(a).clickMenuItem(R.id.menu_unhide);
        assertArrayEquals(B, FileUtils.readFileToByteArray(new File(out, "b.mp4")));
        assertFalse(new File(path, "b.mp4.vl").exists());
        assertEquals("[a.mp4, c.mp4]", names(a).toString());

        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(Settings.PREFS_DEFAULT_LOCATION).commit();
        // With b gone the list is [a, c], so position 1 is c. Because the preference was removed,
        // c goes to the app's default location.
        select(a, 1);
        shadowOf(a).clickMenuItem(R.id.menu_unhide);
        assertArrayEquals(C, FileUtils.readFileToByteArray(new File(Common.getDefaultUnhideLocation(), "c.mp4")));
        assertEquals(1, DbAdapter.getSingleInstance().getItems(id, 0, 0).size());
    }

    @Test
    public void deletesSelectedVideosAfterConfirmation() throws Exception {
        long id = hideThree();
        AlbumContents a = open(id).get();
        select(a, 1);
        // In selection mode a click on c adds it to the selection instead of starting playback, so
        // no activity follows.
        grid(a).performItemClick(grid(a).getChildAt(2), 2, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(a).clickMenuItem(R.id.menu_delete);
        // The file survives until the confirmation dialog's positive button is tapped.
        assertTrue(new File(path, "a.mp4.vl").exists());

        LoginState.tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(path, "a.mp4.vl").exists());
        assertFalse(new File(path, "c.mp4.vl").exists());
        assertEquals("[b.mp4]", names(a).toString());
        assertEquals(1, DbAdapter.getSingleInstance().getItems(id, 0, 0).size());
    }

    @Test
    public void anEmptyFolderShowsAnEmptyListAndAddsVideosThroughThePicker() {
        long id = FolderFixtures.folder("Movies");
        AlbumContents a = open(id).get();
        assertEquals(0, grid(a).getCount());
        // An empty folder shows the empty-state view, and the add menu starts VideoPicker with
        // this folder's id.
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_empty).getVisibility());
        shadowOf(a).clickMenuItem(R.id.menu_add_videos);
        assertEquals(id, LoginState.started(a, VideoPicker.class).getLongExtra("_id", -1));
    }
}
