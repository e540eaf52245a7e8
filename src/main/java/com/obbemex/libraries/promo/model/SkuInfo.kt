/*
 * Holds optional SKU id strings along with separate availability flags for monthly, yearly and
 * lifetime products. The flags are set independently of the strings, so a hasXxx method can report
 * true while its id is still null.
 */
package com.obbemex.libraries.promo.model

import com.obbemex.libraries.promo.base.IGetSKU

class SkuInfo : IGetSKU {

    /**
     * All three flags start false, and only their setters change them.
     */
    private var mHasMonthlySku = false
    private var mHasYearSku = false
    private var mHasLifeTimeSku = false

    override var monthlySku: String? = null
    override var yearlySku: String? = null
    override var lifeTimeSku: String? = null

    fun setHasMonthlySku(mHasMonthlySku: Boolean) {
        this.mHasMonthlySku = mHasMonthlySku
    }

    fun setHasYearSku(mHasYearSku: Boolean) {
        this.mHasYearSku = mHasYearSku
    }

    fun setHasLifeTimeSku(mHasLifeTimeSku: Boolean) {
        this.mHasLifeTimeSku = mHasLifeTimeSku
    }

    override fun hasMonthlySku(): Boolean {
        return mHasMonthlySku
    }

    override fun hasYearlySku(): Boolean {
        return mHasYearSku
    }

    override fun hasLifeTimeSku(): Boolean {
        return mHasLifeTimeSku
    }
}
