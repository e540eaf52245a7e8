/*
 * Stores the user's email, password and version 1 encryption key as a Java properties file on
 * external storage. getConfig loads the file into the shared mPropertiesConfig and wraps the three
 * values in an AppConfig. The save methods write these entries back, and the two-argument save
 * keeps the existing version 1 key by reading the file first. isConfigValid treats the config as
 * usable only when both email and password are non-empty.
 */
package com.obbemex.videolocker.configs;

import android.os.Environment;
import android.text.TextUtils;

import com.obbemex.videolocker.ConfigNotFoundException;
import com.obbemex.videolocker.IAppConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class AppConfigurationV2 extends BaseAppConfiguration implements IAppConfiguration {

    /**
     * The path is static, so it is already set when the base constructor calls getConfigPath,
     * before this class's instance fields are initialised.
     */
    public static final String VIDEO_CONFIG_PATH = Environment.getExternalStorageDirectory() + "/.VL/.config2.dat";

    public static final String PROPERTIES_EMAIL = "user_email";
    public static final String PROPERTIES_PASSWORD = "user_pass";
    public static final String PROPERTIES_ENCRYPTION_V1 = "user_encryption_v1";

    /**
     * Shared by reads and writes: load adds the file's entries to whatever the map already holds,
     * and store writes every entry in it.
     */
    private Properties mPropertiesConfig = new Properties();

    @Override
    public AppConfig getConfig() throws ConfigNotFoundException {
        try (FileInputStream in = new FileInputStream(new File(mPath))) {
            mPropertiesConfig.load(in);
            return new AppConfig(mPropertiesConfig.getProperty(PROPERTIES_EMAIL),
                    mPropertiesConfig.getProperty(PROPERTIES_PASSWORD),
                    mPropertiesConfig.getProperty(PROPERTIES_ENCRYPTION_V1));

        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure, including a missing file, is reported as ConfigNotFoundException.
            throw new ConfigNotFoundException("IO Exception");
        }
    }

    @Override
    public boolean saveAppConfig(String password, String email) {
        try {
            // Returns false when the file cannot be read, since there is then no version 1 key to
            // keep.
            return saveAppConfig(password, email, getConfig().getEncryptionKeyV1());
        } catch (ConfigNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean saveAppConfig(String password, String email, String keyEncryptionV1) {
        // Creates an empty file first when none exists, and returns false if that creation fails.
        if (!isConfigExist() && !createAppConfigFile())
            return false;

        // Properties rejects null keys and values, so all three arguments must be non-null.
        mPropertiesConfig.put(PROPERTIES_EMAIL, email);
        mPropertiesConfig.put(PROPERTIES_PASSWORD, password);
        mPropertiesConfig.put(PROPERTIES_ENCRYPTION_V1, keyEncryptionV1);

        // With append set to false the file is truncated, so the old contents are replaced by the
        // full set of properties.
        try (FileOutputStream out = new FileOutputStream(mPath, false)) {
            mPropertiesConfig.store(out, "");
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isConfigValid() {
        try {
            AppConfig conf = getConfig();
            if (!TextUtils.isEmpty(conf.getEmail()) && !TextUtils.isEmpty(conf.getPassword()))
                return true;
        } catch (ConfigNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String getConfigPath() {
        return VIDEO_CONFIG_PATH;
    }
}
