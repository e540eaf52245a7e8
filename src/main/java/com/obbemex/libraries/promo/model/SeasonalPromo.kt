/*
 * Seasonal promotion that adds remote fields and a parsed color config to BasePromo. Its upgrade
 * and percent-off texts are fixed string resources. isValid is computed fresh on each read from
 * the clock and the enabled flag.
 */
package com.obbemex.libraries.promo.model

import com.obbemex.libraries.promo.R
import com.obbemex.libraries.promo.base.BasePromo

class SeasonalPromo(skuInfo: SkuInfo,
                    var id: Long,
                    startDate: Long,
                    endDate: Long,
                    var backgroundUrl: String?,
                    var iconUrl: String?,
                    var isEnabled: Boolean,
                    var discount: Long,
                    var textExtra: String?, val clrConfig : SeasonalPromoColorConfig) : BasePromo(skuInfo, startDate, endDate,  R.string.promo_premium_upgrade, R.string.promo_percent_off) {

    /**
     * True only when the promo is enabled, its range is ordered and the current time lies strictly
     * inside it; with start 1000 and end 2000 it is true at 1500 but false at exactly 1000 or
     * 2000.
     */
    override val isValid: Boolean
        get() {
            if (!isEnabled) {
                return false
            }

            val currentDate = System.currentTimeMillis()

            if (startDate > endDate) {
                return false
            }

            return currentDate > startDate && currentDate < endDate
        }

    /**
     * Debug text with one field per line; id and clrConfig are left out.
     */
    override fun toString(): String {
        var info = ""

        info += "backgroundUrl: " + backgroundUrl + "\n"
        info += "iconUrl: " + iconUrl + "\n"
        info += "isEnabled: " + isEnabled + "\n"
        info += "discount: " + discount + "\n"
        info += "start date: " + startDate + "\n"
        info += "end date: " + endDate + "\n"
        info += "Text Extra: " + textExtra + "\n"

        return info
    }
}
