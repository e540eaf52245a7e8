/*
 * Caches the device's three-letter country code in private shared preferences on first
 * construction and classifies it against a fixed country set. Later instances read the stored
 * value, so a later locale change is not picked up.
 */
package com.obbemex.library

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources

class LocationResolver(private val context: Context) {
    private val prefs: SharedPreferences
    private var ISO3Country: String? = null

    val country: String?
        get() = prefs.getString(PREFS_COUNTRY, null)

    val isTierOne: Boolean
        get() {

            val country = country
            // An unknown country counts as tier one; a stored "DEU" is in VALUES and gives true,
            // while "BRA" gives false.
            return country == null || VALUES.contains(country)
        }

    init {

        prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
        if (country == null) {
            try {
                val locale = Resources.getSystem().configuration.locale
                // Throws when the locale has no three-letter code, leaving the country unset.
                val iso3Country = locale.isO3Country
                prefs.edit().putString(PREFS_COUNTRY, iso3Country).commit()
            } catch (e: Exception) {
                // country stays unknown
            }

        }
    }

    companion object {
        private val SHARED_PREFS_NAME = "com.obbemex.photolocker.location"
        private val PREFS_COUNTRY = "com.obbemex.photolocker.location.country"
        private val VALUES = hashSetOf("AUS", "AUT", "BHR", "BEL", "CAN", "DNK", "FIN", "FRA", "DEU", "IRL", "ISR", "ITA", "JPN", "KWT", "LUX", "NLD", "NZL", "NOR", "ESP", "SWE", "CHE", "ARE", "GBR", "USA")
    }
}
