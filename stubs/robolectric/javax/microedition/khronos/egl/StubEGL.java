/*
 * Stand-in for the GPU under Robolectric (see EGLContext here): an EGL10 with one current context
 * whose GL hands out texture and framebuffer names, remembers what is bound and attached, and
 * draws nothing. glGetError always gives 0.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Every EGL10 call succeeds at once without writing its out-arrays, and all contexts are one
 * shared context whose GL proxy tracks names and bindings and returns 0, false or null otherwise.
 */
class StubEGL implements EGL10 {
	private final EGLContext mContext = new EGLContext() {
		private final GL mGL = (GL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11ExtensionPack.class }, new StubGL());

		@Override
		public GL getGL() {
			return mGL;
		}
	};

	/** GL state: names handed out, what is bound, and the texture attached to each framebuffer. */
	static class StubGL implements InvocationHandler {
		private int mLastTexture = 0;
		private int mLastFramebuffer = 0;
		private int mBoundTexture = 0;
		private int mBoundFramebuffer = 0;
		private final Map<Integer, Integer> mAttached = new HashMap<Integer, Integer>();

		public synchronized Object invoke(Object proxy, Method method, Object[] a) throws Throwable {
			String name = method.getName();
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, a);
			} else if (name.equals("glGenTextures")) {
				for (int i = 0; i < (Integer) a[0]; i++) {
					((int[]) a[1])[(Integer) a[2] + i] = ++mLastTexture;
				}
			} else if (name.equals("glGenFramebuffersOES")) {
				for (int i = 0; i < (Integer) a[0]; i++) {
					((int[]) a[1])[(Integer) a[2] + i] = ++mLastFramebuffer;
				}
			} else if (name.equals("glBindTexture")) {
				mBoundTexture = (Integer) a[1];
			} else if (name.equals("glBindFramebufferOES")) {
				mBoundFramebuffer = (Integer) a[1];
			} else if (name.equals("glFramebufferTexture2DOES")) {
				// Keeps one texture per framebuffer whatever attachment point is named, unlike GL,
				// which keeps one per attachment point.
				mAttached.put(mBoundFramebuffer, (Integer) a[3]);
			} else if (name.equals("glCheckFramebufferStatusOES")) {
				Integer texture = mAttached.get(mBoundFramebuffer);
				// Complete whenever a nonzero texture is attached, with no size or format check,
				// so the default framebuffer 0 reads incomplete here.
				return texture != null && texture != 0 ? GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES
						: GL11ExtensionPack.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT_OES;
			} else if (name.equals("glGetIntegerv") && a[1] instanceof int[]) {
				int[] out = (int[]) a[1];
				if ((Integer) a[0] == GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES) {
					out[(Integer) a[2]] = mBoundFramebuffer;
				} else if ((Integer) a[0] == GL11.GL_TEXTURE_BINDING_2D) {
					out[(Integer) a[2]] = mBoundTexture;
				}
			}
			Class<?> type = method.getReturnType();
			return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
		}
	}

	/**
	 * Leaves configs and count unwritten, unlike EGL, which fills them.
	 */
	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
		return mContext;
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
		return null;
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
		return null;
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
		return null;
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
		return true;
	}

	public EGLContext eglGetCurrentContext() {
		return mContext;
	}

	public EGLDisplay eglGetCurrentDisplay() {
		return null;
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		return null;
	}

	public EGLDisplay eglGetDisplay(Object display) {
		return null;
	}

	public int eglGetError() {
		return EGL_SUCCESS;
	}

	public boolean eglInitialize(EGLDisplay display, int[] version) {
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return true;
	}

	public String eglQueryString(EGLDisplay display, int name) {
		return "";
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return true;
	}

	public boolean eglReleaseThread() {
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
