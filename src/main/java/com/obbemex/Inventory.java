/*
 * Indexes billing data by SKU string, holding product details in one map and purchases in another,
 * each keyed by the value the object returns from getSku(). The constructors fill the maps from
 * lists, and callers then look entries up by SKU or take every purchase.
 */
package com.obbemex;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    /**
     * A later entry with the same SKU replaces the earlier one, so in the three-list constructor a
     * subscription detail wins over an in-app detail sharing its SKU, because subscriptions are
     * added last.
     */
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Inventory(List<Purchase> purchaseSet) {
        for (Purchase purchase : purchaseSet) {
            addPurchase(purchase);
        }
    }

    public Inventory(List<SkuDetails> iapSku, List<SkuDetails> subSku) {
        for (SkuDetails skuDetails : iapSku) {
            addSkuDetails(skuDetails);
        }
        for (SkuDetails skuDetails : subSku) {
            addSkuDetails(skuDetails);
        }
    }

    public Inventory(List<Purchase> purchaseSet, List<SkuDetails>iapSku, List<SkuDetails> subSku) {
        for (Purchase purchase : purchaseSet) {
            addPurchase(purchase);
        }
        for (SkuDetails skuDetails : iapSku) {
            addSkuDetails(skuDetails);
        }
        for (SkuDetails skuDetails : subSku) {
            addSkuDetails(skuDetails);
        }
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        // Returns null when no purchase with that SKU was added.
        return mPurchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases(){
        // Copies the values into a new list, so changing the result leaves the map as it is; the
        // order follows HashMap iteration, not the order in the input list.
        return new ArrayList<>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
