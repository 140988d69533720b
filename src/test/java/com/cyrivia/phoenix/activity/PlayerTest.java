/*
 * Exercises the song list, its player footer and the full player against the stub server's two
 * songs, which AppTest registers as Evening (40000 ms) and Morning (8000 ms). openList walks from
 * splash to home to the list, then pulls up to get the second page. titles, row and text read
 * views, and step presses a footer button and waits for the song it leads to. Time moves only when
 * the paused main looper is idled, so every check on times or lyrics follows a set amount of
 * simulated time.
 */
package com.cyrivia.phoenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrivia.phoenix.AppTest;
import com.cyrivia.phoenix.MainApplication;
import com.cyrivia.phoenix.R;
import com.cyrivia.phoenix.music.media.PlayerEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.org.piaozhiye.lyric.LyricView;

public class PlayerTest extends AppTest {
	static final String EVENING = "Evening", MORNING = "Morning";

	PlayerEngine engine = PhoneNixActivity.getPlayerEngine();

	/** Splash, home, the song list's first page, then its second by a pull-up. */
	static NewSongRecommendHomeActivity openList() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds passes the splash's 1500 ms delay.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		MainActivity home = next(splash);
		home.findViewById(R.id.linearLayout_main_online_new_song).performClick();
		final NewSongRecommendHomeActivity list = next(home);
		// Each stub page brings one song: one row means the first page arrived, and two mean the
		// second did.
		waitFor(() -> titles(list).size() == 1);
		pullUp(list);
		waitFor(() -> titles(list).size() == 2);
		return list;
	}

	/** Song titles of the list's rows, in order. */
	static List<String> titles(PhoneNixActivity list) {
		List<String> titles = new ArrayList<String>();
		ViewGroup rows = list.findViewById(R.id.linearLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = rows.getChildAt(i).findViewById(R.id.textView_song);
			// Only children that carry a textView_song count as song rows.
			if (title != null)
				titles.add(title.getText().toString());
		}
		return titles;
	}

	/** Drags the list to its end and lets go, as a user asks for the next page. */
	static void pullUp(PhoneNixActivity list) {
		View scroll = list.findViewById(R.id.scrollView);
		for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	static String text(PhoneNixActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static View row(PhoneNixActivity list, String title) {
		ViewGroup rows = list.findViewById(R.id.linearLayout);
		// Assumes the song rows come before any other child, as songsCallback places them in front
		// of the footer; an unknown title gives -1, and getChildAt returns null.
		return rows.getChildAt(titles(list).indexOf(title));
	}

	@Test
	public void listPagesTapPlaysAndFooterControlsThePlayer() throws Exception {
		final NewSongRecommendHomeActivity list = openList();
		assertEquals(EVENING, titles(list).get(0));
		assertEquals(MORNING, titles(list).get(1));

		row(list, EVENING).performClick();
		waitFor(() -> engine.isPlaying());
		// After 2.1 s of looper time, Evening shows 0:02 elapsed and 0:40 in total, from its 40000
		// ms.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals(EVENING, text(list, R.id.TVMusicTitle));
		assertEquals("Tone Band", text(list, R.id.TVMusicInfo));
		assertEquals("0:02", text(list, R.id.textViewNowTime));
		assertEquals("0:40", text(list, R.id.AllTime));

		// The play button toggles between pause and resume.
		list.findViewById(R.id.PlayImageButton).performClick();
		assertFalse(engine.isPlaying());
		list.findViewById(R.id.PlayImageButton).performClick();
		assertTrue(engine.isPlaying());

		step(list, R.id.NextImageButton, MORNING);
		// Without the loop setting, next at the last song does nothing; previous wraps.
		list.findViewById(R.id.NextImageButton).performClick();
		assertEquals(1, MainApplication.mPlaylist.getSelectedIndex());
		// From index 0, previous wraps to the last song, Morning.
		step(list, R.id.PrevImageButton, EVENING);
		step(list, R.id.PrevImageButton, MORNING);
		// Sets the looper preference that ActivityUtil.getSharedPreferencesLooper reads, so next
		// now wraps from Morning to Evening.
		list.getSharedPreferences("phoenix", 0).edit().putBoolean("looper", true).commit();
		step(list, R.id.NextImageButton, EVENING);
	}

	/** Presses a footer button and waits for the song it leads to. */
	void step(final PhoneNixActivity list, int button, final String title) throws Exception {
		list.findViewById(button).performClick();
		// Waits for the footer title as well as playback, because the engine may still be playing
		// the previous song.
		waitFor(() -> engine.isPlaying() && title.equals(text(list, R.id.TVMusicTitle)));
		assertEquals(title, MainApplication.mPlaylist.getSelectedSong().title);
	}

	@Test
	public void seekWithinTheBufferedPartAndNextSongOnCompletion() throws Exception {
		final NewSongRecommendHomeActivity list = openList();
		row(list, EVENING).performClick();
		waitFor(() -> engine.isPlaying());
		// At 1.1 s of play, the progress shows 1 second.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);

		SeekBar bar = list.findViewById(R.id.mProgressBar);
		SeekBar.OnSeekBarChangeListener seek = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
		// Past the buffered part of a streamed song the thumb snaps back.
		seek.onStartTrackingTouch(bar);
		bar.setProgress(30);
		seek.onStopTrackingTouch(bar);
		// The thumb returns to the current second, 1.
		assertEquals(1, bar.getProgress());
		// Within it the player moves there, and the times go on after the drag.
		bar.setSecondaryProgress(40);
		seek.onStartTrackingTouch(bar);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		bar.setProgress(38);
		seek.onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		// The seek goes to 38 s, and about 1.1 s of play shows 0:39.
		assertEquals("0:39", text(list, R.id.textViewNowTime));

		// 1.5 s more takes play to about 40.6 s, past Evening's 40 s, and completion moves on to
		// Morning.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		waitFor(() -> engine.isPlaying() && MORNING.equals(text(list, R.id.TVMusicTitle)));

		// The last song ends the list: the player stops.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		// 9 s is longer than Morning's 8 s; with the loop setting off, the list ends and
		// progressCurrent returns to 0.
		assertFalse(engine.isPlaying());
		assertEquals(0, MainApplication.progressCurrent);
	}

	@Test
	public void fullPlayerLyricFollowsProgressAndMenuLeadsHomeAndOut() throws Exception {
		final NewSongRecommendHomeActivity list = openList();
		// The last page is empty: loading ends.
		pullUp(list);
		// songsCallback clears this flag when a page comes back empty.
		waitFor(() -> !list.isShowRefreshView);
		assertEquals(2, titles(list).size());

		row(list, MORNING).performClick();
		waitFor(() -> engine.isPlaying());
		list.findViewById(R.id.gotoMainPlayer).performClick();
		list.onPause();
		final MusicPlayMainActivity player = next(list);
		// The lyric is a static of LyricView, set once the song's lyrics are loaded.
		waitFor(() -> LyricView.getmLyric() != null);
		assertEquals(MORNING, text(player, R.id.tvMusicName));
		assertEquals("Tone Band", text(player, R.id.tvSinglerName));
		LyricView lyric = player.findViewById(R.id.audio_lrc);
		// index is private in LyricView, so it is read by reflection.
		Field index = LyricView.class.getDeclaredField("index");
		index.setAccessible(true);
		// The line index moves every 2 s: 0 at 1.1 s, 1 at 3.1 s and 2 at 5.1 s.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(0, index.getInt(lyric));
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(1, index.getInt(lyric));
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(2, index.getInt(lyric));

		// Menu -> home.
		player.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		Button menu = player.pop.getContentView().findViewById(R.id.exit);
		assertEquals("回到首页", menu.getText().toString());
		menu.performClick();
		// On the player, this menu entry starts the home screen instead of exiting.
		MainActivity home = next(player);

		// Menu -> exit, after the question.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		Button exit = home.pop.getContentView().findViewById(R.id.exit);
		assertEquals("退出", exit.getText().toString());
		exit.performClick();
		// Confirming the question finishes every tracked activity, stops playback and empties the
		// playlist.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work, so the finishes and the stop take effect before the checks.
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());
		assertTrue(list.isFinishing());
		assertTrue(player.isFinishing());
		assertFalse(engine.isPlaying());
		assertEquals(0, MainApplication.mPlaylist.size());
	}

	@Test
	public void fullPlayerWithNothingToPlayGoesBackToSplash() throws Exception {
		// resetState cleared the playlist, so the full player has nothing to play.
		MusicPlayMainActivity player = Robolectric.buildActivity(MusicPlayMainActivity.class).create().get();
		assertTrue(player.isFinishing());
		assertEquals(SplashActivity.class.getName(),
				Shadows.shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}
}
