/*
 * Stand-in for the GPU under Robolectric, which has none: this replaces android-all's EGLContext
 * on the test class path, so that getEGL() gives StubEGL, whose current context hands out a GL10
 * and GL11ExtensionPack stand-in that keeps texture and framebuffer names and draws nothing.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = new StubEGL();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
