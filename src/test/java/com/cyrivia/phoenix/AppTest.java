package com.cyrivia.phoenix;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

import server.MusicServer;

/** Runs the stub music server and gives every test a fresh shared player state. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
	protected static MusicServer server;
	public static final String FILES = "http://127.0.0.1:8077/files/";

	@BeforeClass
	public static void startServer() throws Exception {
		server = new MusicServer(new File("stubs/music"), 8077).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetState() {
		MainApplication.mPlaylist.clear();
		MainApplication.activityList.clear();
		MainApplication.mSong = null;
		MainApplication.progressCurrent = 0;
		MainApplication.msecondaryProgress = 0;
		// Robolectric decodes no audio: the served tones' lengths are given to its MediaPlayer.
		for (String name : new String[] { "Evening", "Morning" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "Tone%20Band%20-%20" + name + ".wav"),
					new ShadowMediaPlayer.MediaInfo(name.equals("Evening") ? 40000 : 8000, 0));
	}

	/** Runs the main looper until the condition holds, while server calls finish off it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the toast with this text. */
	public static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Builds the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
