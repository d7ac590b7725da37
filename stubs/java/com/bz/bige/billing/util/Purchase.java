/*
 * Stand-in for the Play billing helper's purchase (see IabHelper): one owned SKU with the
 * developer payload it was bought with. It is unsigned, as no store signed it.
 */
package com.bz.bige.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;
	private final long mPurchaseTime;

	public Purchase(String sku, String developerPayload, long purchaseTime) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		mPurchaseTime = purchaseTime;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getOriginalJson() {
		try {
			return new JSONObject().put("productId", mSku).put("purchaseTime", mPurchaseTime)
					.put("developerPayload", mDeveloperPayload).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSignature() {
		return "";
	}
}
