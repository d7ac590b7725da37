/*
 * Runs in-app purchases through IabHelper and reports each outcome to native code over bigeJNI.
 * initStoreKit connects the helper, then consumes any owned item whose SKU was registered with
 * addAvailableSku. requestPurchase stores the SKU and a random receipt code, builds a developer
 * payload from them and launches the purchase flow. The purchase callback checks that payload and
 * consumes the purchase. The consume callback posts the receipt to a server and grants the item
 * only when the reply matches a value derived from the same receipt code. Results reach the GL
 * thread through mGLview.queueEvent via the shared _itemId, _msg, _quantity and errorCode1 fields,
 * and each purchase or consume outcome is also queued as a log post by addLog.
 */
package com.bz.bige.billing;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.billing.util.IabHelper;
import com.bz.bige.billing.util.IabResult;
import com.bz.bige.billing.util.Inventory;
import com.bz.bige.billing.util.Purchase;
import com.bz.bige.bzStoreKitManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class bzStoreKitManagerAndroid extends bzStoreKitManager {
	// Debug tag, for logging
	static final String TAG = "bzStoreKitManagerAndroid";

	// The helper object
	private IabHelper mHelper;
	private Activity mActivity = null;
	private boolean mIsCanUseStorekit = false;
	/**
	 * initStoreKit throws while this still contains the placeholder marker, so setPublicyKey must
	 * be called before it.
	 */
	static String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

	public static void setPublicyKey(String key) {
		base64EncodedPublicKey = key;
	}

	/**
	 * Read only when the inventory query finishes, so SKUs added before that point are included in
	 * the owned-item sweep.
	 */
	private List<String> availableSku = new ArrayList<String>();

	/**
	 * SKU of the latest requestPurchase; the consume callback grants only a purchase whose SKU
	 * equals it.
	 */
	private String _sku;
	/**
	 * Part of the developer payload; seeded with 0 to 99 at setup and advanced on each purchase
	 * request.
	 */
	private int request_order = 0;

	public void addAvailableSku(String sku) {
		availableSku.add(sku);
	}

	public void clearAvailableSku() {
		availableSku.clear();
	}

	public bzStoreKitManagerAndroid(BigeMain activity, GLSurfaceView glView) {
		super(activity, glView);
		mActivity = activity;
	}

	@Override
	public void initStoreKit() {
		// Refuse to run without a real public key
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException(
					"Please put your app's public key in MainActivity.java. See README.");
		}

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		if (mHelper != null) {
			// Disposes any earlier helper so a repeated initStoreKit starts from a fresh one.
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

		// debug logging is off
		mHelper.enableDebugLogging(false, TAG);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				if (mHelper == null)
					return;

				// IAB is set up; query the inventory of owned items.
				mIsCanUseStorekit = true;
				Random rand = new Random();
				request_order = rand.nextInt(100);
				try {
					// If another helper operation is running, the exception is ignored and the
					// owned-item sweep is skipped.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
				}
			}
		});
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			// Consume any owned item of the known SKUs
			for (String sku : availableSku) {
				Purchase owned = inventory.getPurchase(sku);
				if (owned != null) {
					try {
						mHelper.consumeAsync(inventory.getPurchase(sku),
								mConsumeFinishedListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
					}
				}
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// With a null purchase, the SKU of the last request becomes the item id and the
			// billing date stays empty.
			_quantity = 1;
			String _billingDate = "";
			if (purchase == null) {
				_itemId = _sku;
			} else {
				_itemId = purchase.getSku();
				_billingDate = purchase.getPurchaseTime() + "";
			}

			if (result.isFailure()) {
				if (result.getResponse() == 7) {
					// In the case the user holds the item that is retrying to
					// be purchased
				}
				complain("Error purchasing: " + result);
				_msg = "r:" + result.getMessage();
				errorCode1 = result.getResponse();

				// Native callbacks run on the GL thread, so the error is queued to the GL view
				// instead of called here.
				mGLview.queueEvent(new Runnable() {

					public void run() {
						bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "",
								errorCode1, 0);
					}
				});
				addLog(_itemId, _msg, errorCode1, false, _billingDate);
				return;
			}
			// At this point the result is not a failure, so the message and code reported are the
			// result's own. verifyDeveloperPayload has already written its own log entry.
			if (!verifyDeveloperPayload(purchase)) {
				_msg = "r:" + result.getMessage();
				errorCode1 = result.getResponse();

				mGLview.queueEvent(new Runnable() {

					public void run() {
						bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "",
								errorCode1, 0);
					}
				});
				addLog(_itemId, _msg, errorCode1, false, _billingDate);
				return;
			}
			try {
				// Granting waits for consumption; the receipt check happens in the consume
				// callback.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
			}
		}
	};

	int _quantity;
	String _msg;
	String _itemId;
	private Purchase _purchase;
	int errorCode1;
	/**
	 * Random value from 0 to 998, chosen on each request. It enters the payload in masked form and
	 * the receipt post as is, and the server reply must carry a value computed from it.
	 */
	int code_receipt = -1;
	private String _billingDate = "";

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		public void onConsumeFinished(Purchase purchase, IabResult result) {
			_quantity = 1;
			_billingDate = "";
			// A null purchase is reported under the item id "error", with code -99 when the result
			// is also null.
			if (purchase == null) {
				_itemId = "error";
				if (result == null) {
					errorCode1 = -99;
					_msg = "r:null";
				} else {
					errorCode1 = result.getResponse();
					_msg = "r:" + result.getMessage();
				}
				mGLview.queueEvent(new Runnable() {

					public void run() {
						bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "",
								errorCode1, 0);

					}
				});
				addLog(_itemId, _msg, errorCode1, false, _billingDate);
			} else {
				_billingDate = purchase.getPurchaseTime() + "";
				_itemId = purchase.getSku();
				_msg = "r:" + result.getMessage();
				errorCode1 = result.getResponse();
				_purchase = purchase;
				// Example: a request for "gem" followed by a successful consume of "gem" goes to
				// the receipt check. A successful consume of any other SKU, or any failed consume,
				// takes the error branch with the result's code.
				if (result.isSuccess() && _itemId.equals(_sku)) {
					// verify the receipt with the server before granting
					mGLview.queueEvent(new Runnable() {

						public void run() {
							StringBuffer params = null;
							try {
								params = new StringBuffer();
								params.append("receipt=").append(
										URLEncoder.encode(
												_purchase.getOriginalJson(),
												"UTF-8"));
								params.append("&sig=").append(
										URLEncoder.encode(
												_purchase.getSignature(),
												"UTF-8"));
								params.append("&c=").append(code_receipt);
							} catch (UnsupportedEncodingException e) {
								// should not happen
							}

							// The reply is read as this call's return value, inside the GL-thread
							// runnable.
							String res = mAppMain.getOesRoot()
									.connectHttpServerAndReceiveStringViaPost(
											"http://receipt.store-backend.example/mm/ios_receipt/gp_cd4_check.php",
											params.toString(), true);
							boolean ret = false;

							// expected answer: "ok:<code derived from code_receipt>"
							StringTokenizer st = new StringTokenizer(res, ":");
							int countToken = st.countTokens();
							if (countToken < 2) {
								ret = false;
							} else {
								int i = 0;
								while (st.hasMoreTokens()) {
									String token = st.nextToken();
									if (i == 0) {
										if (token.equals("ok")) {
											ret = true;
										}
									} else if (i == 1) {
										try {
											int code = Integer.valueOf(token)
													.intValue();
											// Java binds * before ^, so this is ((79 *
											// (code_receipt ^ 0xd5)) ^ 0x49) + 0xd9. For
											// code_receipt 0: 213, then 16827, then 16882, then
											// 17099.
											if (code != (79 * (code_receipt ^ 0xd5) ^ 0x49) + 0xd9) {
												ret = false;
											}

										} catch (Exception e) {
											ret = false;
										}
									}
									i++;
								}
							}

							if (ret) {
								// Called directly because this runnable already runs on the GL
								// thread. The failure branch sends -1818 as its error code.
								bigeJNI.nativeOnPurchaseStateChange(0, _itemId,
										_quantity);
								addLog(_itemId, _msg, 0, true, _billingDate);
							} else {
								_msg = "fail receip=" + res;
								bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg,
										"", -1818, 0);
								addLog(_itemId, _msg, 0, false, _billingDate);
							}
						}
					});

				} else {
					mGLview.queueEvent(new Runnable() {

						public void run() {
							bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "",
									errorCode1, 0);

						}
					});
					addLog(_itemId, _msg, errorCode1, false, _billingDate);
					return;
				}
			}
		}

	};
	/**
	 * Synchronized because entries are appended from billing callbacks and GL-thread runnables
	 * while queued runnables drain it.
	 */
	private List<String> receipt_msg = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Builds a form-style log entry and queues a runnable that posts every pending entry. A
	 * runnable may find the list already emptied by an earlier one and post nothing.
	 */
	private void addLog(String itemId, String msg, int errorCode,
			boolean isSuccess, String billingDate) {
		String countryCode = mAppMain.getOesRoot()
				.getCountryCode();
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("sb=").append(false);
		strBuf.append("&lang=").append(countryCode);
		strBuf.append("&receipt=").append("");
		strBuf.append("&uuid=")
				.append(mAppMain.getOesRoot().getUUID());
		Random rand = new Random();
		// A fresh random value, unrelated to code_receipt.
		int code = rand.nextInt(999);
		strBuf.append("&c=").append(code);
		strBuf.append("&pid=").append(itemId);
		strBuf.append("&msg=");
		if (isSuccess) {
			strBuf.append("success");
		} else {
			strBuf.append(msg);
		}

		strBuf.append("&date=").append(billingDate);
		strBuf.append("&ecode=").append(errorCode);

		receipt_msg.add(strBuf.toString());
		mGLview.queueEvent(new Runnable() {
			public void run() {
				// Taken under the lock, as the UI thread may add a log while these are posted.
				List<String> pending;
				synchronized (receipt_msg) {
					pending = new ArrayList<String>(receipt_msg);
					receipt_msg.clear();
				}
				for (String pm : pending) {
					mAppMain.getOesRoot()
							.connectHttpServerAndReceiveStringViaPost(
									"http://store-backend.example/mm/ios_receipt/gp_check.php",
									pm, false);
				}
			}
		});

	}

	private void complain(String message) {
		Log.e(TAG, "Error: " + message);
	}

	@Override
	public boolean isCanUseStore() {
		return mIsCanUseStorekit;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true only when a live helper claims the result; otherwise the caller gets false.
		if (mHelper != null) {
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the billing helper
				return false;
			} else {
				return true;
			}
		}
		return false;

	}

	@Override
	public void onDestroy() {
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
		}
		// Nulling the helper makes pending listeners return early.
		mHelper = null;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public boolean requestPurchase(String itemId) {
		// Wraps to 0 after 9999999.
		request_order++;
		if (request_order > 9999999) {
			request_order = 0;
		}
		Random rand = new Random();
		// Replaces the previous receipt code, which both getPayload and the receipt check read.
		code_receipt = rand.nextInt(999);
		_sku = itemId;
		String payload = getPayload(_sku);
		try {
			// Needs mHelper set, so initStoreKit must have run and onDestroy must not have. An
			// in-progress exception is ignored and true is still returned.
			mHelper.launchPurchaseFlow(mActivity, _sku, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		} catch (IabHelper.IabAsyncInProgressException e) {
		}

		return true;
	}

	private String getPayload(String sku) {
		// Example: sku "gem", request_order 42 and code_receipt 0 give "gem;42;179".
		return sku + ";" + request_order + ";" + (code_receipt ^ 0xb3);
	}

	private boolean verifyDeveloperPayload(Purchase p) {
		boolean result = false;
		if (p != null) {
			String payload = p.getDeveloperPayload();
			String itemId = p.getSku();
			// The expected payload is rebuilt from the current request_order and code_receipt, so
			// it matches only the purchase of the latest request. A null purchase fails without a
			// log entry.
			if (getPayload(itemId).equals(payload)) {
				result = true;
			} else {
				addLog(itemId, "payload fail" + payload, -98, false,
						p.getPurchaseTime() + "");
			}
		}

		return result;
	}

	private static final int RC_REQUEST = 10001; // arbitrary request code for
													// the purchase UI

}
