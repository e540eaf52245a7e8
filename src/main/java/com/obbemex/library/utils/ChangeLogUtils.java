/*
 * Saves, in its own preferences store, the version code for which the change log was last shown,
 * and compares it with the installed package's version code. A caller checks shouldShowChangedLog,
 * shows the log, then calls setToCurrentVersion so later checks return false until the version
 * code rises.
 */
package com.obbemex.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obbemex.settings.BaseSetting;

/**
 * A helper class to show changed log
 * <p>
 * to use it:
 * check whether [shouldShowChangedLog()] then call [setToCurrentVersion()]
 * You must call [setToCurrentVersion()] after you show it.
 */
public class ChangeLogUtils extends BaseSetting {
    public static final String EXTRA_VERSION = "extras.version";
    public static final String SHARED_PREFERENCE_NAME = "preferences.change_log";

    public static final int INVALID_VERSION = -1;
    private PackageInfoUtils mPackageInfoUtils;

    public ChangeLogUtils(Context context) throws PackageManager.NameNotFoundException {
        super(context, SHARED_PREFERENCE_NAME);
        mPackageInfoUtils = new PackageInfoUtils(context);
    }

    public int getVersion() {
        return get(EXTRA_VERSION, INVALID_VERSION);
    }

    public void setVersion(int verisonCode) {
        set(EXTRA_VERSION, verisonCode).commit();
    }

    public void setToCurrentVersion() {
        setVersion(mPackageInfoUtils.versionCode());
    }

    public boolean shouldShowChangedLog() {
        int currentVersion = mPackageInfoUtils.versionCode();
        int savedVersion = getVersion();
        // A missing key reads back as -1, so when no version has been saved the log is shown.
        if (savedVersion == INVALID_VERSION)
            return true;
        // Only a strictly higher version counts: saved 12 with installed 13 gives true, while
        // saved 12 with installed 12 or 11 gives false.
        return currentVersion > savedVersion;
    }
}
