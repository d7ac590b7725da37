/*
 * Wraps one MediaPlayer per .mp3 asset for music, prepared synchronously and played once without
 * looping. On completion it tells the native engine through bigeJNI, queued onto the GL rendering
 * thread, unless completion fires within 100 ms of the last play; that case is only logged. clear
 * releases the player and sets it to null, and reload rebuilds it only in that null state.
 */
package com.bz.bige.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;

import java.io.IOException;

public class bzMusicSound extends bzSound implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{
	
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Time of the last play(); a completion sooner than 100 ms after it is not reported.
	 */
	private long        mPrevTime    = System.currentTimeMillis();
	private GLSurfaceView mGLView = null; 
	
	public bzMusicSound(GLSurfaceView glView, bzSoundManager manager, String file, String extension)
	{
		super(manager, file, extension);
		this.mGLView = glView;
		setMusic(true);
		loadSound(file);
	}
	
	private void loadSound(String file)
	{
		// The player is created before the asset lookup, so a missing asset leaves a player with
		// no data source.
		mMediaPlayer = new MediaPlayer();
		try 
		{	
			AssetFileDescriptor afd = BigeMain.bigeMain.getAndroidFile().getAssetFileDescriptor(file 
					+ ".mp3");	
			if(afd == null)
			{
				Log.e("bzMusicSound", file + " load fail!!");
				return;
			}
			
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			
			// prepare blocks until the track is ready; an IOException is logged and leaves the
			// player unprepared.
			mMediaPlayer.prepare();
		} catch (IOException e) {			
			Log.e("bzMusicSound", "load error " + e.getMessage());
		}
	}
	
	@Override 
	public void clear()
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
	}
	
	public boolean isPlaying()
	{
		return mMediaPlayer.isPlaying();
	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// Example: play at t and completion at t+40 ms gives 40 < 100, so it is only logged;
		// completion at t+5000 ms reaches the native callback.
		if(System.currentTimeMillis() - mPrevTime < 100)
		{
			Log.e("bzMusicSound", "to Quick onCompletion " + (System.currentTimeMillis() - mPrevTime));
		}else
		{
			Log.e("HMM", "onCompletion " + mFilename);
			// Runs the native callback on the rendering thread instead of the MediaPlayer callback
			// thread.
			mGLView.queueEvent(new Runnable() {
                // This method will be called on the rendering
                // thread:
                public void run() {
            		bigeJNI.nativeSoundPlayEnded(mFilename);
                }});
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		Log.e("bzMusicSound", "what=" + what + ", extra  " + extra + ", mp=" + mp.toString());
		// Returning false marks the error as unhandled, so MediaPlayer goes on to call
		// onCompletion.
		return false;
	}

	public void pause()
	{
		mMediaPlayer.pause();
	}
	
	@Override 
	public void 	play()
	{
		mPrevTime = System.currentTimeMillis();
		mMediaPlayer.start();
	}
	
	@Override
	public void reload() 
	{
		Log.d("bzMusicSound", "reload " + mFilename);
		if (mMediaPlayer == null)
		{
			loadSound(mFilename);
		}
	}

	public void  		  resume()
	{
		mMediaPlayer.start();
	}

	@Override 
	public void  		  stop()
	{
		// Stopping means pausing and rewinding to 0, so the player stays prepared and the next
		// play starts from the beginning. A paused track is not playing and so keeps its position.
		if(mMediaPlayer.isPlaying())
		{
			mMediaPlayer.pause();
			mMediaPlayer.seekTo(0);
		}
	}


}
