/*
 * Collects promotions in insertion order and reports which one, if any, is running, judged by each
 * promo's isValid.
 */
package com.obbemex.libraries.promo

import com.obbemex.libraries.promo.model.SeasonalPromo

class SeasonalPromoManager {
    private val promoList: ArrayList<SeasonalPromo> = ArrayList()

    /**
     * Returns the first valid promo in insertion order, so earlier additions win overlaps; null
     * when the list is empty or none is valid.
     */
    fun getRunningPromotion(): SeasonalPromo? {
        var promo: SeasonalPromo? = null
        for (item in promoList) {
            if (item.isValid) {
                promo = item
                break
            }
        }
        return promo
    }

    fun add(item: SeasonalPromo) {
        promoList.add(item)
    }

    fun hasRunningPromotion(): Boolean {
        var isValid = false

        for (item in promoList) {
            if (item.isValid) {
                isValid = true
                break
            }
        }
        return isValid
    }
}
