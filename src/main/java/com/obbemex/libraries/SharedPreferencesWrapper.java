/*
 * Wraps one named SharedPreferences file opened in multi-process mode, giving typed getters with
 * defaults and typed put methods.
 */
package com.obbemex.libraries;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesWrapper {

    private SharedPreferences mSp;

    public SharedPreferencesWrapper(Context mContext, String spName) {
        // The file is opened by the name the caller passes and is shared by every wrapper created
        // with that name.
        mSp = mContext.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
    }

    public SharedPreferences.Editor edit(){
        // Changes made through this editor are written only when the caller commits or applies
        // them, unlike put, which commits on its own.
        return mSp.edit();
    }

    public void put(final String key, final String value) {
        // Each put opens its own editor and commits synchronously, so writing several keys this
        // way touches storage once per key.
        mSp.edit().putString(key, value).commit();
    }

    public void put(final String key, final boolean value) {
        mSp.edit().putBoolean(key, value).commit();
    }

    public void put(final String key, final int value) {
        mSp.edit().putInt(key, value).commit();
    }

    public void put(final String key, final long value) {
        mSp.edit().putLong(key, value).commit();
    }

    public void put(final String key, final float value) {
        mSp.edit().putFloat(key, value).commit();
    }

    public String getString(final String key, final String aDefault) {
        return mSp.getString(key, aDefault);
    }

    public boolean getBoolean(final String key, final boolean aDefault) {
        return mSp.getBoolean(key, aDefault);
    }

    public int getInt(final String key, final int aDefault) {
        return mSp.getInt(key, aDefault);
    }

    public float getFloat(final String key, final float aDefault) {
        return mSp.getFloat(key, aDefault);
    }

    public long getLong(final String key, final long aDefault) {
        return mSp.getLong(key, aDefault);
    }
}
