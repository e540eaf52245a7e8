/*
 * Reads a seasonal promotion from remote config keys and builds a SeasonalPromo, or returns null
 * when the dates are unusable. get() fetches every value first. It then checks both date strings
 * and replaces an invalid discount with the default. Next it parses the dates to longs and
 * attaches a SkuInfo that has the lifetime and yearly flags set. The enabled flag is only stored
 * here; SeasonalPromo.isValid checks it when the promo is used.
 */
package com.obbemex.libraries.promo.data

import com.obbemex.libraries.promo.FirebaseRemoteConfigManager
import com.obbemex.libraries.promo.SeasonalPromoUtils
import com.obbemex.libraries.promo.base.ISeasonalPromoRepository
import com.obbemex.libraries.promo.model.SeasonalPromo
import com.obbemex.libraries.promo.model.SeasonalPromoColorConfig
import com.obbemex.libraries.promo.model.SkuInfo

class SeasonalPromoRepository(private val frcm: FirebaseRemoteConfigManager) : ISeasonalPromoRepository {

    /**
     * Shared helper for date checks, date parsing and percentage checks; it is created once for
     * each repository.
     */
    private val mUtils = SeasonalPromoUtils()

    override fun get() : SeasonalPromo? {

        val startDateStr = frcm.getString("vl_promo_start_date")
        val endDateStr = frcm.getString("vl_promo_end_date")
        val enabled = frcm.getBoolean("vl_promo_enabled")
        val backgroundUrl = frcm.getString("vl_promo_background_url")
        val iconUrl = frcm.getString("vl_promo_icon_url")
        var discount = frcm.getLong("vl_promo_discount")
        val textExtra = frcm.getString("vl_promo_text_extra")
        val id = frcm.getLong("vl_promo_id")

        // Color configuration
        val colorDiscount = frcm.getString("vl_promo_color_discount")
        val colorDiscountDescription = frcm.getString("vl_promo_color_disc_desc")
        val colorTextExtra = frcm.getString("vl_promo_color_text_extra")
        val colorTime = frcm.getString("vl_promo_color_time")
        val colorDescription = frcm.getString("vl_promo_color_desc")
        val colorTimeUnit = frcm.getString("vl_promo_color_time_unit")
        val colorTextLeft = frcm.getString("vl_promo_color_text_left")
        val colorBackgroundDiscount = frcm.getString("vl_promo_color_background_disc")

        // Any color string that fails to parse becomes white inside SeasonalPromoColorConfig, so
        // bad colors never make get() return null.
        val colors = mUtils.run {
            SeasonalPromoColorConfig(
                    colorDiscount,
                    colorDiscountDescription,
                    colorTextExtra,
                    colorTime,
                    colorTimeUnit,
                    colorTextLeft,
                    colorDescription,
                    colorBackgroundDiscount)
        }

        // Check the date
        val validStartDate = mUtils.isValidDate(startDateStr)
        val validEndDate = mUtils.isValidDate(endDateStr)

        // Either malformed date string drops the whole promo rather than guessing a range.
        if (!validStartDate || !validEndDate) {
            return null
        }

        // Check the discount percentage
        if (!mUtils.isValidPercentage(discount)) {
            // A value that isValidPercentage rejects is replaced, so the promo still shows with a
            // 50 percent discount.
            discount = DEFAULT_DISCOUNT_PERCENTAGE
        }

        // Parse the date for long value
        val parsedStartDate = mUtils.parseDate(startDateStr)
        val parsedEndDate = mUtils.parseDate(endDateStr)

        // A parsed value of 0L is treated as a parse failure.
        if (parsedStartDate == 0L || parsedEndDate == 0L) {
            return null
        }

        // Can specify whatever SKU have enabled
        val skuInfo= SkuInfo().apply {
            setHasLifeTimeSku(true)
            setHasYearSku(true)
        }

        // Argument order must match the SeasonalPromo constructor, where id comes before the two
        // dates.
        return SeasonalPromo(skuInfo,
                id,
                parsedStartDate,
                parsedEndDate,
                backgroundUrl,
                iconUrl,
                enabled,
                discount, textExtra, colors)
    }

    companion object {
        // Used when the remote discount is not a valid percentage
        private const val DEFAULT_DISCOUNT_PERCENTAGE = 50L
    }
}
