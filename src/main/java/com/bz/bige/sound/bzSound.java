/*
 * Abstract base for sounds held by bzSoundManager. It stores the owning manager, the asset base
 * name and extension, the list id, a music flag and a sample id. Subclasses supply clear, play,
 * reload and stop.
 */
package com.bz.bige.sound;

public abstract class bzSound {
	
	public bzSound(bzSoundManager manager, String file, String extension)
	{
		mSoundManager = manager;
		mFilename     = file;
		mType         = extension;
	}

	public abstract void 		clear();

	public int 		getId()
	{
		return mId;
	}

	public int getSampleId() {
		return mSampleId;
	}

	public bzSoundManager getSoundManager() {
		return mSoundManager;
	}
	
	public boolean 		isMusic()
	{
		return mIsMusic;
	}
	
	public abstract void 		play();
	public abstract void 		reload();
	
	
	public void 		setId(int id)
	{
		mId = id;
	}

	public void 		setMusic(boolean isMusic)
	{
		mIsMusic = isMusic;
	}

	public void setSampleId(int mSampleId) {
		this.mSampleId = mSampleId;
	}

	public abstract void 		stop();
	
	
	/**
	 * Stays -1 until a subclass reports a loaded sample.
	 */
	private int mSampleId = -1;
	protected String 	 mFilename;
	protected String 	 mType;
	private bzSoundManager mSoundManager;
	private boolean 		mIsMusic = false;
	/**
	 * Index in the manager's sound list; -1 until makeSound assigns it.
	 */
	private int    			mId = -1;
}
