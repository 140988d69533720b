/*
 * Serves as the abstract base activity group for screens that share a mini player. It inflates the
 * subclass layout, wires the play, next and previous buttons and a seek bar to the PlayerEngine
 * held by MainApplication, and keeps the playback position in MainApplication's static progress
 * fields so each screen opens showing the same state. While the screen is resumed, its
 * PlayerEngineListener is registered with the application and drives the progress, buffering,
 * loading-spinner and lyric updates. onPause clears that registration, and dragging the seek bar
 * clears it for the length of the drag. It also provides a menu-key popup for exiting or returning
 * to the main screen, and a load-more footer at the bottom of a scroll view, whose action
 * subclasses supply by overriding moreClicked.
 */
package com.cyrivia.phoenix.activity;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.cyrivia.phoenix.MainApplication;
import com.cyrivia.phoenix.R;
import com.cyrivia.phoenix.model.Song;
import com.cyrivia.phoenix.music.media.PlayerEngine;
import com.cyrivia.phoenix.music.media.PlayerEngineListener;
import com.cyrivia.phoenix.util.ActivityUtil;
import com.cyrivia.phoenix.util.MyQuery;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

import ru.org.piaozhiye.lyric.Lyric;
import ru.org.piaozhiye.lyric.LyricView;

public abstract class PhoneNixActivity extends ActivityGroup {

	/**
	 * Subclasses return the layout that onCreate passes to setContentView; the ids looked up
	 * afterwards may be absent from it, which is why most lookups are null-checked.
	 */
	protected abstract int getLayoutResid();

	/**
	 * When a subclass sets this adapter, onTrackChanged calls notifyDataSetChanged on it so the
	 * list reflects the newly selected song.
	 */
	public ArrayAdapter<?> mArrayAdapter = null;
	public ScrollView scrollView;
	public View footerView;
	/**
	 * Gates the scroll touch listener: only while this is true does a touch add or act on the
	 * load-more footer. onCreate sets it to false, so a subclass has to turn it on after calling
	 * super.onCreate.
	 */
	public boolean isShowRefreshView;

	/**
	 * Built in initPopupWindow and toggled by the menu key; the back key or any touch dismisses it
	 * while it is showing.
	 */
	PopupWindow pop;
	View view;
	public View refreshView;

	/**
	 * Play and pause backgrounds used by every listener callback. On displays at least 760 pixels
	 * wide, onCreate swaps both for the larger drawables.
	 */
	private int playResourceId = R.drawable.play_button_background;
	private int pauseResourceId = R.drawable.pause_button_background;

	MyQuery aq;
	private Class activityName = null;

	private boolean flag = true;

	/**
	 * onCreate overwrites this with 127 on displays wider than 480 pixels and applies it as a
	 * pixel height to the player footer views.
	 */
	public int height = 85;

	/**
	 * goback sets this when the loading spinner is still visible as the screen is left.
	 */
	public boolean runningLoad;

	/**
	 * Static, so every instance shares it. onAllOver sets it, the next progress tick clears it,
	 * and onTrackChanged reads it to show the play button instead of the spinner.
	 */
	private static boolean isAllOver = false;
	protected View emptyListview;

	protected LyricView lyricView;
	ProgressBar progressBar;
	protected SeekBar myseekbar;
	protected SeekBar myseekbarMain;
	File lrcfile;
	private String lrcpath;
	private String currentMusicpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResid());

		// The list holds a SoftReference, so the list alone does not stop this activity from being
		// reclaimed when memory runs low.
		MainApplication.activityList.add(new SoftReference(this));

		// The main player screen finishes and routes to the splash screen when the playlist is
		// empty. In that case the whole else branch is skipped, so aq, the buttons and the seek
		// bar stay null.
		if (getClass().equals(MusicPlayMainActivity.class)
				&& MainApplication.mPlaylist.size() == 0) {
			finish();
			ActivityUtil.gotoActivity(this, SplashActivity.class);
		} else {
			aq = new MyQuery(this);
			emptyListview = LayoutInflater.from(this).inflate(
					R.layout.empty_listview, null);

			// The text view stays invisible until a progress tick or a completed load makes the
			// time labels visible.
			aq.id(R.id.text).invisible();

			mPlayImageButton = (ImageButton) findViewById(R.id.PlayImageButton);
			if (mPlayImageButton != null)
				mPlayImageButton.setOnClickListener(mPlayOnClickListener);

			mNextImageButton = (Button) findViewById(R.id.NextImageButton);
			if (mNextImageButton != null)
				mNextImageButton.setOnClickListener(mNextOnClickListener);

			mPrevImageButton = (Button) findViewById(R.id.PrevImageButton);
			if (mPrevImageButton != null)
				mPrevImageButton.setOnClickListener(mPrevOnClickListener);

			mTVMusicInfo = (TextView) findViewById(R.id.TVMusicInfo);

			aq.id(R.id.gotoMainPlayer).clicked(this, "musicImageClicked");

			lyricView = (LyricView) findViewById(R.id.audio_lrc);

			// The bar is seeded from the shared static progress so a newly opened screen matches
			// current playback. Its max is the selected song's duration in seconds, the same unit
			// that seekTo multiplies by 1000.
			if (mProgressBar == null) {
				mProgressBar = (SeekBar) findViewById(R.id.mProgressBar);
				if (mProgressBar != null) {
					if (getPlayerEngine().getPlaylist() != null && getPlayerEngine().getPlaylist().getSelectedSong() != null)
						mProgressBar.setMax(getPlayerEngine().getPlaylist().getSelectedSong().getDuration());
					mProgressBar.setProgress(MainApplication.progressCurrent);
					mProgressBar.setSecondaryProgress(MainApplication.msecondaryProgress);
					// Seeking is enabled only on layouts that contain the lyric view; on other
					// layouts the bar only displays progress.
					if (lyricView != null) {
						mProgressBar.setEnabled(true);
					} else {
						mProgressBar.setEnabled(false);
					}
					mProgressBar
							.setOnSeekBarChangeListener(myseekBarChangeListener);
				}
			}

			
			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			// If a view with this id is not a ScrollView, the cast throws; the view is then
			// treated as absent, which turns off the load-more behaviour.
			try {
				scrollView = (ScrollView) aq.id(R.id.scrollView).getView();
			} catch (Exception e) {
				e.printStackTrace();
				scrollView = null;
			}
			if (scrollView != null)
				scrollView.setOnTouchListener(onTouch);
			isShowRefreshView = false;

			View decorView = getWindow().getDecorView();
			// On API 14 and above, the decor view's system UI visibility flags are reset to 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && decorView != null) {
				openOptionsMenu();
				decorView.setSystemUiVisibility(0);
			}

			// 获取屏幕的长宽
			WindowManager wm = this.getWindowManager();
			Display display = wm.getDefaultDisplay();
			// Example: a 720-pixel-wide display passes only this test, so both footers become 127
			// pixels high and relativeLayout 110 pixels. An 800-pixel-wide display also passes the
			// next test and switches the buttons to the large drawables.
			if (display.getWidth() > 480) {

				height = 127;

				aq.id(R.id.main_music).height(height, false);
				aq.id(R.id.footerView).height(height, false);

				aq.id(R.id.relativeLayout).height(110, false);

				aq.id(R.id.button_new_song_recommend_exit).background(
						R.drawable.height_button_background);
			}
			if (display.getWidth() >= 760) {
				View muiscBackground = aq.id(R.id.layControlPanel).getView();
				if (muiscBackground != null) {
					aq.id(R.id.musicfooterView).height(127, false);
					aq.id(R.id.layControlPanel).height(127, false);
				}
				playResourceId = R.drawable.height_bofang_button_background;
				pauseResourceId = R.drawable.height_zanting_button_background;
				mPlayImageButton
						.setBackgroundResource(R.drawable.height_bofang_button_background);
				mNextImageButton
						.setBackgroundResource(R.drawable.height_xia_button);
				mPrevImageButton
						.setBackgroundResource(R.drawable.height_shang_button);
			}

			// The popup is built last, after the layout exists, because onKeyDown later anchors it
			// on R.id.main.
			initPopupWindow();
		}
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	private ImageButton mPlayImageButton;
	private ImageButton mStopImageButton;
	private Button mNextImageButton;
	private Button mPrevImageButton;

	// Seek bar for progress visualization
	private SeekBar mProgressBar;
	private TextView mTVMusicInfo;

	/**
	 * Pauses if the engine is playing and plays otherwise, then asks isPlaying again to pick the
	 * icon, so the icon follows the engine's actual state. A tap with an empty playlist does
	 * nothing.
	 */
	private OnClickListener mPlayOnClickListener = new OnClickListener() {
		public void onClick(View v) {

			if (MainApplication.mPlaylist.size() != 0) {

				if (getPlayerEngine().isPlaying()) {
					getPlayerEngine().pause();
				} else {
					// Start playback
					getPlayerEngine().play();
				}

				if (getPlayerEngine() != null) {
					if (getPlayerEngine().isPlaying()) {
						mPlayImageButton.setBackgroundResource(pauseResourceId);
					} else {
						mPlayImageButton.setBackgroundResource(playResourceId);
					}
				}
			}
		}
	};

	/**
	 * onStartTrackingTouch removes the application's player listener so progress ticks don't move
	 * the thumb under the finger; onStopTrackingTouch registers it again.
	 */
	OnSeekBarChangeListener myseekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			if (MainApplication.mPlaylist.size() == 0) {
				mProgressBar.setProgress(0);
			} else {

				MainApplication.getInstance().setPlayerEngineListener(
						mPlayerEngineListener);

				// For a streamed song (empty nativeUrl), seeking past the buffered secondary
				// progress is refused and the thumb snaps back. Example: buffered to 90 s and
				// dragged to 120 s, the thumb returns to progressCurrent. A song with a nativeUrl
				// seeks to 120 s.
				if (mProgressBar.getProgress() > mProgressBar
						.getSecondaryProgress()
						&& ActivityUtil
								.isEmpty(MainApplication.mPlaylist
										.getSelectedSong().nativeUrl)) {
					// 重置进度条
					mProgressBar.setProgress(MainApplication.progressCurrent);
					aq.id(R.id.textView_Timeing).text(
							ActivityUtil
									.secondsToString(MainApplication.progressCurrent));
				} else {
					// Bar values are seconds and the engine seeks in milliseconds, so 120 becomes
					// 120000.
					getPlayerEngine().seekTo(seekBar.getProgress() * 1000);

					MainApplication.progressCurrent = mProgressBar
							.getProgress();
					aq.id(R.id.textView_Timeing).text(
							ActivityUtil.secondsToString(MainApplication.progressCurrent));
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			MainApplication.getInstance().setPlayerEngineListener(null);

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

	};

	/**
	 * Next and previous zero the shared progress and buffer values before switching, because
	 * onTrackChanged restores the bar from them.
	 */
	private OnClickListener mNextOnClickListener = new OnClickListener() {
		public void onClick(View v) {

			if (MainApplication.mPlaylist.size() != 0) {
				MainApplication.progressCurrent = 0;
				MainApplication.msecondaryProgress = 0;
				getPlayerEngine().next();
			}
		}
	};

	private OnClickListener mPrevOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (MainApplication.mPlaylist.size() != 0) {
				MainApplication.progressCurrent = 0;
				MainApplication.msecondaryProgress = 0;
				getPlayerEngine().prev();
			}
		}
	};

	private OnClickListener mStopOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (MainApplication.mPlaylist.size() != 0) {
				getPlayerEngine().stop();
			}
		}
	};

	/**
	 * 音频会话的监听
	 */
	private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {

		// Progress arrives in seconds. A tick marks the playlist as not finished and reveals the
		// time labels. Once progress is positive, it hides the spinner, records the load as
		// complete and shows the play button again.
		public void onTrackProgress(int progress) {

			isAllOver = false;

			aq.id(R.id.text).visible();
			aq.id(R.id.AllTime).visible();
			aq.id(R.id.textViewNowTime).visible();

			if (progressBar != null && progress > 0) {
				// 播放进度大于0时隐藏加载圆圈

				progressBar.setVisibility(View.GONE);

				if (aq.id(R.id.TVMusicTitle).getTextView() != null)
					aq.id(R.id.TVMusicTitle).getTextView().setFocusable(true);

				// 如果歌词控件存在
				if (lyricView != null) {
					mProgressBar.setEnabled(true);
				}
				MainApplication.isComplete = true;
				mPlayImageButton.setVisibility(View.VISIBLE);
			}

			// Songs with a nativeUrl need no buffer indicator, so their secondary progress is
			// zeroed.
			if (MainApplication.mPlaylist.getSelectedSong() != null
					&& !ActivityUtil
							.isEmpty(MainApplication.mPlaylist
									.getSelectedSong().nativeUrl)) {
				MainApplication.msecondaryProgress = 0;
				mProgressBar.setSecondaryProgress(MainApplication.msecondaryProgress);
			}

			// Only a duration strictly between 0 and 2000 seconds updates the bar's max and the
			// total-time labels; for example, 245 gives max 245. Any other value leaves the
			// previous max in place.
			if (MainApplication.mPlaylist.getSelectedSong() != null
					&& MainApplication.mPlaylist.getSelectedSong()
							.getDuration() > 0
					&& MainApplication.mPlaylist.getSelectedSong()
							.getDuration() < 2000) {

				mProgressBar.setMax(MainApplication.mPlaylist
						.getSelectedSong().getDuration());
				aq.id(R.id.textView_Time).text(
						ActivityUtil.secondsToString(MainApplication.mPlaylist
								.getSelectedSong().getDuration()));

				aq.id(R.id.textViewNowTime).text(
						ActivityUtil.secondsToString(progress));

				aq.id(R.id.AllTime).text(
						ActivityUtil.secondsToString(MainApplication.mPlaylist
								.getSelectedSong().getDuration()));
			}

			// Position is written only when the bar has a positive max, so before a valid duration
			// arrives, progressCurrent is left unchanged.
			if (mProgressBar.getMax() > 0) {

				MainApplication.progressCurrent = progress;
				mProgressBar.setProgress(MainApplication.progressCurrent);
				aq.id(R.id.textView_Timeing).text(
						ActivityUtil.secondsToString(progress));
			}

			// Lyric lines are indexed in milliseconds, hence seconds times 1000. A hidden lyric
			// view skips the update and redraw.
			if (lyricView != null && LyricView.getmLyric() != null) {

				if (lyricView.getVisibility() == View.VISIBLE) {

					lyricView
							.updateIndex(MainApplication.progressCurrent * 1000);
					lyricView.invalidate();
				}
			}

			if (getPlayerEngine() != null) {

				if (getPlayerEngine().isPlaying()) {

					mPlayImageButton.setBackgroundResource(pauseResourceId);

				} else {
					mPlayImageButton.setBackgroundResource(playResourceId);
				}

			}

		}

		public void onTrackBuffering(int progress) {

			// Buffering arrives as a percentage and is scaled to the bar's seconds; for example,
			// 40 percent of a 250 max gives 100. The shared value only grows while playing, so a
			// smaller late report does not pull the indicator back.
			float fin = progress / 100.0F;
			int dis = (int) (fin * mProgressBar.getMax());

			if (getPlayerEngine().isPlaying() == true) {
				if (MainApplication.msecondaryProgress < dis)
					MainApplication.msecondaryProgress = dis;
			}

			if (lyricView != null) {
				mProgressBar.setSecondaryProgress(MainApplication.msecondaryProgress);
			}
		}

		public void onTrackStop() {
			mPlayImageButton.setBackgroundResource(playResourceId);
		}

		public void onTrackPause() {
			mPlayImageButton.setBackgroundResource(playResourceId);
		}

		public boolean onTrackStart() {

			mPlayImageButton.setBackgroundResource(pauseResourceId);

			return true;
		}

		// A stream failure zeroes the shared progress and moves on to the next track instead of
		// stopping.
		public void onTrackStreamError() {
			Log.e("", "onTrackStreamError");

			MainApplication.progressCurrent = 0;
			MainApplication.msecondaryProgress = 0;

			getPlayerEngine().next();
		}

		// 全都播放完毕
		public void onAllOver() {

			// Sets the shared finished flag that onTrackChanged checks, zeroes progress and hides
			// the seek bar. The bar becomes visible again on the next track change. The
			// current-time label is set to the selected song's full duration before the engine is
			// stopped.
			isAllOver = true;
			MainApplication.msecondaryProgress = 0;
			MainApplication.progressCurrent = 0;
			mProgressBar.setProgress(0);
			mProgressBar.setSecondaryProgress(0);

			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}

			aq.id(R.id.textView_Timeing).text(
					ActivityUtil.secondsToString(0));

			aq.id(R.id.textViewNowTime)
					.text(ActivityUtil.secondsToString(MainApplication.mPlaylist
							.getSelectedSong().getDuration()));
			getPlayerEngine().stop();
		}

		// 当前歌曲改变的时候
		public void onTrackChanged(final Song track) {
			// The UI work is posted through AQUtility.post rather than run inline. onResume also
			// calls this method with the selected song to resynchronise a returning screen.
			if (track != null) {

				AQUtility.post(new Runnable() {
					public void run() {

						if (mProgressBar != null && mProgressBar.getVisibility() == View.GONE) {
							mProgressBar.setVisibility(View.VISIBLE);
						}

						if (progressBar != null) {

							// 文件发生改变的时候 对进度条重新执行初始化操作
							if (track.changed == 1) {

								track.changed = 0;

								// 显示加载圆圈
								progressBar.setVisibility(View.VISIBLE);
								mPlayImageButton.setVisibility(View.GONE);

								mProgressBar.setProgress(0);
								mProgressBar.setSecondaryProgress(0);

							} else if (isAllOver) {

								// 在全部播放完毕的状态下
								progressBar.setVisibility(View.GONE);
								mPlayImageButton.setVisibility(View.VISIBLE);

								mProgressBar.setProgress(0);
								mProgressBar.setSecondaryProgress(0);

							} else if (!getPlayerEngine().isPlaying()) {
								// 尚未加载完成时显示加载圆圈
								if (!MainApplication.isComplete) {
									progressBar.setVisibility(View.VISIBLE);
									mPlayImageButton.setVisibility(View.GONE);
								} else {
									progressBar.setVisibility(View.GONE);
									mPlayImageButton.setVisibility(View.VISIBLE);
								}

								mProgressBar.setMax(track.getDuration());
								mProgressBar
										.setProgress(MainApplication.progressCurrent);
								mProgressBar
										.setSecondaryProgress(MainApplication.msecondaryProgress);
							} else {
								mProgressBar.setProgress(0);
								mProgressBar.setSecondaryProgress(0);
								progressBar.setVisibility(View.VISIBLE);
								mPlayImageButton.setVisibility(View.GONE);
							}

							// While the spinner shows, dragging is disabled and isComplete is
							// cleared; a later positive progress tick re-enables the bar on
							// layouts with a lyric view.
							if (progressBar.getVisibility() == View.VISIBLE) {
								// 如果进度条在显示的时候,禁止对进度条的拖动
								mProgressBar.setEnabled(false);
								MainApplication.isComplete = false;
							}
						}

						if (mArrayAdapter != null) {
							mArrayAdapter.notifyDataSetChanged();
						}

						// 如果被切换的时候,重新设置进度条
						if (track.changed == 1) {
							MainApplication.progressCurrent = 0;
							MainApplication.msecondaryProgress = 0;
							mProgressBar.setProgress(0);
							mProgressBar.setSecondaryProgress(0);
						}

						// 更新头部歌曲的简单信息
						aq.id(R.id.TVMusicInfo).text(track.singer);
						aq.id(R.id.TVMusicTitle).text(track.title);

						// 设置歌词
						if (lyricView != null) {

							// The old lyrics are dropped first so they are not shown while the new
							// text downloads. The callback builds a Lyric from the fetched text
							// and the track, stores it in MainApplication and installs it with
							// fixed colours and sizes.
							lyricView.setmLyric(null);

							if(ActivityUtil.isEmpty(track.largeimageurl))
								aq.id(R.id.currentMusicImage).image(
										R.drawable.middle_big_musicimage);
							else
								aq.id(R.id.currentMusicImage).image(track.largeimageurl, true,true, 0,
										R.drawable.middle_big_musicimage);

							aq.id(R.id.tvMusicName).text(track.title);

							aq.id(R.id.tvSinglerName).text(track.getSinger());

							aq.ajax(track.lyrics, String.class,
									new AjaxCallback<String>() {
										public void callback(String url,
												String object,
												AjaxStatus status) {
											MainApplication.mLyric = new Lyric(
													object, track);
											lyricView
													.setmLyric(MainApplication.mLyric);
											lyricView
													.setSentencelist(MainApplication.mLyric.list);

											lyricView
													.setNotCurrentPaintColor(Color
															.parseColor("#757575"));
											lyricView
													.setCurrentPaintColor(Color.BLACK);
											lyricView.setLrcTextSize(20.0F);
											lyricView
													.setTexttypeface(Typeface.SERIF);
											lyricView
													.setBrackgroundcolor(Color
															.parseColor("#EFEFEF"));
											lyricView.setTextHeight(40);
										}
									});
						}

						if (track.getDuration() > 0
								&& track.getDuration() < 2000) {

							mProgressBar.setMax(track.getDuration());
							aq.id(R.id.textView_Time).text(
									ActivityUtil.secondsToString(track
											.getDuration()));

							aq.id(R.id.textView_Timeing)
									.text(ActivityUtil
											.secondsToString(MainApplication.progressCurrent));

							aq.id(R.id.textViewNowTime)
									.text(ActivityUtil
											.secondsToString(MainApplication.progressCurrent));

							aq.id(R.id.AllTime).text(
									ActivityUtil.secondsToString(track
											.getDuration()));

						}

						// Only layouts with mTVMusicInfo, the mini player, get the small cover. An
						// empty image URL falls back to the bundled drawable.
						if (mTVMusicInfo != null) {

							if (ActivityUtil.isEmpty(track.imageurl))
								aq.id(R.id.MusicImage).image(
										R.drawable.music_play_small_image);
							else
								aq.id(R.id.MusicImage).image(track.getImageurl(), true ,true,0,
										R.drawable.music_play_small_image);
						}

						if (track.getDuration() > 0
								&& track.getDuration() < 2000) {

							aq.id(R.id.textView_Time).text(
									ActivityUtil.secondsToString(track
											.getDuration()));

							aq.id(R.id.AllTime).text(
									ActivityUtil.secondsToString(track
											.getDuration()));
						}

						if (getPlayerEngine() != null) {

							if (getPlayerEngine().isPlaying()) {
								mPlayImageButton
										.setBackgroundResource(pauseResourceId);
							} else {
								mPlayImageButton
										.setBackgroundResource(playResourceId);
							}
						}

						// Until loading completes, the time labels are cleared and hidden.
						// Afterwards they show the shared position and the track duration.
						if (aq.id(R.id.AllTime).getTextView() != null) {

							// 尚未加载完成时 重置控件
							if (!MainApplication.isComplete) {

								aq.id(R.id.textViewNowTime).text("").gone();
								aq.id(R.id.text).invisible();
								aq.id(R.id.AllTime).text("").gone();

							} else {
								aq.id(R.id.textViewNowTime)
										.text(ActivityUtil
												.secondsToString(MainApplication.progressCurrent))
										.visible();
								aq.id(R.id.text).visible();
								aq.id(R.id.AllTime)
										.text(ActivityUtil
												.secondsToString(track
														.getDuration()))
										.visible();
							}

						}
					}
				});
			}
		}
	};

	/**
	 * Replaces the shared playlist's contents with tracks and selects the cursor index before the
	 * engine opens the playlist and plays. Null tracks leave everything unchanged.
	 */
	public void loadPlaylist(final List<Song> tracks, final int cursor) {
		Log.i("phoenix music", "PlayerActivity.loadPlaylist");

		if (tracks != null) {
			MainApplication.mPlaylist.clear();
			MainApplication.mPlaylist.addSongs(tracks);
			MainApplication.mPlaylist.select(cursor);
			getPlayerEngine().openPlaylist(MainApplication.mPlaylist);
			getPlayerEngine().play();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and clearing in onPause means engine updates reach only the resumed
		// screen. The replayed onTrackChanged brings the UI in line with changes made while the
		// screen was paused. A null playlist returns early.
		MainApplication.getInstance().setPlayerEngineListener(
				mPlayerEngineListener);

		MobclickAgent.onResume(this);

		if (getPlayerEngine() != null) {

			if (getPlayerEngine().getPlaylist() == null)
				return;

			mPlayerEngineListener.onTrackChanged(getPlayerEngine()
					.getPlaylist().getSelectedSong());
		}

		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("phoenix music", "PlayerActivity.onPause");

		MobclickAgent.onPause(this);
		// Unregister the player engine listener
		MainApplication.getInstance().setPlayerEngineListener(null);

	}

	/**
	 * onCreate binds this by name through aq.clicked(this, "musicImageClicked"), so the method
	 * must stay public, keep its View parameter and keep this exact name.
	 */
	public void musicImageClicked(View view) {

		if (MainApplication.mPlaylist.size() != 0) {
			ActivityUtil.gotoActivity(this, MusicPlayMainActivity.class, Boolean.valueOf(true));
		}
	}

	/**
	 * Every call goes through the application instance. Some callers check the result for null
	 * before use.
	 */
	public static PlayerEngine getPlayerEngine() {
		return MainApplication.getInstance().getPlayerEngineInterface();
	}

	/**
	 * Leaves through ActivityUtil.goBack and records in runningLoad whether the loading spinner
	 * was still visible.
	 */
	public void goback() {
		ActivityUtil.goBack(this);

		if (progressBar.getVisibility() == View.VISIBLE) {

			runningLoad = true;
		}
	}

	// 滑动到底部时显示加载更多
	OnTouchListener onTouch = new OnTouchListener() {
		// A move that reaches the bottom adds or reveals the footer. On release, if the visible
		// bottom is more than the footer height plus 10 pixels above the content end, the footer
		// is hidden; otherwise a visible footer in its start state switches to loading and calls
		// moreClicked. Example: with content end 1000 and a 60-pixel footer, 920 hides and 940
		// loads. Returning false lets the scroll view keep scrolling.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (PhoneNixActivity.this.isShowRefreshView) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int height = scrollView.getHeight() + scrollView.getScrollY();
					if (refreshView != null) {
						if (height < getScrollHeight()
								- refreshView.getHeight() - 10) {
							refreshView.setVisibility(View.GONE);
						} else {
							if (refreshView != null
									&& refreshView.getVisibility() == View.VISIBLE
									&& refreshView.findViewById(
											R.id.startLayout).getVisibility() == View.VISIBLE) {
								refreshView
										.findViewById(R.id.loadingLayout)
										.setVisibility(View.VISIBLE);
								refreshView.findViewById(R.id.startLayout)
										.setVisibility(View.GONE);
								moreClicked(null);
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					addRefreshView(v);
					break;
				}
			}
			return false;
		}
	};

	/**
	 * This is an empty hook that subclasses override to load more items. The touch listener calls
	 * it with null, so overrides cannot rely on the view argument.
	 */
	public void moreClicked(View view) {

	}

	/**
	 * At the bottom, the footer is created on first use with its loading section hidden and is
	 * appended to R.id.linearLayout. Later, a hidden footer is shown again and reset to its start
	 * state.
	 */
	private void addRefreshView(View v) {
		if (v.getScrollY() + v.getHeight() >= getScrollHeight()) {
			if (refreshView == null) {
				refreshView = ActivityUtil.refreshView(this);
				refreshView.findViewById(R.id.loadingLayout).setVisibility(
						View.GONE);
				LinearLayout linearLayout = (LinearLayout) aq.id(
						R.id.linearLayout).getView();
				linearLayout.addView(refreshView);
			} else if (refreshView.getVisibility() == View.GONE) {
				refreshView.setVisibility(View.VISIBLE);
				refreshView.findViewById(R.id.startLayout).setVisibility(
						View.VISIBLE);
				refreshView.findViewById(R.id.loadingLayout).setVisibility(
						View.GONE);
			}
		}
	}

	/**
	 * Computes the content end as the last child's top plus its measured height plus the top
	 * padding, minus one, or 0 without a scroll view. Example: top 0, height 1200 and padding 8
	 * give 1207.
	 */
	private int getScrollHeight() {
		if (scrollView == null)
			return 0;
		View contentView = scrollView.getChildAt(scrollView.getChildCount() - 1);
		return Math.abs(contentView.getTop())
				+ contentView.getMeasuredHeight()
				+ Math.abs(scrollView.getPaddingTop()) - 1;
	}

	/**
	 * Sets only the fullscreen flag; showStatusBar clears only that bit and leaves the other
	 * window flags as they were.
	 */
	public void hideStatusBar() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void showStatusBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}

	private void initPopupWindow() {
		view = getLayoutInflater().inflate(R.layout.menu_layout, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.AnimationFade);
		Button button = (Button) view.findViewById(R.id.exit);

		// The click handler later compares against this label text rather than the class, so both
		// strings here must match the one tested in onClick.
		if (getClass().equals(MainActivity.class)) {
			button.setText("退出");
		} else {
			button.setText("回到首页");
		}

		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!((Button) v).getText().toString().equals("退出")) {
					ActivityUtil.gotoActivity(PhoneNixActivity.this,
							MainActivity.class);
					pop.dismiss();
				} else {

					ActivityUtil
							.alert(PhoneNixActivity.this, "退出", "是否退出程序？",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// On confirmation, any stored "succeed" value other
											// than 1 is written back as 0. A widget update is then
											// broadcast, the shared playlist is cleared, the app
											// exits and the engine is stopped.
											if (ActivityUtil.getInt(
													PhoneNixActivity.this, "succeed", 0) != 1) {
												ActivityUtil.update(
														PhoneNixActivity.this,"succeed", 0);
											}
											Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
								            //更新ui界面

								            sendBroadcast(intent);
											MainApplication.mPlaylist.clear();
											MainApplication.getApp()
													.exitApp();

											if (getPlayerEngine() != null) {
												getPlayerEngine().stop();
											}
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									});
					pop.dismiss();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The menu key toggles the popup at the bottom of R.id.main. The back key closes an open
		// popup first and otherwise calls goback. Both keys are consumed; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!pop.isShowing())
				pop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0,
						0);
			else
				pop.dismiss();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			} else
				goback();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch while the popup shows dismisses it, and the event is still dispatched, so it
		// also reaches the views underneath.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		return super.dispatchTouchEvent(ev);
	}

}
