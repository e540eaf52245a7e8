/*
 * Wraps one FirebaseRemoteConfig instance behind a lazily created shared manager. Construction
 * applies settings and the in-app defaults from R.xml.defaults, so getters return those defaults
 * until fetched values are activated. Callers run fetch, wait for its listener, then call
 * activateFetched. Only after that do the typed getters, which each pass straight through to
 * FirebaseRemoteConfig, see the fetched values.
 */
package com.obbemex.libraries.promo

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseRemoteConfigManager {
    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Minimum age in seconds that cached values must reach before fetch goes back to the server:
     * 12 * 60 * 60 = 43200 seconds, which is twelve hours.
     */
    private var cacheExpiration: Long = 12 * 60 * 60

    init {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        remoteConfig.setConfigSettings(configSettings)
        remoteConfig.setDefaults(R.xml.defaults)

        if (configSettings.isDeveloperModeEnabled) {
            cacheExpiration = 0
        }
    }


    /**
     * The listener fires when the download finishes, whether or not it succeeded. Fetched values
     * stay inactive until activateFetched is called.
     */
    fun fetch(onCompleteListener: OnCompleteListener<Void>) {
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(onCompleteListener)
    }

    fun activateFetched() {
        remoteConfig.activateFetched()
    }

    fun getBoolean(key: String): Boolean {
        return remoteConfig.getBoolean(key)
    }

    fun getBoolean(key: String, nameSpace: String): Boolean {
        return remoteConfig.getBoolean(key, nameSpace)
    }

    fun getByteArray(key: String, nameSpace: String): ByteArray {
        return remoteConfig.getByteArray(key, nameSpace)
    }

    fun getByteArray(key: String): ByteArray {
        return remoteConfig.getByteArray(key)
    }

    fun getDouble(key: String): Double {
        return remoteConfig.getDouble(key)
    }

    fun getDouble(key: String, nameSpace: String): Double {
        return remoteConfig.getDouble(key, nameSpace)
    }

    fun getLong(key: String): Long {
        return remoteConfig.getLong(key)
    }

    fun getLong(key: String, nameSpace: String): Long {
        return remoteConfig.getLong(key, nameSpace)
    }

    fun getString(key: String): String {
        return remoteConfig.getString(key)
    }

    fun getString(key: String, nameSpace: String): String {
        return remoteConfig.getString(key, nameSpace)
    }

    companion object {
        private var sConfig: FirebaseRemoteConfigManager? = null

        /**
         * Creates the manager on the first call and returns that same object on every later call.
         */
        fun getInstance(): FirebaseRemoteConfigManager {
            if (sConfig == null) {
                sConfig = FirebaseRemoteConfigManager()
            }
            return sConfig ?: throw NullPointerException()
        }
    }
}
