package com.bz.bige;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;

/**
 * Reports a message box button to native code on the GL thread: 0 for OK.
 */
public class DialogOkListener implements DialogInterface.OnClickListener {
	public int mId;
	protected int mButton = 0;
	private GLSurfaceView mGLView;

	public DialogOkListener(GLSurfaceView glView) {
		mGLView = glView;
	}

	public void onClick(DialogInterface dialog, int which) {
		final int id = mId;
		final int button = mButton;
		mGLView.queueEvent(new Runnable() {
			public void run() {
				bigeJNI.nativeOnClickDialogBox(id, button);
			}
		});
	}
}
