/*
 * Runs bigeRenderer's callbacks and the bzTexture that native code was handed. It checks the frame
 * loop's call order and timing. It also checks the sizes, ids and pixels of textures made from
 * image files, fonts, text, blank surfaces and render targets.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bz.bige.shadow.ShadowBigeJNI;

import org.junit.Before;
import org.junit.Test;

import java.io.FileOutputStream;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/** The render loop and the textures the engine makes through the bzTexture it was handed. */
public class TextureTest extends GameHarness {
	private bzTexture texture;

	/**
	 * Called directly because no real surface exists; this call is what hands the texture to
	 * native code.
	 */
	@Before
	public void createSurface() {
		activity.mRenderer.onSurfaceCreated(null, null);
		texture = ShadowBigeJNI.texture;
	}

	/**
	 * Parses the float between "nativeUpdate(" and the closing parenthesis, so nativeUpdate(0.05)
	 * gives 0.05.
	 */
	private static float delta(String update) {
		return Float.parseFloat(update.substring("nativeUpdate(".length(), update.length() - 1));
	}

	@Test
	public void renderLoopInitsOnceAndUpdatesBeforeRenderInSeconds() throws Exception {
		bigeRenderer renderer = activity.mRenderer;
		// A second surface creation keeps the same texture and does not call nativeSetTexture
		// again. Each size change calls nativeResize, but nativeInit runs only once.
		renderer.onSurfaceCreated(null, null);
		assertSame(texture, ShadowBigeJNI.texture);
		assertEquals(1, calls("nativeSetTexture").size());
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onSurfaceChanged(null, 480, 800);
		assertEquals(2, calls("nativeResize").size());
		assertEquals(1, calls("nativeInit").size());

		// After a 50 ms sleep, the frame's update delta is in seconds: at least 0.05 and under 1.
		// Render follows immediately with the same value.
		Thread.sleep(50);
		renderer.onDrawFrame(null);
		List<String> record = ShadowBigeJNI.calls();
		String update = record.get(record.size() - 2);
		String render = record.get(record.size() - 1);
		float delta = delta(update);
		assertEquals(update.replace("nativeUpdate", "nativeRender"), render);
		assertTrue(String.valueOf(delta), delta >= 0.05f && delta < 1f);
	}

	@Test
	public void engineFrameRateSpacesFrames() {
		final long[] took = new long[1];
		// At 10 fps each frame is spaced 100 ms apart, so three frames take at least 200000000 ns,
		// which is 200 ms. Each reported delta is at least 0.09 s.
		onGL(new Runnable() {
			public void run() {
				ShadowBigeJNI.oesRoot.setFps(10);
				long start = System.nanoTime();
				for (int i = 0; i < 3; i++) {
					activity.mRenderer.onDrawFrame(null);
				}
				took[0] = System.nanoTime() - start;
			}
		});
		assertTrue(String.valueOf(took[0]), took[0] >= 200000000L);
		assertEquals(3, calls("nativeUpdate").size());
		for (String update : calls("nativeUpdate")) {
			assertTrue(update, delta(update) >= 0.09f);
		}
	}

	@Test
	public void imageFileGivesPaddedTexture() throws Exception {
		// A 100 by 60 image is padded to the next powers of two, 128 by 64, and an opaque asset
		// reports no alpha.
		texture.createFromImageFile("image.png", false, true);
		int assetId = texture.getTextureId();
		assertEquals(100, texture.getImageWidth());
		assertEquals(60, texture.getImageHeight());
		assertEquals(128, texture.getWidth());
		assertEquals(64, texture.getHeight());
		assertTrue(assetId > 0);
		assertFalse(texture.hasBitmapAlpha());
		assertTrue(texture.isFinishedCreateFromImageFile());

		Bitmap clear = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(activity.getFilesDir() + "/clear.png");
		clear.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Loading from the files dir makes a new, higher texture id, and the fully transparent
		// bitmap reports alpha.
		texture.createFromImageFile("clear.png", true, false);
		assertTrue(texture.getTextureId() > assetId);
		assertTrue(texture.hasBitmapAlpha());
		assertEquals(128, texture.getWidth());

		int loaded = texture.getTextureId();
		bzTexture missing = new bzTexture();
		// A missing file keeps the previous texture id and still counts as finished.
		missing.createFromImageFile("none.png", false, false);
		texture.createFromImageFile("none.png", false, true);
		assertEquals(loaded, texture.getTextureId());
		assertTrue(missing.isFinishedCreateFromImageFile());
	}

	@Test
	public void fontAtlasIsA16By8GridWithGaps() {
		texture.createFont("", 20);
		int cellWidth = texture.getMaxTextSizeX();
		int cellHeight = texture.getMaxTextSizeY();
		// The glyph at 1, 4 sits one cell across and four cells down, and its height is one pixel
		// less than the cell's.
		assertEquals(cellWidth, texture.getFontPosX(1, 4));
		assertEquals(4 * cellHeight, texture.getFontPosY(1, 4));
		assertEquals(cellHeight - 1, texture.getFontSizeY(1, 4));
		assertTrue(texture.getFontSizeX(1, 4) > 0);
		// highestOneBit(n - 1) * 2 is the smallest power of two not below n. For a 20-pixel cell,
		// 16 cells give 320, and highestOneBit(319) * 2 = 512.
		assertEquals(Integer.highestOneBit(16 * cellWidth - 1) * 2, texture.getWidth());
		assertEquals(Integer.highestOneBit(8 * cellHeight - 1) * 2, texture.getHeight());
	}

	@Test
	public void textEmptyAndRenderTexturesArePaddedAndBound() {
		// Text laid out in a 100 by 40 box is padded to 128 by 64.
		texture.initText("", 16, "right\nbottom", 100, 40, 0x22);
		int textId = texture.getTextureId();
		assertTrue(textId > 0);
		assertEquals(128, texture.getWidth());
		assertEquals(64, texture.getHeight());

		// A blank 100 by 30 texture keeps 100 as its image width and pads the height to 32.
		texture.createEmptyTexture(100, 30);
		assertEquals(100, texture.getImageWidth());
		assertEquals(32, texture.getHeight());
		assertTrue(texture.getTextureId() > textId);

		GL11ExtensionPack gl = (GL11ExtensionPack) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
		int[] framebuffer = new int[1];
		gl.glGenFramebuffersOES(1, framebuffer, 0);
		gl.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebuffer[0]);
		// Making a render texture leaves the framebuffer that was bound before the call still
		// bound after it. A 100 by 50 target comes out 128 by 128.
		texture.initRenderTexture(100, 50);
		int[] bound = new int[1];
		gl.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, bound, 0);
		assertEquals(framebuffer[0], bound[0]);
		assertEquals(128, texture.getWidth());
		assertEquals(128, texture.getHeight());
		assertTrue(texture.getTextureId() > 0);
	}

	@Test
	public void imageDataIsFourBytesAPaddedPixel() {
		byte[] data = texture.getImageData("image.png", true);
		// Four bytes per padded pixel: 128 * 64 * 4 = 32768.
		assertEquals(128 * 64 * 4, data.length);
		// The alpha byte of the pixel at x 10, y 40 is at (40 * 128 + 10) * 4 + 3 = 20523. As a
		// signed byte, -1 is 255, fully opaque.
		assertEquals(-1, data[(40 * 128 + 10) * 4 + 3]);
	}
}
