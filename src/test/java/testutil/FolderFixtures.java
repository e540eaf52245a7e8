package testutil;

import android.content.Context;

import com.obbemex.videolocker10.Common;
import com.obbemex.videolocker10.MyApplication;
import com.obbemex.videolocker10.VideoLocker;

import database.DbAdapter;

import encryption.VideoEncryption;

import folders.CFolder;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;

/** A logged-in vault, its folders and videos hidden by VideoEncryption. */
public class FolderFixtures {
    public static final String PIN = "1234";

    /** Installed, then logged in as LoginScreen leaves it: the key set up, the grace from now. */
    public static Context login() throws Exception {
        Context app = LoginState.start();
        LoginState.installed(LoginState.ACCOUNT, PIN, "me@mail.example");
        VideoLocker.setupEncryption(app);
        ((MyApplication) app).mLastPause = System.currentTimeMillis();
        return app;
    }

    /** A folder on disk, with its .thumbs, and its row; returns its id. */
    public static long folder(String name) {
        String path = Common.getFullPath(name);
        new File(Common.getThumbsPath(path)).mkdirs();
        return DbAdapter.getSingleInstance().saveFolder(new CFolder(0L, name, path, false));
    }

    /** Hides a "video" of these bytes under that name; the row is written unless folderId < 0. */
    public static void hide(String folder, long folderId, String name, byte[] bytes) throws Exception {
        File src = new File(TestStorage.ROOT.toFile(), "src/" + name);
        FileUtils.writeByteArrayToFile(src, bytes);
        VideoEncryption ve = new VideoEncryption(RuntimeEnvironment.getApplication());
        if (folderId < 0) {
            ve.setAsTest();
        }
        ve.encryptVideo(Common.getFullPath(folder), src.getPath(), -1, folderId);
    }
}
