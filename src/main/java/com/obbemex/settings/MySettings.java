/*
 * Stores one boolean saying whether the app shortcut is hidden, in its own preference file. It
 * reads false when never set, and each change is committed synchronously.
 */
package com.obbemex.settings;

import android.content.Context;

public class MySettings extends BaseSetting implements IMySettings {

    public static final String SHARED_PREFERENCE_NAME = "shared.preferences.settings";
    public static final String EXTRA_HIDE_SHORTCUT = "extras.hide_shortcut";

    public MySettings(Context context) {
        super(context, SHARED_PREFERENCE_NAME);
    }

    @Override
    public boolean isHideAppShortcut() {
        return get(EXTRA_HIDE_SHORTCUT, false);
    }

    @Override
    public void hideShortcut(boolean value) {
        set(EXTRA_HIDE_SHORTCUT, value).commit();
    }
}
