/*
 * Robolectric tests that drive MusicPlayerService and SongDownloadService through static fields of
 * MusicPlayerMark and MainApplication. The player test sets a path and start position, broadcasts
 * a series of mark values, and checks the player and those fields after each one. The download
 * test fills in the URL, save path and Song, builds the service on its own thread, and checks the
 * saved file and the FinalDb rows, once for a present file and once for a missing one. The last
 * test waits until ActivityUtil reports 0 under "succeed".
 */
package com.cyrivia.phoenix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyrivia.phoenix.AppTest;
import com.cyrivia.phoenix.MainApplication;
import com.cyrivia.phoenix.model.MusicPlayerMark;
import com.cyrivia.phoenix.model.Song;
import com.cyrivia.phoenix.util.ActivityUtil;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.List;

public class ServiceTest extends AppTest {
	static final String MORNING = FILES + "Tone%20Band%20-%20Morning.wav";
	MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	void mark(int mark) {
		app.sendBroadcast(new Intent("MusicPlayerService").putExtra("mark", mark));
		// Runs the queued broadcast on the main looper, so the receiver has acted before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void playerServiceFollowsTheMarks() {
		Robolectric.buildService(MusicPlayerService.class).create().get();
		MusicPlayerMark.currentMusicpath = MORNING;
		MusicPlayerMark.CurrentPlayPosition = 2000;
		mark(0);
		MediaPlayer mp = app.mp;
		assertTrue(mp.isPlaying());
		assertEquals(8000, MusicPlayerMark.currentMusicDuration);
		assertEquals(2000, mp.getCurrentPosition());
		// Mark 0 starts playback at the preset 2000 ms and resets CurrentPlayPosition to 0.
		assertEquals(0, MusicPlayerMark.CurrentPlayPosition);
		mark(-1);
		assertFalse(mp.isPlaying());
		mark(1);
		assertTrue(mp.isPlaying());
		mark(3);
		assertEquals(ShadowMediaPlayer.State.STOPPED, org.robolectric.Shadows.shadowOf(mp).getState());
		// A song that cannot be opened leaves the player idle, and the mark says so.
		MusicPlayerMark.currentMusicpath = FILES + "missing.wav";
		mark(0);
		assertFalse(MusicPlayerMark.isPlay);
	}

	/** Builds the download service on a thread with a Looper, as it needs. */
	void download(String url, String title) throws Exception {
		// SongDownloadService is handed only app, so its inputs go into these statics before it is
		// built.
		MainApplication.downloadUrl = url;
		MainApplication.savePath = MainApplication.DIR + title + ".wav";
		MainApplication.mSong = new Song();
		MainApplication.mSong.title = title;
		MainApplication.mSong.music_url = url;
		HandlerThread thread = new HandlerThread("download");
		thread.start();
		new Handler(thread.getLooper()).post(() -> new SongDownloadService(app));
	}

	@Test
	public void downloadServiceSavesTheFileAndTheSong() throws Exception {
		download(MORNING, "Morning");
		toast("Morning下载成功");
		assertEquals(new File("stubs/music/Tone Band - Morning.wav").length(),
				new File(MainApplication.savePath).length());
		List<Song> saved = FinalDb.create(app, true).findAll(Song.class);
		assertEquals(MainApplication.savePath, saved.get(0).getNativeUrl());

		download(FILES + "missing.wav", "Missing");
		toast("未找到连接或服务器错误!\n请检查URL是否错误");
		// The failed download adds no Song row, so the count stays at one.
		assertEquals(1, FinalDb.create(app, true).findAll(Song.class).size());
	}

	@Test
	public void carrierInitAtStartRecordsItsFailure() throws Exception {
		// The default of -2 keeps an unwritten key apart from the 0 being waited for.
		waitFor(() -> ActivityUtil.getInt(app, "succeed", -2) == 0);
	}
}
