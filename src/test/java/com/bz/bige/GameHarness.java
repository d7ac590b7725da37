package com.bz.bige;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bz.bige.shadow.ShadowBigeJNI;
import com.bz.cd4.gp.AppMain;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts AppMain as the launcher would; the engine stand-in then holds what BigeMain handed it. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	protected ActivityController<AppMain> controller;
	protected AppMain activity;

	@Before
	public void launch() {
		ShadowBigeJNI.reset();
		controller = Robolectric.buildActivity(AppMain.class).setup();
		activity = controller.get();
	}

	/** Runs the task on the GL thread, as the engine's calls come, then flushes both threads. */
	protected void onGL(Runnable task) {
		activity.mGLView.queueEvent(task);
		flush();
	}

	/** Waits for what is queued on the GL thread, then runs what the main thread was posted. */
	protected void flush() {
		final CountDownLatch done = new CountDownLatch(1);
		activity.mGLView.queueEvent(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			assertTrue(done.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine's recorded calls of one native method, oldest first. */
	protected static List<String> calls(String name) {
		List<String> found = new ArrayList<String>();
		for (String call : ShadowBigeJNI.calls()) {
			if (call.startsWith(name + "(")) {
				found.add(call);
			}
		}
		return found;
	}
}
