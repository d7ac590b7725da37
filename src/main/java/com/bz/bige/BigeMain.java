/*
 * Runs the game's activity. onCreate lays out the subclass's layout and attaches a bigeRenderer to
 * the GL view. It then builds the OES root, the sound manager and the asset-file helper and hands
 * each one to native code through bigeJNI, along with the files dir and the package version.
 * Lifecycle callbacks go to the GL view, the sound manager and the optional analytics and store
 * objects. Accelerometer readings, call-state changes, pauses, resumes and sign-in results are
 * queued on the GL thread, so native code receives them there.
 */
package com.bz.bige;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.bz.bige.sound.bzSoundManager;
import com.bz.bige.track.bzAnalytics;
import com.google.android.gms.games.GamesClient;

/**
 * Activity base of the engine: lays out the game's view, hands the Java helper objects to native
 * code and forwards the lifecycle, sensor and call-state events to it.
 */
public class BigeMain extends Activity implements SensorEventListener {
	/**
	 * Assigned at the start of onCreate, so it is null before the first onCreate and afterwards
	 * refers to the activity created most recently.
	 */
	public static BigeMain bigeMain = null;
	public static int app_icon_id = 0;
	/**
	 * Holds the binary class name given to setMainActivityClass, and stays null until that is
	 * called.
	 */
	public static String mainActivityClassName = null;
	public static boolean isUseStoreKitActivity = false;

	/** Layout and view ids, set by the game's activity before onCreate. */
	protected int contentViewId;
	protected int glViewId;
	protected int progressBarViewId;
	/**
	 * Read once, when bzAndroidFile is built in onCreate, so a later change has no effect.
	 */
	protected boolean useExtensionApk = false;
	/**
	 * True from onResume until onPause; both writes happen on the main thread.
	 */
	public boolean isRunning = false;

	protected GLSurfaceView mGLView;
	protected bigeRenderer mRenderer;
	protected bzAnalytics mAnalytics;
	protected bzStoreKitManager mStoreKitManager;
	/**
	 * Created with the activity rather than in onCreate, so it is already non-null before onCreate
	 * runs.
	 */
	protected GamesClient mGamesClient = new GamesClient();
	private bzOesRoot mOesRoot;
	private bzSoundManager mSoundManager;
	private bzAndroidFile mAndroidFile;

	public void setMainActivityClass(Class<?> cls) {
		mainActivityClassName = cls.getName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bigeMain = this;
		// bigeMain is already assigned, so it refers to this activity by the time the native
		// create call runs.
		bigeJNI.navtiveOnCreate();

		// contentViewId and glViewId are read here and must already hold the subclass's ids. The
		// view found is assigned to a GLSurfaceView field, so any other view type fails the cast.
		setContentView(contentViewId);
		mGLView = findViewById(glViewId);
		mRenderer = new bigeRenderer();
		// setRenderer starts the view's GL thread, and every later queueEvent in this class relies
		// on that thread.
		mGLView.setRenderer(mRenderer);

		// Each helper is registered with native code as soon as it is made. The getters below
		// return these same instances.
		mOesRoot = new bzOesRoot(this, mGLView);
		bigeJNI.nativeSetOesRoot(mOesRoot);
		mSoundManager = new bzSoundManager(mGLView);
		bigeJNI.nativeSetSoundManager(mSoundManager);
		mAndroidFile = new bzAndroidFile(getAssets(), this, useExtensionApk);
		bigeJNI.nativeSetAndroidFile(mAndroidFile);
		bigeJNI.nativeSetArchiveDir(getFilesDir().getAbsolutePath());
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The integer versionCode goes over as a decimal string, so 12 becomes "12". When the
			// package lookup fails, neither version is set and only a log line is written.
			bigeJNI.nativeSetVersion(String.valueOf(info.versionCode));
			bigeJNI.nativeSetVersionString(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("BigeMain", "no package info " + e.getMessage());
		}

		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only the idle and ringing states reach native code; any other state, such as off-hook,
		// queues a runnable that does nothing.
		telephonyManager.listen(new PhoneStateListener() {
			@Override
			public void onCallStateChanged(final int state, String incomingNumber) {
				mGLView.queueEvent(new Runnable() {
					public void run() {
						if (state == TelephonyManager.CALL_STATE_IDLE) {
							bigeJNI.nativeOnCallIdle();
						} else if (state == TelephonyManager.CALL_STATE_RINGING) {
							bigeJNI.nativeOnCallRing();
						}
					}
				});
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The framework reuses the event for the next reading, so its values are copied here.
		final float x = event.values[0];
		final float y = event.values[1];
		final float z = event.values[2];
		final long timestamp = event.timestamp;
		// Queued so that native code receives readings on the GL thread, in the order they
		// arrived.
		mGLView.queueEvent(new Runnable() {
			public void run() {
				bigeJNI.nativeAccelerometer(x, y, z, timestamp);
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mAnalytics and mStoreKitManager are never assigned in this class and stay null unless a
		// subclass sets them, which is why each callback checks them.
		if (mAnalytics != null) {
			mAnalytics.onStart();
		}
		if (mStoreKitManager != null) {
			mStoreKitManager.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isRunning is already true and the GL view has resumed before nativeOnResume is queued.
		isRunning = true;
		mGLView.onResume();
		mSoundManager.onResume();
		mGLView.queueEvent(new Runnable() {
			public void run() {
				bigeJNI.nativeOnResume();
			}
		});
		if (mStoreKitManager != null) {
			mStoreKitManager.onResume();
		}
	}

	@Override
	protected void onPause() {
		// Runs in the reverse order of onResume: the flag drops, the native pause is queued, then
		// sound and the GL view pause, and super.onPause runs last.
		isRunning = false;
		mGLView.queueEvent(new Runnable() {
			public void run() {
				bigeJNI.nativeOnPause();
			}
		});
		mSoundManager.onPause();
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mAnalytics != null) {
			mAnalytics.onStop();
		}
		if (mStoreKitManager != null) {
			mStoreKitManager.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Only the store kit manager and the sound manager are torn down here; analytics has no
		// destroy step.
		if (mStoreKitManager != null) {
			mStoreKitManager.onDestroy();
		}
		mSoundManager.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The store kit manager sees the result first. If it reports the result as handled, super
		// is skipped.
		if (mStoreKitManager != null && mStoreKitManager.onActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public bzAndroidFile getAndroidFile() {
		return mAndroidFile;
	}

	public bzOesRoot getOesRoot() {
		return mOesRoot;
	}

	public int getProgressBarViewId() {
		return progressBarViewId;
	}

	/** Keeps the screen on while disabled is true. */
	public void setIdleTimerDisabled(final boolean disabled) {
		// Window flags are changed on the UI thread, so native code can call this from the GL
		// thread. When called on the main thread, runOnUiThread applies the change at once.
		runOnUiThread(new Runnable() {
			public void run() {
				if (disabled) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	public boolean isSignedIn() {
		return mGamesClient.isSignedIn();
	}

	public void gcSignIn() {
		// signIn runs on the calling thread. Its result is reduced to 1 or 0 before it is queued,
		// so native code learns the outcome on the GL thread.
		final int auth = mGamesClient.signIn() ? 1 : 0;
		mGLView.queueEvent(new Runnable() {
			public void run() {
				bigeJNI.processGameCenterAuth(auth);
			}
		});
	}

	public void gcSignOut() {
		mGamesClient.signOut();
		// Sign-out always reports 0 to native code, whatever state the client was in.
		mGLView.queueEvent(new Runnable() {
			public void run() {
				bigeJNI.processGameCenterAuth(0);
			}
		});
	}

	public void gcReportScore(int score, String leaderboardID) {
		// The client takes the leaderboard id first, so the two arguments are passed in the
		// reverse order.
		mGamesClient.submitScore(leaderboardID, score);
	}

	public void gcSubmitAchievement(String achievementID, double percent) {
		mGamesClient.setAchievementPercent(achievementID, percent);
	}

	public void gcShowLeaderboard(String leaderboardID) {
		mGamesClient.showLeaderboard(this, leaderboardID);
	}

	public void gcShowAchievement() {
		mGamesClient.showAchievements(this);
	}
}
