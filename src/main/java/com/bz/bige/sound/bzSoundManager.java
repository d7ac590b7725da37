/*
 * Keeps a registry of sounds addressed by integer id, which is their index in mSoundList, and one
 * SoundPool shared by the .wav sounds. makeSound picks the subclass from the extension. play,
 * stop, reload and clear look up the id and do nothing when no sound matches. The last music track
 * started through playSound is remembered so activity pause, resume and destroy can act on it.
 * Entries are never removed, so ids stay stable; clearSound only unloads.
 */
package com.bz.bige.sound;

import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;

public class bzSoundManager implements SoundPool.OnLoadCompleteListener{
	
	public bzSoundManager(GLSurfaceView v)
	{
		mGLView = v;
		
		// Up to 5 streams mix at once, on the music audio stream.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.setOnLoadCompleteListener(this);		
	}
	private bzSound getSound(int id)
	{
		bzSound sound = null;
		// A negative id, such as the -1 makeSound returns for an unknown extension, gives null
		// with no log; an id past the end is logged.
		if(id >=0 )
		{
			if(id < mSoundList.size())
			{
				sound = mSoundList.get(id);
			}else
			{
				Log.e("bzSoundManager", "getSound soundId" + id + ", listSize=" + mSoundList.size());
			}
		}
		return sound;
	}
	
	public void          			 clearSound(int id)
	{
		bzSound sound = getSound(id);
		if(sound != null)
		{
			// Drops the music reference so onPause and onResume never touch a released player.
			if(sound == mCurrentPlayingMusic)
			{
				mCurrentPlayingMusic = null;
			}
			sound.clear();
		}
	}

	public SoundPool getSoundPool() {
		return mSoundPool;
	}

	public int 		makeSound(String name, String file, String extension)
	{
		bzSound sound = null;
		
		// Only "wav" and "mp3" create a sound; any other extension returns -1. Example: three
		// successful calls return 0, 1 and 2.
		if (extension.equals("wav")) 
		{
			sound = new bzAudioSound(this, file, extension);
		}else
		if(extension.equals("mp3"))
		{
			sound = new bzMusicSound(mGLView, this, file, extension);
		}
		
		int id = -1;
		if (sound != null) 
		{
			mSoundList.add(sound);
			id = mSoundList.size() - 1;
			sound.setId(id);
			
			assert(mSoundList.indexOf(sound) == id);
		}
		
		return id;
	}	

	public void onDestroy()
	{
		Log.i("bzSoundManager", "onDestroy");
		if(mCurrentPlayingMusic != null)
		{
			if(mCurrentPlayingMusic.isPlaying())
			{
				mCurrentPlayingMusic.stop();
			}
			mCurrentPlayingMusic = null;
		}
		// Every sound is cleared before the pool is released, because clearing a .wav sound
		// unloads it from that pool.
		for(bzSound sound : mSoundList)
		{
			sound.clear();
		}
		mSoundPool.release();
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
	{
	}

	public void onPause()
	{
		Log.i("bzSoundManager", "onPause");
		if(mCurrentPlayingMusic != null)
		{
			if(mCurrentPlayingMusic.isPlaying())
			{
				mCurrentPlayingMusic.pause();
			}else
			{
				// A track that already finished or was stopped is forgotten, so onResume does not
				// restart it.
				mCurrentPlayingMusic = null;
			}
		}
	}
	
	public void onResume()
	{
		Log.i("bzSoundManager", "onResume");
		if(mCurrentPlayingMusic != null)
		{
			mCurrentPlayingMusic.resume();
		}
	}
	
	public void         	  playSound(int id)
	{
		bzSound sound = getSound(id);
		if(sound != null)
		{
			if(sound.isMusic())
			{
				// Only music is tracked. Starting another track replaces the reference without
				// stopping the previous one.
				mCurrentPlayingMusic = (bzMusicSound)sound;
			}
			sound.play();
		}
	}

	public void reloadSound(int i) {
		bzSound sound = getSound(i);
		if (sound != null) {
			sound.reload();
		}
	}
	public void         	  stopSound(int id)
	{
		bzSound sound = getSound(id);
		if(sound != null)
		{
			sound.stop();
		}
	}

	private SoundPool mSoundPool;
	private bzMusicSound mCurrentPlayingMusic = null;
	private GLSurfaceView mGLView = null; 
	private ArrayList<bzSound> mSoundList = new ArrayList<bzSound>();
}
