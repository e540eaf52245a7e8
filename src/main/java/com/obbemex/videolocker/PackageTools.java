/*
 * Turns an app component on or off through PackageManager and reports whether it is explicitly
 * disabled. Two shortcuts apply this to the LoginScreen component.
 */
package com.obbemex.videolocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.obbemex.videolocker10.LoginScreen;

public class PackageTools {

    public static void setPackageEnabled(Context context, Class componentClass, boolean enabled) {
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ComponentName component = new ComponentName(context, componentClass);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive after the change. Enabling writes the
        // explicit enabled state rather than restoring the manifest default.
        pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
    }

    public static boolean isComponentDisabled(Context context, Class componentClass) {
        ComponentName component = new ComponentName(context, componentClass);
        PackageManager pm = context.getPackageManager();
        // Only the explicit disabled state counts, so a component left at its manifest default
        // reports false.
        return pm.getComponentEnabledSetting(component) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public static boolean isLoginScreenDisabled(Context context) {
        return isComponentDisabled(context, LoginScreen.class);
    }

    public static void setLoginScreenEnabled(Context context, boolean enabled) {
        setPackageEnabled(context, LoginScreen.class, enabled);
    }
}
