/*
 * Wraps one named SharedPreferences file, opened in private mode. Typed get overloads fall back to
 * a caller default, and set overloads stage one value. Each set returns the editor, so the caller
 * decides when to persist it.
 */
package com.obbemex.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSetting {

    private SharedPreferences mSp;
    private Context mContext;

    public BaseSetting(Context context, String sp) {
        mContext = context;
        mSp = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
    }

    /**
     * The overload is picked by the default's type. If a value of another type is stored under the
     * same key, SharedPreferences throws ClassCastException.
     */
    protected boolean get(String key, boolean defaultBoolean) {
        return mSp.getBoolean(key, defaultBoolean);
    }

    protected String get(String key, String defaultString) {
        return mSp.getString(key, defaultString);
    }

    protected int get(String key, int defaultInt) {
        return mSp.getInt(key, defaultInt);
    }

    protected long get(String key, long defaultValue) {
        return mSp.getLong(key, defaultValue);
    }

    protected float get(String key, float defaultValue) {
        return mSp.getFloat(key, defaultValue);
    }

    /**
     * Nothing is written until commit or apply is called on the returned editor, and more puts can
     * be chained on it before that.
     */
    protected SharedPreferences.Editor set(String key, String value) {
        return edit().putString(key, value);
    }

    protected SharedPreferences.Editor set(String key, boolean value) {
        return edit().putBoolean(key, value);
    }

    protected SharedPreferences.Editor set(String key, int value) {
        return edit().putInt(key, value);
    }

    protected SharedPreferences.Editor set(String key, float value) {
        return edit().putFloat(key, value);
    }

    private SharedPreferences.Editor edit() {
        return mSp.edit();
    }
}
