/*
 * Drives the song options screen, which is reached by long-pressing a row of the two-song list
 * served by the stub server. The options helper opens the list once per test and keeps it. Each
 * call long-presses again and builds the newly started screen from the list's latest intent. The
 * tests cover download followed by setting a ringtone, the refused ringtone and CRBT requests,
 * shares to client apps, and closing the screen by touch or by the exit button.
 */
package com.cyrivia.phoenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.cyrivia.phoenix.AppTest;
import com.cyrivia.phoenix.MainApplication;
import com.cyrivia.phoenix.R;
import com.cyrivia.phoenix.model.Song;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

public class OptionsTest extends AppTest {
	static final String EVENING = PlayerTest.EVENING, MORNING = PlayerTest.MORNING;
	/**
	 * Opened on the first call to options and kept, so later long-presses in the same test reuse
	 * its rows.
	 */
	NewSongRecommendHomeActivity list;

	/** Long-presses the song's row in the list of both pages. */
	ItemLongClickedShowActivity options(String title) throws Exception {
		if (list == null)
			list = PlayerTest.openList();
		PlayerTest.row(list, title).performLongClick();
		// next takes the list's latest started intent, so each long-press must have started a new
		// options screen.
		return next(list);
	}

	static String alert() {
		// Message of the most recent AlertDialog; if an action shows none, an older dialog's text
		// is returned.
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Intent started(ItemLongClickedShowActivity options) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the
		// following intent, or null.
		return Shadows.shadowOf(options).getNextStartedActivity();
	}

	/**
	 * The device's media store as the app's Android versions had it: it takes a file's path.
	 * Robolectric's own refuses paths, as Android 11 does.
	 */
	public static class MediaStoreOfOldDevices extends ContentProvider {
		/**
		 * Counts inserts, so each returned row id is new: 1, then 2, and so on.
		 */
		int rows;

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, ++rows);
		}

		public String getType(Uri uri) {
			return "audio/mpeg";
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// query, update and delete do nothing here; only insert hands back a row.
			return null;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void downloadSavesTheSongAndMakesItTheRingtone() throws Exception {
		// Registered under the media store authority, so the app's inserts reach this provider
		// instead of Robolectric's.
		Robolectric.setupContentProvider(MediaStoreOfOldDevices.class, MediaStore.AUTHORITY);
		for (String title : new String[] { EVENING, MORNING }) {
			// Asking for the ringtone before the file exists must be refused with an alert.
			options(title).findViewById(R.id.layout_show_operation_song).performClick();
			assertEquals("未下载！请先下载到本地", alert());

			ItemLongClickedShowActivity options = options(title);
			options.findViewById(R.id.layout_show_operation_downLoad).performClick();
			// The options screen closes at once; the download ends later, and the toast signals
			// it.
			assertTrue(options.isFinishing());
			toast(title + "下载完成");
			// Saved under DIR as the title plus .mp3, although the served file is .wav.
			File file = new File(MainApplication.DIR + title + ".mp3");
			assertTrue(file.length() > 0);
			// mSong is the object the long press stored, so the download must record the local
			// path on it.
			assertEquals(file.getAbsolutePath(), MainApplication.mSong.nativeUrl);

			// Downloading the same song a second time is refused with an alert.
			options(title).findViewById(R.id.layout_show_operation_downLoad).performClick();
			assertEquals("歌曲已下载", alert());

			options = options(title);
			// With the file present, the ringtone request confirms with a toast, opens the system
			// ringtone picker and sets a default ringtone URI.
			options.findViewById(R.id.layout_show_operation_song).performClick();
			toast("彩铃设置成功");
			assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, started(options).getAction());
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(options, RingtoneManager.TYPE_RINGTONE));
		}
		// Both downloads are stored in the app's FinalDb database, with Evening, downloaded first,
		// in first place.
		List<Song> saved = FinalDb.create(RuntimeEnvironment.getApplication(), true).findAll(Song.class);
		assertEquals(2, saved.size());
		assertEquals(EVENING, saved.get(0).title);
		assertEquals(MainApplication.DIR + MORNING + ".mp3", saved.get(1).getNativeUrl());
		// The download report can reach the stub server after the toast, so the test waits until
		// both reports are logged.
		waitFor(() -> server.downloads.size() == 2);
		assertTrue(server.downloads.get(1).contains(MORNING));
	}

	@Test
	public void ringtoneOrderAndOpenAnswerAsAnUnpaidAccount() throws Exception {
		ItemLongClickedShowActivity evening = options(EVENING);
		// No weblink_url: the entry is greyed and refused.
		assertFalse(evening.findViewById(R.id.layout_show_operation_RingtoneDownload).isEnabled());
		// The handler is called directly to check that it refuses on its own, with an alert.
		evening.ringtoneDownLoadCliked(null);
		assertEquals("不能订购铃声", alert());
		evening.findViewById(R.id.layout_show_operation_CRBT).performClick();
		toast("不能正常获取手机号！开通彩铃失败！");
		// Once the failure is reported, the latest dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ItemLongClickedShowActivity morning = options(MORNING);
		morning.findViewById(R.id.layout_show_operation_RingtoneDownload).performClick();
		// The expected text keeps its trailing spaces, because the toast check uses equals.
		toast("订购彩铃失败!     ");
		// With a line number set, the CRBT request gets past the phone-number check and fails
		// later with a different toast.
		Shadows.shadowOf((TelephonyManager) morning.getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number("13800000000");
		morning.findViewById(R.id.layout_show_operation_CRBT).performClick();
		toast("开通彩铃失败!");
	}

	@Test
	public void sharesGoToTheClientsAndTheScreenCloses() throws Exception {
		ItemLongClickedShowActivity options = options(EVENING);
		// With the com.tencent.mm package not installed, the share is refused with a toast.
		options.findViewById(R.id.layout_show_operation_myWeiXin).performClick();
		toast("请安装微信客户端");

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// A PackageInfo in the shadow package manager is enough to count the package as installed.
		Shadows.shadowOf(options.getPackageManager()).installPackage(wechat);
		for (String title : new String[] { EVENING, MORNING }) {
			options = options(title);
			options.findViewById(R.id.layout_show_operation_myWeibo).performClick();
			Intent weibo = started(options);
			// The share text is the singer, " - ", the title, then a fixed suffix, e.g. "Tone Band
			// - Evening/分享到我的微博".
			assertEquals("Tone Band - " + title + "/分享到我的微博", weibo.getStringExtra(Intent.EXTRA_TEXT));
			options.findViewById(R.id.layout_show_operation_myWeiXin).performClick();
			Intent wechatShare = started(options);
			assertEquals("com.tencent.mm", wechatShare.getPackage());
			// The shared musicUrl is the song's remote URL, ending in .wav, not a local file.
			assertEquals(MainApplication.mSong.music_url, wechatShare.getStringExtra("musicUrl"));
			assertTrue(wechatShare.getStringExtra("musicUrl").endsWith(title + ".wav"));
		}

		// A touch released on the screen at (1,1) closes it.
		options.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(options.isFinishing());
		options = options(MORNING);
		options.findViewById(R.id.button_show_operation_exit).performClick();
		assertTrue(options.isFinishing());
	}
}
