/*
 * Exercises the bzSoundManager that was handed to the engine. Its private mSoundList and each
 * sound's fields are read by reflection to check ids, SoundPool loading and MediaPlayer state.
 * Short effects go through SoundPool, and StopShadow catches the stream id that stop is given. Mp3
 * music goes through a bzMusicSound's MediaPlayer, whose playback follows the activity's pause,
 * resume and destroy. Track ends are checked against the nativeSoundPlayEnded calls ShadowBigeJNI
 * recorded.
 */
package com.bz.bige.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.bz.bige.GameHarness;
import com.bz.bige.shadow.ShadowBigeJNI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Sounds and music made, played and stopped through the sound manager that native was handed. */
public class SoundTest extends GameHarness {
	private bzSoundManager manager;

	@Before
	public void knowEveryTrack() {
		// Robolectric's MediaPlayer shadow refuses a data source it has no media info for. This
		// provider gives every source a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		manager = ShadowBigeJNI.soundManager;
	}

	/**
	 * Works because the id makeSound returns is the sound's index in mSoundList, as ids 0 and 1
	 * show in the first test.
	 */
	private bzSound sound(int id) {
		List<bzSound> sounds = ReflectionHelpers.getField(manager, "mSoundList");
		return sounds.get(id);
	}

	/** Keeps the stream id that SoundPool.stop was given. */
	@Implements(SoundPool.class)
	public static class StopShadow extends ShadowSoundPool {
		/**
		 * Static and never reset, so it holds the last stop made in any test; it is -1 until then.
		 */
		static int stopped = -1;

		@Implementation
		protected void stop(int streamId) {
			stopped = streamId;
		}
	}

	@Test
	@Config(shadows = StopShadow.class)
	public void soundsGetIdsAndPlayStopClearReload() {
		// The wav file is loaded into the pool and gets 0, the mp3 becomes music with 1, and the
		// ogg is refused with -1 and takes no slot, which is why 2 is out of range below.
		assertEquals(0, manager.makeSound("beep", "beep", "wav"));
		assertEquals(1, manager.makeSound("music", "music", "mp3"));
		assertEquals(-1, manager.makeSound("voice", "voice", "ogg"));
		bzSound beep = sound(0);
		assertEquals(beep.getSampleId(), (int) ReflectionHelpers.getField(beep, "mSoundPoolId"));
		assertTrue(beep.getSampleId() != -1);
		manager.playSound(0);
		manager.stopSound(0);
		assertEquals(1, StopShadow.stopped);
		manager.clearSound(0);
		// Clearing unloads the sample and leaves -1 as the pool id; reloading loads it again under
		// the id getSampleId reports.
		assertEquals(-1, (int) ReflectionHelpers.getField(beep, "mSoundPoolId"));
		manager.reloadSound(0);
		assertEquals(beep.getSampleId(), (int) ReflectionHelpers.getField(beep, "mSoundPoolId"));

		bzMusicSound music = (bzMusicSound) sound(1);
		manager.playSound(1);
		assertTrue(music.isPlaying());
		manager.stopSound(1);
		assertFalse(music.isPlaying());
		MediaPlayer player = ReflectionHelpers.getField(music, "mMediaPlayer");
		manager.clearSound(1);
		// END is the state a released MediaPlayer is left in, so clearing music releases its
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		controller.pause();
		// Ids -1 and 2 lie outside the two sounds made. The loop passes only if none of the four
		// calls throws while the activity is paused.
		for (int bad : new int[] { -1, 2 }) {
			manager.playSound(bad);
			manager.stopSound(bad);
			manager.clearSound(bad);
			manager.reloadSound(bad);
		}
	}

	@Test
	public void musicEndReachesTheEngineAndFollowsTheActivity() throws Exception {
		manager.makeSound("music", "music", "mp3");
		bzMusicSound music = (bzMusicSound) sound(0);
		manager.playSound(0);
		// Two completions 150 ms apart yield a single nativeSoundPlayEnded call, which carries the
		// sound's name.
		music.onCompletion(null);
		Thread.sleep(150);
		music.onCompletion(null);
		flush();
		assertEquals(1, calls("nativeSoundPlayEnded").size());
		assertEquals("nativeSoundPlayEnded(music)", calls("nativeSoundPlayEnded").get(0));

		manager.playSound(0);
		// Pausing the activity pauses the playing music, and resuming starts it again.
		controller.pause();
		assertFalse(music.isPlaying());
		controller.resume();
		assertTrue(music.isPlaying());
		MediaPlayer player = ReflectionHelpers.getField(music, "mMediaPlayer");
		// Destroying the activity releases the player.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
