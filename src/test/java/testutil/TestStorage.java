package testutil;

import android.os.Environment;

import com.obbemex.videolocker10.Common;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Mounted external storage at one fixed, emptied folder for each test: the app keeps paths made
 * from it in static fields, which outlive one test's own temporary folder.
 */
public class TestStorage {
    public static final Path ROOT = Paths.get("target", "sdcard").toAbsolutePath();

    public static File mount() {
        FileUtils.deleteQuietly(ROOT.toFile());
        ROOT.toFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(ROOT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Common.SECRET_KEY = null;
        return ROOT.toFile();
    }
}
