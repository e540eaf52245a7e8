/*
 * String constants naming configuration parameters, grouped by prefix. The holiday promo settings
 * share one prefix: on/off, discount, id, start and end date, image URLs, extra text and a set of
 * colours. The welcome promo settings, days and launch, share another. Each public value is its
 * prefix joined at compile time to a short suffix, so changing a prefix renames every key in its
 * group.
 */
package com.obbemex.libraries.promo

object Constants {
    /**
     * Private, so only the full keys are visible outside this object, not the bare prefix.
     */
    private const val HOLIDAY_PROMO = "vl_promo_"

    const val HOLIDAY_PROMO_ENABLED = HOLIDAY_PROMO + "enabled"
    const val HOLIDAY_PROMO_DISCOUNT = HOLIDAY_PROMO + "discount"
    const val HOLIDAY_PROMO_ID = HOLIDAY_PROMO + "id"
    const val HOLIDAY_PROMO_START_DATE = HOLIDAY_PROMO + "start_date"
    const val HOLIDAY_PROMO_END_DATE = HOLIDAY_PROMO + "end_date"

    const val HOLIDAY_PROMO_BACKGROUND_URL = HOLIDAY_PROMO + "background_url"
    const val HOLIDAY_PROMO_ICON_URL = HOLIDAY_PROMO + "icon_url"
    const val HOLIDAY_PROMO_TEXT_EXTRA = HOLIDAY_PROMO + "text_extra"

    const val HOLIDAY_PROMO_COLOR_DESC = HOLIDAY_PROMO + "color_desc"
    const val HOLIDAY_PROMO_COLOR_DISCOUNT = HOLIDAY_PROMO + "color_discount"
    const val HOLIDAY_PROMO_COLOR_TIME = HOLIDAY_PROMO + "color_time"
    const val HOLIDAY_PROMO_COLOR_TIME_UNIT = HOLIDAY_PROMO + "color_time_unit"
    const val HOLIDAY_PROMO_COLOR_DISCOUNT_DESC = HOLIDAY_PROMO + "color_disc_desc"
    const val HOLIDAY_PROMO_COLOR_BACKGROUND_DESC = HOLIDAY_PROMO + "color_background_disc"
    const val HOLIDAY_PROMO_COLOR_TEXT_LEFT = HOLIDAY_PROMO + "color_text_left"
    const val HOLIDAY_PROMO_COLOR_TEXT_EXTRA = HOLIDAY_PROMO + "color_text_extra"

    private const val WELCOME_PROMO = "vl_welcome_promo_"
    const val WELCOME_PROMO_DAYS = WELCOME_PROMO + "days"
    const val WELCOME_PROMO_LAUNCH = WELCOME_PROMO + "launch"
}
