/*
 * Checks the services native code reaches through bzOesRoot and bzAndroidFile. These are
 * alarm-driven local notifications, and downloads, GET and POST against a local HttpServer. It
 * also covers asset reads and what each returns for a missing file.
 */
package com.bz.bige;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bz.bige.shadow.ShadowBigeJNI;
import com.bz.cd4.gp.AppMain;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Local notifications, network calls and game files, as the engine reaches them. */
public class ServicesTest extends GameHarness {
	@Test
	public void notificationIsScheduledFiredAndCancelled() {
		bzOesRoot root = ShadowBigeJNI.oesRoot;
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Scheduling id 7 again replaces the 60-second alarm, so the next alarm found is the later
		// one.
		root.scheduleNotificationWithItem(7, "Old", "old", "Open", 60);
		long before = System.currentTimeMillis();
		root.scheduleNotificationWithItem(7, "Title", "Message", "Open", 2592000);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// The delay is given in seconds, so 2592000 becomes 2592000000 ms after the call. The
		// trigger time is bracketed by the clock read before and after scheduling.
		assertTrue(alarm.triggerAtTime >= before + 2592000000L);
		assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 2592000000L);

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// While the activity is running, the fired alarm shows nothing. After pause, the same
		// intent posts notification 7.
		new bzAlarmReceiver().onReceive(activity, fired);
		assertEquals(0, shadowOf(notifications).size());
		controller.pause();
		new bzAlarmReceiver().onReceive(activity, fired);
		Notification shown = shadowOf(notifications).getNotification(7);
		assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Message", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens the game's main activity class.
		assertEquals(AppMain.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Cancelling an id removes its pending alarm.
		root.cancelNotification(7);
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		root.scheduleNotificationWithItem(8, "A", "a", "", 60);
		root.scheduleNotificationWithItem(9, "B", "b", "", 120);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		// cancelAllNotification clears both the pending alarms and any notifications shown.
		root.cancelAllNotification();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void downloadGetAndPost() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = read(exchange.getRequestBody());
				// POST bodies are echoed back and GET returns a fixed body. The /missing path
				// answers 404.
				if (exchange.getRequestMethod().equals("GET")) {
					body = "file body".getBytes("UTF-8");
				}
				boolean found = !exchange.getRequestURI().getPath().equals("/missing");
				exchange.sendResponseHeaders(found ? 200 : 404, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		bzOesRoot root = ShadowBigeJNI.oesRoot;
		try {
			// A path containing a space still downloads into the files dir under the name given.
			assertTrue(root.downloadFileFromUrlWrapper(url + "/data file", "data.txt"));
			File saved = new File(activity.getFilesDir(), "data.txt");
			assertEquals("file body", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
			// A name that climbs out of the files dir is refused, and nothing is written beside
			// that dir.
			assertFalse(root.downloadFileFromUrlWrapper(url + "/data", "../x"));
			assertFalse(new File(activity.getFilesDir().getParentFile(), "x").exists());
			assertFalse(root.downloadFileFromUrlWrapper(url + "/missing", "missing.txt"));

			// The boolean asks for the body back. With false the result is an empty string, even
			// when the request succeeds.
			assertEquals("file body", root.connectHttpServerAndReceiveStringViaGet(url + "/get", true));
			assertEquals("", root.connectHttpServerAndReceiveStringViaGet(url + "/get", false));
			assertEquals("a=1&b=two", root.connectHttpServerAndReceiveStringViaPost(url + "/post", "a=1&b=two", true));
			assertEquals("", root.connectHttpServerAndReceiveStringViaPost(url + "/post", "a=1", false));
		} finally {
			server.stop(0);
		}
		// After the server stops, both calls return an empty string instead of throwing.
		assertEquals("", root.connectHttpServerAndReceiveStringViaGet(url + "/get", true));
		assertEquals("", root.connectHttpServerAndReceiveStringViaPost(url + "/post", "a=1", true));
	}

	@Test
	public void assetFilesAndMissingOnes() throws Exception {
		bzAndroidFile files = ShadowBigeJNI.androidFile;
		byte[] expected = read(activity.getAssets().open("image.png"));
		assertTrue(files.isExistAssetFile("image.png"));
		assertArrayEquals(expected, files.getFileData("image.png"));
		// getFileSize reports the size from the last getFileData call: the asset's length after a
		// hit and -1 after a miss.
		assertEquals(expected.length, files.getFileSize());
		assertArrayEquals(expected, read(files.getFileInputStream("image.png")));
		assertEquals(expected.length, files.getAssetFileDescriptor("image.png").getLength());

		assertFalse(files.isExistAssetFile("none.png"));
		assertNull(files.getFileData("none.png"));
		assertEquals(-1, files.getFileSize());
		assertNull(files.getFileInputStream("none.png"));
		assertNull(files.getAssetFileDescriptor("none.png"));
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until the stream reports no more bytes, then closes it.
		for (int count; (count = in.read(buffer)) > 0;) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}
}
