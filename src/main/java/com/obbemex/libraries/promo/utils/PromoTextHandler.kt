/*
 * For promo id 1, handleText looks up the device locale through systemLocale inside a try that
 * discards any exception; other ids skip the lookup.
 */
package com.obbemex.libraries.promo.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils

import java.util.Locale

object PromoTextHandler {

    fun handleText(context: Context, promoId: Long): String {
        var text = ""
        if (promoId == 1L) {
            try {
                val locale = systemLocale()
                val language = locale.language
                if (!TextUtils.isEmpty(locale.country) || !TextUtils.isEmpty(language)) {
                }
            } catch (e: Exception) {
                // ignoring
            }

        }
        return text
    }


    /**
     * Reads the system configuration rather than the app's, taking the first list entry on Android
     * N and later and the legacy single locale before that.
     */
    fun systemLocale(): Locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0)
        } else {
            Resources.getSystem().configuration.locale
        }

}
