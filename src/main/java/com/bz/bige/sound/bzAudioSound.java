/*
 * Loads a .wav asset into the manager's shared SoundPool, then plays, stops, unloads or reloads it
 * through the pool sample id. init returns early and leaves the id at -1 if the asset, the manager
 * or the pool is missing. reload retries init only in that -1 state, which clear also restores.
 */
package com.bz.bige.sound;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.bz.bige.BigeMain;

import java.io.IOException;

public class bzAudioSound extends bzSound{
	
	/**
	 * Sample id returned by SoundPool.load; -1 means not loaded or already unloaded.
	 */
	private int mSoundPoolId = -1;
	/** The stream the last play() started; stop() stops it. */
	private int mStreamId = 0;

	public bzAudioSound(bzSoundManager manager, String file, String extension) {
		super(manager, file, extension);
		init(file, extension);
	}

	private void init(String file, String extension)
	{
		// The asset name is always the file plus ".wav", whatever the extension argument holds.
		AssetFileDescriptor afd = BigeMain.bigeMain.getAndroidFile().getAssetFileDescriptor(file + ".wav");		
		if(afd == null)
		{
			Log.e("bzAudioSound", "load "+file + "fail!");
			return;
		}
		
		if(getSoundManager() == null)
		{
			return;
		}
		
		if(getSoundManager().getSoundPool() == null)
		{
			return;
		}
		
		mSoundPoolId = getSoundManager().getSoundPool()
				.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 0);
		try {
			afd.close();
		} catch (IOException e) {
			Log.e("bzAudioSound", "close " + file + " error " + e.getMessage());
		}

		// Copies the pool id into the base class so getSampleId reports it.
		setSampleId(mSoundPoolId);		
	}
	
	@Override 
	public void clear()
	{
		getSoundManager().getSoundPool().unload(mSoundPoolId);
		mSoundPoolId = -1;
	}
	
	@Override 
	public void play()
	{
		// Plays at full left and right volume, priority 0, no loop and normal rate. The returned
		// stream id is kept so stop can target this playback.
		mStreamId = getSoundManager().getSoundPool().play(mSoundPoolId, 1, 1, 0,0,1);
	}

	@Override
	public void reload() {
		// The id is -1 only after clear or a failed init, so a loaded sample is never loaded
		// twice.
		if (mSoundPoolId == -1) {
			init(mFilename, mType);
		}
	}

	@Override
	public void stop() {
		getSoundManager().getSoundPool().stop(mStreamId);

	}

}
