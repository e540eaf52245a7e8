/*
 * Abstract promotion that holds SKU information, a start and end time, and string resource ids for
 * its descriptions. It answers every SKU query by forwarding to its SkuInfo, while subclasses such
 * as SeasonalPromo decide validity.
 */
package com.obbemex.libraries.promo.base

import android.support.annotation.StringRes
import com.obbemex.libraries.promo.model.SkuInfo

abstract class BasePromo(
        var skuInfo: SkuInfo,
        var startDate: Long,
        var endDate: Long,
        var discountDescriptionId: Int,
        @StringRes discount: Int) : IGetSKU, IPromoValidity {

    @get:StringRes
    var discountId: Int = 0
        protected set

    /**
     * The SKU getters use !!, so they throw when the matching SkuInfo string is null; check the
     * hasXxx method first.
     */
    override val monthlySku: String
        get() = skuInfo.monthlySku!!

    override fun hasMonthlySku(): Boolean {
        return skuInfo.hasMonthlySku()
    }

    override val yearlySku: String
        get() = skuInfo.yearlySku!!

    override fun hasYearlySku(): Boolean {
        return skuInfo.hasYearlySku()
    }

    override val lifeTimeSku: String
        get() = skuInfo.lifeTimeSku!!

    override fun hasLifeTimeSku(): Boolean {
        return skuInfo.hasLifeTimeSku()
    }

    /**
     * The constructor's discount resource becomes the initial discountId, which setDiscount can
     * replace later.
     */
    init {
        discountId = discount
    }

    fun setDiscount(@StringRes id: Int) {
        discountId = id
    }
}
