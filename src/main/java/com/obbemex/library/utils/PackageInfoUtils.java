/*
 * Looks up the PackageInfo of the context's own package once, at construction, and exposes its
 * version name and code. The constructor throws NameNotFoundException if the lookup fails.
 */
package com.obbemex.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtils {

    private PackageInfo pInfo;

    public PackageInfoUtils(Context context) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        String currentCtxPackage = context.getPackageName();
        // Flags of 0 request no optional sections; the version fields are filled in regardless.
        pInfo = manager.getPackageInfo(currentCtxPackage, 0);
    }

    public String versionName() {
        return pInfo.versionName;
    }

    public int versionCode() {
        return pInfo.versionCode;
    }

}
