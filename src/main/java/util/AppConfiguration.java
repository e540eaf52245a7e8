/*
 * Reads and writes the one-line config file that pairs the encrypted PIN with the encrypted
 * recovery email. One fixed path serves the video store and one the image store, and each instance
 * is bound to a single path. saveAppConfig overwrites the file. getAppConfiguration reads it
 * trimmed and turns any read failure into ConfigNotFoundException, and isConfigValid builds on
 * that read.
 */
package util;

import android.os.Environment;

import com.obbemex.videolocker10.Common;
import com.obbemex.videolocker10.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

/**
 * The config file: one line holding the encrypted PIN and the encrypted recovery email,
 * separated by a space.
 */
public class AppConfiguration {
    public static final String VIDEO_CONFIG_PATH = Common.getRootPath() + "/" + Constants.CONFIG_NAME;
    public static final String IMAGE_CONFIG_PATH = Environment.getExternalStorageDirectory() + "/"
            + Constants.IMAGE_FOLDER_STORAGE + "/" + Constants.CONFIG_NAME;

    /**
     * The same charset is used for writing and reading, so the two match whatever the device
     * default is.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String mPath;

    public AppConfiguration(String path) {
        mPath = path;
    }

    public static AppConfiguration makeAppConfig(String path) {
        return new AppConfiguration(path);
    }

    /** True when the file holds both fields. */
    public boolean isConfigValid() {
        try {
            // Splitting on one space must give exactly two pieces: "abc xyz" gives 2, an empty
            // file gives one empty piece, and a double space or a third field gives 3.
            return getAppConfiguration().trim().split(" ").length == 2;
        } catch (ConfigNotFoundException e) {
            return false;
        }
    }

    public boolean saveAppConfig(String encPass, String encEmail) {
        try {
            FileUtils.writeStringToFile(new File(mPath), encPass + " " + encEmail, UTF8);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getAppConfiguration() throws ConfigNotFoundException {
        try {
            return FileUtils.readFileToString(new File(mPath), UTF8).trim();
        } catch (IOException e) {
            throw new ConfigNotFoundException(mPath);
        }
    }

    public static class ConfigNotFoundException extends Exception {
        private static final long serialVersionUID = 1L;

        public ConfigNotFoundException(String path) {
            super("No config file at " + path);
        }
    }
}
