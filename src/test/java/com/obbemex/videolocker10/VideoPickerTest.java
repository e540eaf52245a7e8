/*
 * Tests VideoPicker, which lists the videos of one media-store album at a time and hides the
 * selected ones into a folder given by its database id. setUp mounts the test media store, sets
 * the static Common.SECRET_KEY, and creates the Movies folder on disk and in the database. start()
 * opens the picker with a recent pause time, so it is not logged out while starting. The hide runs
 * as an AsyncTask, so one test captures that task's runnable and logs out before running it.
 */
package com.obbemex.videolocker10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import database.DbAdapter;

import encryption.Encryption;

import folders.CFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import testutil.TestMediaStore;
import testutil.TestStorage;

@RunWith(RobolectricTestRunner.class)
public class VideoPickerTest {
    private TestMediaStore media;
    private long folderId;
    private String folderPath;

    @Before
    public void setUp() throws Exception {
        media = TestMediaStore.mount();
        // SECRET_KEY is static, so each test starts with a fresh key; one test sets it back to
        // null after the picker opens.
        Common.SECRET_KEY = Encryption.generateKey("owner@example.com");
        folderPath = Common.getFullPath("Movies");
        new File(folderPath).mkdirs();
        // The folder row's id is what the picker receives as its "_id" extra.
        folderId = DbAdapter.getSingleInstance().createFolder(new CFolder(0, "Movies", folderPath, false));
    }

    private VideoPicker start() {
        // paused just now, with a margin for a slow first start (the screen logs out after 5 s)
        ((MyApplication) RuntimeEnvironment.getApplication()).mLastPause = System.currentTimeMillis() + 60000;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPicker.class).putExtra("_id", folderId);
        VideoPicker a = Robolectric.buildActivity(VideoPicker.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A picker that logged itself out would already be finishing, so this guards every test
        // against a startup logout.
        assertFalse(a.isFinishing());
        return a;
    }

    private static Spinner spinner(VideoPicker a) {
        // The album spinner sits in the action bar's custom view, not in the activity layout.
        return (Spinner) a.getSupportActionBar().getCustomView().findViewById(R.id.spinner);
    }

    private static void select(Spinner s, int position) {
        s.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(GridView g, int position) {
        // The child view at the same index is passed, and the position doubles as the item id.
        g.performItemClick(g.getChildAt(position), position, position);
    }

    @Test
    public void hidesSelectedVideosOfChosenAlbumIntoFolder() throws Exception {
        media.add("video", "Camera", "a.mp4");
        media.add("video", "Camera", "b.mp4");
        media.add("video", "Camera", "c.mp4");
        media.add("video", "Trips", "d.mp4");
        // The image goes into a separate "Photos" album, which must not appear, so the spinner
        // lists only the two video albums.
        media.add("images", "Photos", "e.jpg");
        VideoPicker picker = start();

        Spinner s = spinner(picker);
        assertEquals(2, s.getCount());
        assertEquals("Camera", s.getItemAtPosition(0));
        assertEquals("Trips", s.getItemAtPosition(1));
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        // The grid shows only the selected album: 3 videos for Camera and 1 for Trips.
        assertEquals(3, grid.getCount());
        select(s, 1);
        assertEquals(1, grid.getCount());
        select(s, 0);
        assertEquals(3, grid.getCount());

        View hide = picker.findViewById(R.id.btn_hide);
        // Hide stays disabled until at least one video is selected.
        assertFalse(hide.isEnabled());
        click(grid, 0);
        click(grid, 1);
        hide.performClick();
        // Idling lets the hide task finish and post its result on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        File[] hidden = new File(folderPath).listFiles((d, n) -> n.endsWith(".vl"));
        assertEquals(2, hidden.length);
        assertEquals(2, DbAdapter.getSingleInstance().getItems(folderId, 0, 0).size());
        assertFalse(new File(TestStorage.ROOT.toFile(), "Camera/a.mp4").exists());
        assertFalse(new File(TestStorage.ROOT.toFile(), "Camera/b.mp4").exists());
        // The unselected c.mp4 stays, so 2 of the 4 video rows are left and the grid shrinks to
        // the one remaining Camera video.
        assertTrue(new File(TestStorage.ROOT.toFile(), "Camera/c.mp4").exists());
        assertEquals(2, media.count("video"));
        assertEquals(1, grid.getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("2 of 2 videos were hidden in " + folderPath, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAlbumsOpensEmpty() {
        VideoPicker picker = start();

        // With no albums, the spinner gets no adapter and the empty view shows.
        assertNull(spinner(picker).getAdapter());
        assertEquals(0, ((GridView) picker.findViewById(R.id.grid)).getCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void withoutKeyHidesNothing() throws Exception {
        media.add("video", "Camera", "a.mp4");
        VideoPicker picker = start();
        // The key is cleared after the picker opened, so the check made when hide is pressed is
        // what refuses the work.
        Common.SECRET_KEY = null;

        GridView grid = (GridView) picker.findViewById(R.id.grid);
        click(grid, 0);
        picker.findViewById(R.id.btn_hide).performClick();

        assertEquals(picker.getString(R.string.err_init_key_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(TestStorage.ROOT.toFile(), "Camera/a.mp4").exists());
        // Nothing is written to the folder, not even a thumbs directory.
        assertEquals(0, new File(folderPath).list().length);
    }

    @Test
    public void logoutStopsHide() throws Exception {
        media.add("video", "Camera", "a.mp4");
        VideoPicker picker = start();
        List<Runnable> queued = new ArrayList<Runnable>();
        // AsyncTask runnables are collected instead of being run, so the logout below happens
        // while the hide is still queued.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);

        click((GridView) picker.findViewById(R.id.grid), 0);
        picker.findViewById(R.id.btn_hide).performClick();
        LoginControl.startLoginScreen(picker);
        shadowOf(Looper.getMainLooper()).idle();
        // When the queued hide finally runs after the logout, it leaves the source in place and
        // the folder empty.
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picker.isFinishing());
        assertTrue(new File(TestStorage.ROOT.toFile(), "Camera/a.mp4").exists());
        assertEquals(0, new File(folderPath).list().length);
    }
}
