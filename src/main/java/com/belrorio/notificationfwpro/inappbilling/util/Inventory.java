package com.belrorio.notificationfwpro.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the billing service reports as owned, by SKU.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
