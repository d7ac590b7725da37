/*
 * Drives the GL view, bzOesRoot and the activity's system services under Robolectric. Each test
 * checks the native calls that ShadowBigeJNI records as strings and what the platform shadows saw.
 * Every test starts from an AppMain freshly launched by GameHarness. Anything that crosses the GL
 * thread or posts to the main looper is followed by flush() before its assertions.
 */
package com.bz.bige;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bz.bige.shadow.ShadowBigeJNI;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Input, message boxes and device services, as the engine reaches them through bzOesRoot. */
public class DeviceTest extends GameHarness {
	/**
	 * bigeGLSurfaceView sends one nativeOnTouch per pointer, with the arguments action, id, count,
	 * x and y. The final two-pointer up therefore gives two calls, ids 0 and 1, each with count 2.
	 * The masked action values are down 0, move 2 and up 1.
	 */
	@Test
	public void touchAccelerometerAndCallStateReachTheEngine() {
		View view = activity.mGLView;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 11, 21, 0));
		MotionEvent.PointerCoords first = new MotionEvent.PointerCoords();
		MotionEvent.PointerCoords second = new MotionEvent.PointerCoords();
		first.x = 30;
		first.y = 40;
		second.x = 50;
		second.y = 60;
		// The long form of obtain is needed to give a single event two pointer ids with their own
		// coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, new int[] { 0, 1 },
				new MotionEvent.PointerCoords[] { first, second }, 0, 1, 1, 0, 0, 0, 0));

		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// A single reading of 1, 2, 3 at timestamp 99 must reach native code as one call carrying
		// the same four values.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 1, 2, 3 }).setTimestamp(99).build());

		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Touches, the sensor reading and call-state changes are all queued on the GL thread, so
		// nothing is recorded until flush drains that queue.
		flush();

		assertEquals(Arrays.asList("nativeOnTouch(0, 0, 1, 10.0, 20.0)", "nativeOnTouch(2, 0, 1, 11.0, 21.0)",
				"nativeOnTouch(1, 0, 2, 30.0, 40.0)", "nativeOnTouch(1, 1, 2, 50.0, 60.0)"), calls("nativeOnTouch"));
		assertEquals(Arrays.asList("nativeAccelerometer(1.0, 2.0, 3.0, 99)"), calls("nativeAccelerometer"));
		List<String> record = ShadowBigeJNI.calls();
		// lastIndexOf compares the latest call of each kind, so an idle report recorded before the
		// ringing one does not upset the order check.
		assertTrue(record.lastIndexOf("nativeOnCallRing()") < record.lastIndexOf("nativeOnCallIdle()"));
	}

	@Test
	public void messageBoxesShowTheirOwnTextAndReportTheirIds() {
		final bzOesRoot root = ShadowBigeJNI.oesRoot;
		final int[] ids = new int[2];
		// showMessageBox is called on the GL thread, as native code calls it. In a fresh launch
		// the two boxes are numbered 1 and 2 in call order.
		onGL(new Runnable() {
			public void run() {
				ids[0] = root.showMessageBox("first", "one", "OK", "Cancel");
				ids[1] = root.showMessageBox("second", "two", "Yes", "");
			}
		});
		assertArrayEquals(new int[] { 1, 2 }, ids);
		// The two boxes are the last two dialogs shown, in the order they were opened.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		AlertDialog one = (AlertDialog) shown.get(shown.size() - 2);
		AlertDialog two = (AlertDialog) shown.get(shown.size() - 1);
		assertEquals("one", shadowOf(one).getMessage().toString());
		assertEquals("two", shadowOf(two).getMessage().toString());
		assertEquals("Yes", two.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// An empty cancel label hides the negative button instead of showing a blank one.
		assertEquals(View.GONE, two.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		// Cancel reports button 1 and OK reports button 0, each with its own box's id, giving (1,
		// 1) and then (2, 0).
		one.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		two.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
		assertEquals(Arrays.asList("nativeOnClickDialogBox(1, 1)", "nativeOnClickDialogBox(2, 0)"),
				calls("nativeOnClickDialogBox"));

		View progressBar = activity.findViewById(activity.getProgressBarViewId());
		// showProgressbar posts its change to the main thread, so each check follows a flush.
		// Hiding the bar sets INVISIBLE, not GONE.
		root.showProgressbar(true);
		flush();
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		root.showProgressbar(false);
		flush();
		assertEquals(View.INVISIBLE, progressBar.getVisibility());
	}

	@Test
	public void deviceInfo() {
		bzOesRoot root = ShadowBigeJNI.oesRoot;
		assertEquals(Build.DEVICE, root.getDeviceName());
		assertEquals(Build.MODEL, root.getDeviceModel());
		assertEquals(35, root.getAndroidOsVersion());
		Configuration config = activity.getResources().getConfiguration();
		// The configuration is changed in place and isTablet reads it again on each call: a normal
		// screen size counts as a phone and a large one as a tablet.
		config.screenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL;
		assertEquals(false, root.isTablet());
		config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
		assertEquals(true, root.isTablet());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4L << 30 is 4294967296 bytes and 3L << 30 is 3221225472 bytes; both come back unchanged
		// from the memory info.
		memory.totalMem = 4L << 30;
		memory.availMem = 3L << 30;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(4L << 30, root.getTotalMem());
		assertEquals(3L << 30, root.getAvailMem());

		// Pairs of an input locale and its expected code, walked two at a time. zh_CN splits into
		// zh and CN and must give zh-Hans, while en_US gives plain en.
		String[] locales = { "zh_CN", "zh-Hans", "ja_JP", "ja", "ko_KR", "ko", "en_US", "en" };
		for (int i = 0; i < locales.length; i += 2) {
			String[] parts = locales[i].split("_");
			config.locale = new Locale(parts[0], parts[1]);
			assertEquals(locales[i + 1], root.getCountryCode());
		}

		String uuid = root.getUUID();
		// 36 characters is the hyphenated UUID form. The same value comes back on every call and
		// equals Installation.id, so it is the id kept in the files dir.
		assertEquals(36, uuid.length());
		assertEquals(uuid, root.getUUID());
		assertEquals(uuid, Installation.id(activity));
	}

	@Test
	public void networkStatusIsOneKind() {
		bzOesRoot root = ShadowBigeJNI.oesRoot;
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, true);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, true);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// With mobile and wifi both connected, mobile wins. Once mobile drops, wifi is reported.
		// With neither of them, an active ethernet network counts as connected, and no active
		// network gives none.
		assertEquals(bzOesRoot.NET_STATE_MOBILE, root.getNetworkStatus());
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		assertEquals(bzOesRoot.NET_STATE_WIFI, root.getNetworkStatus());
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, true));
		assertEquals(bzOesRoot.NET_STATE_CONNECT, root.getNetworkStatus());
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals(bzOesRoot.NET_STATE_NONE, root.getNetworkStatus());
	}

	/**
	 * Builds a NetworkInfo of the given type whose state and detailed state are both connected or
	 * both disconnected.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected
				? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void phoneStateNeedsThePermission() {
		bzOesRoot root = ShadowBigeJNI.oesRoot;
		// Without READ_PHONE_STATE the device id reads unsupported and the other two values are
		// empty. The call has also requested that permission.
		assertEquals("unsupported", root.getDeviceID());
		assertEquals("", root.getPhoneNumber());
		assertEquals("", root.getNetworkOperatorName());
		assertEquals(Manifest.permission.READ_PHONE_STATE,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setLine1Number("5551234");
		shadowOf(phone).setNetworkOperatorName("Operator");
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		assertEquals("356938035643809", root.getDeviceID());
		assertEquals("5551234", root.getPhoneNumber());
		assertEquals("Operator", root.getNetworkOperatorName());
		// A phone type of none makes the operator name empty, even though a name was set.
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertEquals("", root.getNetworkOperatorName());
	}

	@Test
	public void vibrateIdleTimerAndUrl() {
		bzOesRoot root = ShadowBigeJNI.oesRoot;
		// vibrate runs the vibrator for 300 ms.
		root.vibrate();
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// The test runs on the main thread, where runOnUiThread applies the flag at once, so no
		// flush is needed before reading the flags.
		root.setIdleTimerDisabled(true);
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
		root.setIdleTimerDisabled(false);
		assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);

		// openUrl starts a view intent whose data is the URL exactly as given.
		root.openUrl("http://example.com/page");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://example.com/page", started.getDataString());
	}
}
