/*
 * Converts eight color strings into color ints once, at construction, so callers only ever see
 * ints. Each property initializer goes through parseColor. That falls back to white whenever
 * Color.parseColor throws, for example on an empty or malformed string.
 */
package com.obbemex.libraries.promo.model

import android.graphics.Color
import android.support.annotation.ColorInt

class SeasonalPromoColorConfig(
        clrDisc: String,
        clrDiscDesc: String,
        clrTextExtra: String,
        clrTime: String,
        clrTimeUnit: String,
        clrTextLeft: String,
        clrDesc: String,
        clrBackgroundDesc: String) {

    @ColorInt
    var clrDisc: Int = parseColor(clrDisc)

    @ColorInt
    var clrDiscDesc: Int = parseColor(clrDiscDesc)

    @ColorInt
    var clrTextExtra: Int = parseColor(clrTextExtra)

    @ColorInt
    var clrTime: Int = parseColor(clrTime)

    @ColorInt
    var clrTimeUnit: Int = parseColor(clrTimeUnit)

    @ColorInt
    var clrTextLeft: Int = parseColor(clrTextLeft)

    @ColorInt
    var clrDesc: Int = parseColor(clrDesc)

    var clrBackgroundDesc: Int = parseColor(clrBackgroundDesc)

    @ColorInt
    private fun parseColor(colorString: String) : Int {

        val defaultColor = Color.WHITE

        // Catching Exception also covers the IllegalArgumentException raised for unknown color
        // names.
        return try {
            Color.parseColor(colorString)
        } catch (e: Exception) {
            defaultColor
        }
    }
}
