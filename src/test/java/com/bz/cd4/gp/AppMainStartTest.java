/*
 * Runs the renderer's surface-created, surface-changed and three draw callbacks inside onGL, then
 * loads image.png through the texture the engine was handed. The activity then goes through pause,
 * resume, pause, stop and destroy. The texture sizes and ShadowBigeJNI's call record are printed.
 * The record is then checked for its first call, each object handed over, the SKU list, and the
 * order of resize, init, update and render.
 */
package com.bz.cd4.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bz.bige.GameHarness;
import com.bz.bige.bigeRenderer;
import com.bz.bige.bzTexture;
import com.bz.bige.shadow.ShadowBigeJNI;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The start: launches AppMain, plays the GL thread's part once, has the engine load a texture,
 * pauses, resumes and destroys the activity, and prints the engine's record of it all.
 */
public class AppMainStartTest extends GameHarness {
	@Test
	public void launchHandsTheEngineItsObjects() {
		// Read by reflection because the activity keeps the renderer in a private field.
		final bigeRenderer renderer = ReflectionHelpers.getField(activity, "mRenderer");
		onGL(new Runnable() {
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, 800, 480);
				for (int i = 0; i < 3; i++) {
					renderer.onDrawFrame(null);
				}
				ShadowBigeJNI.texture.createFromImageFile("image.png", false, true);
			}
		});
		bzTexture texture = ShadowBigeJNI.texture;
		System.out.println("texture image.png: " + texture.getImageWidth() + "x" + texture.getImageHeight()
				+ " in " + texture.getWidth() + "x" + texture.getHeight() + ", id " + texture.getTextureId());
		controller.pause().resume().pause();
		flush();
		controller.stop().destroy();

		List<String> record = ShadowBigeJNI.calls();
		System.out.println("engine record:");
		for (String call : record) {
			System.out.println("  " + call);
		}
		// navtiveOnCreate is spelled as bigeJNI declares it.
		assertEquals("navtiveOnCreate()", record.get(0));
		for (String call : Arrays.asList("nativeSetOesRoot(bzOesRoot)", "nativeSetSoundManager(bzSoundManager)",
				"nativeSetAndroidFile(bzAndroidFile)", "nativeSetVersion(1)", "nativeSetVersionString(1.0)",
				"nativeSetArchiveDir(" + activity.getFilesDir().getAbsolutePath() + ")",
				"nativeSetAnalytics(bzAnalytics)", "nativeSetStoreKitManager(bzStoreKitManagerAndroid)",
				"nativeSetUnityAdManager(bzUnityAdManager)", "nativeSetTexture(bzTexture)", "nativeOnPause()")) {
			assertTrue(call, record.contains(call));
		}
		assertEquals(Arrays.asList("cd4.lifestone_10", "cd4.lifestone_60", "cd4.lifestone_130", "cd4.lifestone_280",
				"cd4.lifestone_750", "cd4.lifestone_1800"),
				ReflectionHelpers.getField(ShadowBigeJNI.storeKitManager, "availableSku"));
		assertEquals(1, calls("nativeInit").size());
		// nativeInit must come directly after nativeResize(800, 480), the size passed to
		// onSurfaceChanged.
		assertEquals(record.indexOf("nativeResize(800, 480)") + 1, record.indexOf("nativeInit()"));
		// The first update entry must be recorded before the first render entry.
		assertTrue(record.indexOf(calls("nativeUpdate").get(0)) < record.indexOf(calls("nativeRender").get(0)));
		// One render per onDrawFrame call.
		assertEquals(3, calls("nativeRender").size());
		// image.png is 100 pixels wide; the other printed sizes are not checked.
		assertEquals(100, texture.getImageWidth());
		assertTrue(texture.getTextureId() > 0);
	}
}
