/*
 * Base class for configuration files: the constructor fixes mPath from the subclass's
 * getConfigPath, and the helpers check for that file or create it.
 */
package com.obbemex.videolocker.configs;

import android.text.TextUtils;

import com.obbemex.videolocker.IAppConfiguration;

import java.io.File;
import java.io.IOException;

public abstract class BaseAppConfiguration implements IAppConfiguration {

    protected String mPath;

    public BaseAppConfiguration() {
        // getConfigPath is called during construction, before subclass instance fields are set, so
        // its value must not depend on them.
        if (TextUtils.isEmpty(getConfigPath())) throw new IllegalArgumentException("Config file must be declared inside the class ");
        else mPath = getConfigPath();
    }

    @Override
    public boolean isConfigExist() {
        return new File(mPath).exists();
    }

    @Override
    public boolean createAppConfigFile() {
        try {
            // Returns false when the file already exists. createNewFile throws IOException when
            // the parent directory is missing, and that case also ends here as false.
            return new File(mPath).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
}
