/*
 * Reads the welcome promo's day count and launch value from remote config and returns them as a
 * Config without any checks.
 */
package com.obbemex.libraries.promo.data

import com.obbemex.libraries.promo.FirebaseRemoteConfigManager

class WelcomePromoRepository(val firebaseRemoteConfigManager: FirebaseRemoteConfigManager) {

    fun get() : Config {

        val days = firebaseRemoteConfigManager.getLong("vl_welcome_promo_days")
        val launch = firebaseRemoteConfigManager.getLong("vl_welcome_promo_launch")

        return Config(days, launch)
    }

    data class Config(
            var days : Long,
            var launch : Long)
}
