/*
 * Stand-in for the Play billing helper's inventory (see IabHelper): the purchases owned, by SKU.
 */
package com.bz.bige.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public synchronized Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	public synchronized void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	synchronized boolean erasePurchase(String sku) {
		return mPurchases.remove(sku) != null;
	}
}
