/*
 * Checks start-up recovery and login logic below the UI. It covers rebuilding the database from
 * hidden files, checking and changing the PIN and recovery email through the encrypted config
 * file, and behaviour when that file is absent. setUp mounts test storage, installs PIN 1234 and
 * prepares encryption, which both rebuilding and login checks rely on.
 */
package com.obbemex.videolocker10;

import static org.junit.Assert.*;

import android.app.Application;

import database.DbAdapter;

import encryption.VideoEncryption;

import folders.CFolder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.LoginState;
import testutil.TestStorage;
import util.AppConfiguration;

@RunWith(RobolectricTestRunner.class)
public class CoreRecoveryLoginTest {
    private static final String EMAIL = "owner@example.org";
    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = TestStorage.mount();
        LoginState.installed(EMAIL, "1234", EMAIL);
        // setupEncryption must succeed here, or later encrypt calls and login checks in the tests
        // would have no key.
        assertTrue(VideoLocker.setupEncryption(app));
    }

    @Test
    public void recoverFolderRebuildsRowsFromHiddenFilesAndLeavesThemEncrypted() throws Exception {
        String folder = Common.getFullPath("Trip");
        new File(folder).mkdirs();
        // An empty folder checks that recovery keeps folders holding no videos, with a count of 0.
        new File(Common.getFullPath("Empty")).mkdirs();
        File src = new File(root, "clip.mp4");
        byte[] plain = new byte[9000];
        Arrays.fill(plain, (byte) 7);
        FileUtils.writeByteArrayToFile(src, plain);
        VideoEncryption enc = new VideoEncryption(app);
        enc.setAsTest();
        assertTrue(enc.encryptVideo(folder, src.getPath(), -1, 0));
        File hidden = new File(folder, "clip.mp4.vl");
        byte[] encrypted = FileUtils.readFileToByteArray(hidden);

        StartUpHandler suh = new StartUpHandler();
        assertTrue(suh.isConfigFileExists());
        suh.recoverFolder(app);

        List<CFolder> folders = DbAdapter.getSingleInstance().getFolders();
        // Folders come back ordered by name, Empty before Trip, and the item name drops the .vl
        // suffix.
        assertEquals(2, folders.size());
        assertEquals("Empty", folders.get(0).getName());
        assertEquals(0, folders.get(0).getCount());
        assertEquals("Trip", folders.get(1).getName());
        assertEquals(folder, folders.get(1).getPath());
        assertEquals(1, folders.get(1).getCount());
        assertEquals("clip.mp4", DbAdapter.getSingleInstance().getItems(folders.get(1).get_id(), 0, 0).get(0).getFileName());
        // Recovery only reads the hidden file: its bytes stay the same and no plain clip.mp4
        // appears.
        assertArrayEquals(encrypted, FileUtils.readFileToByteArray(hidden));
        assertFalse(new File(folder, "clip.mp4").exists());

        // newInstallation wipes the root directory, config file included.
        suh.newInstallation();
        assertFalse(new File(Common.getRootPath()).exists());
        assertFalse(suh.isConfigFileExists());
    }

    @Test
    public void loginChecksPinAndEmailThroughTheConfigFile() throws Exception {
        LoginState.installed(EMAIL, "0123", EMAIL);
        VideoLocker.setupEncryption(app);
        String stored = FileUtils.readFileToString(new File(AppConfiguration.VIDEO_CONFIG_PATH), "UTF-8");
        // The PIN and email appear in the file only in encrypted form.
        assertFalse(stored.contains("0123") || stored.contains(EMAIL));

        Login login = Login.reinit();
        assertTrue(login.isMatchEx("0123"));
        // The app check needs the exact PIN with its leading zero. The widget check also accepts
        // 123, the form the calculator display shows.
        assertFalse(login.isMatchEx("123"));
        assertTrue(login.isMatchExWidget("123"));
        assertFalse(login.isMatchEx("9999"));
        assertEquals(EMAIL, login.getRecoveryEmail());

        // Both changes reach the config file, since reinit reads them back.
        assertTrue(login.changePassword("5678"));
        assertTrue(login.changeRecoveryEmail("new@example.org"));
        login = Login.reinit();
        assertTrue(login.isMatchEx("5678"));
        assertEquals("new@example.org", login.getRecoveryEmail());
    }

    @Test
    public void missingConfigFile() throws Exception {
        // With the config file removed, every path reports it absent. No PIN matches, getPassword
        // throws ResultErrorException, and reading the configuration throws
        // ConfigNotFoundException.
        FileUtils.deleteQuietly(new File(AppConfiguration.VIDEO_CONFIG_PATH));
        assertFalse(library.FileUtils.isConfigFileExist());
        assertFalse(new StartUpHandler().isConfigFileExists());
        Login login = Login.reinit();
        assertFalse(login.isMatchEx("1234"));
        try {
            login.getPassword();
            fail("no PIN is stored");
        } catch (ResultErrorException expected) {
        }
        try {
            new AppConfiguration(AppConfiguration.VIDEO_CONFIG_PATH).getAppConfiguration();
            fail();
        } catch (AppConfiguration.ConfigNotFoundException expected) {
        }
    }
}
