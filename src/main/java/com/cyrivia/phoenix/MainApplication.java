/*
 * Keeps process-wide static state that screens, services and the player read and write directly:
 * the playlist, playback progress, the lyric, the song the options screen works on, and download
 * fields. onCreate stores the instance used by getInstance and getApp, creates the player engine,
 * builds DIR on external storage and starts InitDataThread. Because of this, DIR and anything
 * reached through getInstance are set only after the application has been created. exitApp
 * finishes each activity in activityList that is still reachable.
 */
package com.cyrivia.phoenix;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Environment;

import com.cyrivia.phoenix.model.Song;
import com.cyrivia.phoenix.music.media.PlayerEngine;
import com.cyrivia.phoenix.music.media.PlayerEngineImpl;
import com.cyrivia.phoenix.music.media.PlayerEngineListener;
import com.cyrivia.phoenix.music.media.Playlist;
import com.cyrivia.phoenix.service.InitDataThread;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import ru.org.piaozhiye.lyric.Lyric;

/**
 * State shared by the screens, the player engine and the services.
 */
public class MainApplication extends Application {

	/**
	 * Soft references let activities that were collected drop out; exitApp skips those that return
	 * null.
	 */
	public static List<SoftReference> activityList = new ArrayList<SoftReference>();
	public static Playlist mPlaylist = new Playlist();
	/** In seconds. */
	public static int progressCurrent;
	public static int msecondaryProgress;
	public static Lyric mLyric;
	/** The song the options screen works on. */
	public static Song mSong;
	/** Download folder, ending in a separator. */
	public static String DIR;
	public static int len;
	public static boolean isComplete;
	public static String downloadUrl;
	public static String savePath;

	private static MainApplication instance;

	public MediaPlayer mp = new MediaPlayer();
	private PlayerEngine engine;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because RemoteApi.url and ActivityUtil.getSharedPreferencesLooper reach the
		// context through getInstance.
		instance = this;
		engine = new PlayerEngineImpl();
		DIR = Environment.getExternalStorageDirectory() + "/phoenix/music/";
		// mkdirs returns false when the folder already exists, and its result is not checked.
		new File(DIR).mkdirs();
		new InitDataThread(this).start();
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public static MainApplication getApp() {
		return instance;
	}

	public void exitApp() {
		for (SoftReference ref : activityList) {
			Activity activity = (Activity) ref.get();
			if (activity != null)
				activity.finish();
		}
		// Cleared afterwards, so a later exitApp does not finish the same activities again.
		activityList.clear();
	}

	public PlayerEngine getPlayerEngineInterface() {
		return engine;
	}

	public void setPlayerEngineListener(PlayerEngineListener l) {
		engine.setListener(l);
	}
}
