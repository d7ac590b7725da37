package com.bz.bige;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The game's GL view: hands each pointer of a touch event to native code on the GL thread.
 */
public class bigeGLSurfaceView extends GLSurfaceView {
	/** The activity that laid the view out; textures and files reach assets through it. */
	public static Context mContext;

	public bigeGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			final int id = event.getPointerId(i);
			final float x = event.getX(i);
			final float y = event.getY(i);
			queueEvent(new Runnable() {
				public void run() {
					bigeJNI.nativeOnTouch(action, id, count, x, y);
				}
			});
		}
		return true;
	}
}
