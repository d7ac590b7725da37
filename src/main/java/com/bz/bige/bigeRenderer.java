/*
 * Runs the native engine from the GLSurfaceView render thread. Surface creation resets the frame
 * clock, creates the bzTexture once and hands it over; the first surface size change calls
 * nativeInit after nativeResize; each frame sleeps to honour animationInterval, then passes
 * elapsed seconds to update and then render. The field last is shared between creation and
 * drawing.
 */
package com.bz.bige;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class bigeRenderer implements GLSurfaceView.Renderer {
	public bzTexture texture = null;
	
	 public void onDrawFrame (GL10 gl) { 
         long now = System.nanoTime();
         long interval = now - last;
         // A frame sooner than animationInterval waits out the rest, so at most fps frames a second.
         if (interval < animationInterval) {
             try {
                 // At the default 50,000,000 ns, a frame arriving 30 ms after the last one sleeps
                 // 20 ms; integer division drops any sub-millisecond remainder.
                 Thread.sleep((animationInterval - interval) / NANOSECONDS_PER_MILLISECOND);
             } catch (InterruptedException e) {
             }
             now = System.nanoTime();
             interval = now - last;
         }
         last = now;
         
         // elapsed time in seconds
         float t = interval * 0.001f / NANOSECONDS_PER_MILLISECOND;
         bigeJNI.nativeUpdate(t);
         bigeJNI.nativeRender(t);
	 }
	 
	 public void onSurfaceChanged ( GL10 gl, int w, int h )  { 
		bigeJNI.nativeResize( w, h ); 
		// nativeInit runs once per renderer; later size changes only resize.
		if ( !isInited ) {
			bigeJNI.nativeInit();
			isInited = true;
		}
	 }
	 
	 public void onSurfaceCreated ( GL10 gl, EGLConfig config )  { 
		  Log.e("bigeRenderer", "onSurfaceCreated sssss");
          // Restarting the clock here keeps surface setup time out of the first frame's delta.
          last = System.nanoTime();
          if(texture == null){
	      	texture = new bzTexture();
	      	bigeJNI.nativeSetTexture(texture);
          }

	          bigeJNI.nativeOnSurfaceCreated();
	      	Log.e("bigeRenderer", "onSurfaceCreated eeeee");
	 }
     
     private static final long NANOSECONDS_PER_SECOND = 1000000000;
     private static final long NANOSECONDS_PER_MILLISECOND = 1000000;
     private boolean isInited = false;
     private  long animationInterval = NANOSECONDS_PER_SECOND / 20;
     private long last = System.nanoTime();
     
     public void setFps(int fps) {
       // fps 30 gives 33,333,333 ns.
       animationInterval = (long)(1.0 / fps * NANOSECONDS_PER_SECOND);
     }
}
