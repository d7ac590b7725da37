/*
 * Drives the store manager that was handed to the engine, read back from ShadowBigeJNI, through
 * the billing helper's purchase and consume paths. A local HttpServer is set as the proxy for
 * plain-http requests, so every request the store makes is caught and kept in posted. Each test
 * then compares the engine calls ShadowBigeJNI recorded with the requests caught. The handler
 * answers every request with "ng", whatever its path, so a receipt check always fails.
 */
package com.bz.bige.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bz.bige.GameHarness;
import com.bz.bige.billing.util.IabHelper;
import com.bz.bige.billing.util.IabResult;
import com.bz.bige.billing.util.Purchase;
import com.bz.bige.shadow.ShadowBigeJNI;
import com.bz.cd4.gp.AppMain;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Purchases through the store AppMain built. The store backend's hosts are reached through a
 * proxy on this machine, which records each request and answers every receipt check "ng".
 */
public class StoreTest extends GameHarness {
	private HttpServer backend;
	/**
	 * The server's handler thread writes this list and the test thread reads it, so each access
	 * locks on the list itself.
	 */
	private final List<String> posted = new ArrayList<String>();
	private bzStoreKitManagerAndroid store;

	@Before
	public void routeTheBackendHere() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy port; backlog
		// 0 means the system default.
		backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		backend.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The \A delimiter makes the whole body one token; an empty body has no token and
				// is kept as "".
				Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				synchronized (posted) {
					posted.add(exchange.getRequestURI() + "?" + (body.hasNext() ? body.next() : ""));
				}
				exchange.sendResponseHeaders(200, 2);
				exchange.getResponseBody().write("ng".getBytes("UTF-8"));
				exchange.close();
			}
		});
		backend.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.getAddress().getPort()));
		// The cast holds because the launch handed the engine a bzStoreKitManagerAndroid, as the
		// start test checks.
		store = (bzStoreKitManagerAndroid) ShadowBigeJNI.storeKitManager;
	}

	@After
	public void stopBackend() {
		// Flushed while the proxy is still set, so any request that flush lets run still arrives
		// here.
		flush();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		backend.stop(0);
	}

	private String post(int index) {
		synchronized (posted) {
			return posted.get(index);
		}
	}

	@Test
	public void unpaidPurchaseIsAnErrorAndLogged() {
		assertTrue(store.isCanUseStore());
		// With no payNextPurchase call, the helper answers the flow with response 1, "User
		// canceled." and no Purchase.
		store.requestPurchase("cd4.lifestone_10");
		flush();
		// The text is "r:" plus the helper's message, and the fifth argument repeats response code
		// 1, which the log also shows as ecode=1; date= is empty because no Purchase came back.
		assertEquals(Arrays.asList("nativeOnPurchaseError(cd4.lifestone_10, 1, r:User canceled., , 1, 0)"),
				calls("nativeOnPurchaseError"));
		String log = post(0);
		assertTrue(log, log.startsWith("http://store-backend.example/mm/ios_receipt/gp_check.php?sb=false&lang=en"));
		assertTrue(log, log.contains("&pid=cd4.lifestone_10&msg=r:User canceled.&date=&ecode=1"));
	}

	@Test
	public void paidPurchaseIsConsumedAndFailsTheReceiptCheck() {
		// Makes the next flow return a Purchase and add it to OWNED, so the store goes on to
		// consume it and check its receipt.
		IabHelper.payNextPurchase();
		store.requestPurchase("cd4.lifestone_60");
		flush();
		assertNull(IabHelper.OWNED.getPurchase("cd4.lifestone_60"));
		assertTrue(post(0), post(0).startsWith("http://receipt.store-backend.example/mm/ios_receipt/gp_cd4_check.php?receipt="));
		// The "ng" answer becomes the error text "fail receip=ng" with -1818, and no state change
		// reaches the engine.
		assertEquals(Arrays.asList("nativeOnPurchaseError(cd4.lifestone_60, 1, fail receip=ng, , -1818, 0)"),
				calls("nativeOnPurchaseError"));
		assertEquals(0, calls("nativeOnPurchaseStateChange").size());
	}

	@Test
	public void wrongPayloadIsRefused() {
		// Skips the helper and calls the finish listener directly with a success result, payload
		// "cd4.lifestone_130;0;0" and purchase time 5.
		store.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"),
				new Purchase("cd4.lifestone_130", "cd4.lifestone_130;0;0", 5));
		flush();
		assertEquals(Arrays.asList("nativeOnPurchaseError(cd4.lifestone_130, 1, r:OK, , 0, 0)"),
				calls("nativeOnPurchaseError"));
		// The refusal is logged with msg "payload fail" plus the payload, date=5 from the purchase
		// time, and ecode=-98.
		assertTrue(post(0), post(0).contains("&pid=cd4.lifestone_130&msg=payload failcd4.lifestone_130;0;0&date=5&ecode=-98"));
	}

	@Test
	public void ownedLifestoneIsConsumedAtStart() {
		// The SKU is owned before a new AppMain starts, so the start-up inventory query finds it
		// and consumes it.
		IabHelper.OWNED.addPurchase(new Purchase("cd4.lifestone_280", "", 1));
		activity = Robolectric.buildActivity(AppMain.class).setup().get();
		assertNull(IabHelper.OWNED.getPurchase("cd4.lifestone_280"));
	}
}
