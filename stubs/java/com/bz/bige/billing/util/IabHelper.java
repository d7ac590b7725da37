/*
 * Stand-in for the Play billing helper (Google Play's billing service is not to be had here).
 * Setup succeeds, and the account owns what OWNED holds: nothing, unless a test's own call adds
 * a purchase. A purchase flow answers unpaid (the user cancelled, no Purchase); only a test's own
 * call to payNextPurchase() lets the next flow through, with a Purchase carrying the SKU and the
 * payload that were passed in. Consuming takes the purchase out of what the account owns.
 * Listeners are called at once, on the calling thread.
 */
package com.bz.bige.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** What the account owns. */
	public static final Inventory OWNED = new Inventory();
	private static boolean sPayNext = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/** For tests only: the next purchase flow is paid. */
	public static void payNextPurchase() {
		sPayNext = true;
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable, String tag) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), OWNED);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
		if (!sPayNext) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return;
		}
		sPayNext = false;
		Purchase purchase = new Purchase(sku, payload, System.currentTimeMillis());
		OWNED.addPurchase(purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		IabResult result = OWNED.erasePurchase(purchase.getSku())
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
		listener.onConsumeFinished(purchase, result);
	}

	/** Nothing is bound to the store, so nothing is left to release. */
	public void disposeWhenFinished() {
	}
}
