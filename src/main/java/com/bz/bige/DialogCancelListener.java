package com.bz.bige;

import android.opengl.GLSurfaceView;

/**
 * Reports a message box's Cancel button to native code: 1 for Cancel.
 */
public class DialogCancelListener extends DialogOkListener {
	public DialogCancelListener(GLSurfaceView glView) {
		super(glView);
		mButton = 1;
	}
}
