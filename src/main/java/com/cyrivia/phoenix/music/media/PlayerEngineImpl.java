/*
 * Plays a Playlist through one MediaPlayer subclass at a time, held in mCurrentMediaPlayer. play()
 * builds a player for the selected song and replaces the old one when the selection changes. It
 * then starts the player at once, or after asynchronous preparation by way of the playAfterPrepare
 * flag. Listeners attached in build() advance the track on completion, start a deferred play once
 * prepared, report buffering and handle errors. A task posted to a Handler reports progress in
 * seconds while a song plays. next(), prev() and skipTo() move the playlist selection and then
 * call play().
 */
package com.cyrivia.phoenix.music.media;

import android.media.MediaPlayer;
import android.os.Handler;

import com.cyrivia.phoenix.MainApplication;
import com.cyrivia.phoenix.model.Song;
import com.cyrivia.phoenix.util.ActivityUtil;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.io.IOException;

public class PlayerEngineImpl implements PlayerEngine {
	
	/**
	 * Error code -1 may occur this many times in one FAIL_TIME_FRAME before playback stops, so the
	 * third failure inside the window stops it.
	 */
	private static final int ACCEPTABLE_FAIL_NUMBER = 2;
	/**
	 * Window length in milliseconds, measured from the window's first failure.
	 */
	private static final long FAIL_TIME_FRAME = 1000;
	private boolean isBufferComplete = false;
	//当前播放列表
	private Playlist mPlaylist; {
		mPlaylist = null;
	}
	//当前的音乐播放器实例
	private InternalMediaPlayer mCurrentMediaPlayer;
	private PlayerEngineListener mPlayerEngineListener;
	
	/**
	 * preparing is true from prepareAsync() until onPrepared runs. playAfterPrepare records a
	 * start requested during that time, and pause() cancels it.
	 */
	private class InternalMediaPlayer extends MediaPlayer{
		public Song song;
		public boolean preparing;
		public boolean playAfterPrepare;
		public InternalMediaPlayer() {
			preparing = false;
			playAfterPrepare = false;
		}
	}
	
	//定时事件
	private Runnable mUpdateTimeTask = new Runnable() {
		// Runs on mHandler and reschedules itself every 100 ms while a listener is set. It stops
		// rescheduling once an existing player is not playing, so play() and setListener() must
		// post it again.
		public void run() {
			if(mPlayerEngineListener != null) {
				if(mCurrentMediaPlayer != null) {
		    		if(!mCurrentMediaPlayer.isPlaying())
		    			return;
		    		//take the duration from the player when the song's own value is unusable
					if (mCurrentMediaPlayer.song.getDuration() <= 0 || mCurrentMediaPlayer.song.getDuration() > 2000){
						// The player's duration is in milliseconds and is stored in seconds, so
						// 215000 becomes 215.
						mCurrentMediaPlayer.song.setDuration(mCurrentMediaPlayer.getDuration() / 1000);
					}
		    		// Position comes in milliseconds and is reported in whole seconds, so 65400 ms
		    		// reports 65.
		    		mPlayerEngineListener.onTrackProgress(mCurrentMediaPlayer.getCurrentPosition() / 1000);
		    	}
				mHandler.postDelayed(this, 100);
			}
		}
	};
	
	/**
	 * Start of the current error window and the count of -1 errors inside it. Only the error
	 * listener updates these.
	 */
	private long mLastFailTime = 0;
	private long mTimesFailed = 0;
	
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs the
	 * engine.
	 */
	private Handler mHandler = new Handler();

	public void isPreparing(){
		
	}
	@Override
	public void next() {
		// Advances when the looping preference is on or the selection is not at the last index. At
		// the end without looping, nothing happens. Assumes an open playlist.
		if(ActivityUtil.getSharedPreferencesLooper()||(mPlaylist.getSelectedIndex() != mPlaylist.size()-1)){
			mPlaylist.selectNext();
			play();
		}
	}

	@Override
	public void openPlaylist(Playlist playlist) {
		// An empty list is stored as null, which makes play() return without doing anything.
		this.mPlaylist = playlist.isEmpty() ? null : playlist;
	}
	
	@Override
	public void pause() {
		if(mCurrentMediaPlayer != null){
			// During preparation there is nothing to pause yet, so only the pending start is
			// cancelled.
			if(mCurrentMediaPlayer.preparing) 
				mCurrentMediaPlayer.playAfterPrepare = false;
			else if(mCurrentMediaPlayer.isPlaying() ) {
				mCurrentMediaPlayer.pause();
				if (mPlayerEngineListener != null) {
					mPlayerEngineListener.onTrackPause();
				}
			}
		}
	}

	@Override
	public void play() {
		if (mPlaylist == null)
			return;
		
		// build() may return null (no source, or a failure), in which case the remaining steps are
		// skipped.
		if(mCurrentMediaPlayer == null)
			mCurrentMediaPlayer = build(mPlaylist.getSelectedSong());
		//When the music is playing-, and user select another music to play, the current music will stop
		if(mCurrentMediaPlayer != null && mCurrentMediaPlayer.song != mPlaylist.getSelectedSong()){
			// Songs are compared by identity. The old player is stopped and released before a
			// player for the newly selected song is built.
			cleanUp();
			mCurrentMediaPlayer = build(mPlaylist.getSelectedSong());
		}
			
		if(mCurrentMediaPlayer != null) {
			if(mCurrentMediaPlayer.preparing){
				// The start is deferred, and onPrepared calls play() again if this song is still
				// selected.
				mCurrentMediaPlayer.playAfterPrepare = true;
			} else {
				if(!mCurrentMediaPlayer.isPlaying()){
					// Removing any pending post first keeps a single chain of progress ticks, and
					// the first tick comes one second after the start.
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.postDelayed(mUpdateTimeTask, 1000);
					mCurrentMediaPlayer.start();
				}
			}
		}
	}

	@Override
	public void prev() {
		mPlaylist.selectPrev();
		play();
	}

	@Override
	public void seekTo(int position) {
		if(mCurrentMediaPlayer != null) {
			// The position is in milliseconds, as MediaPlayer.seekTo expects.
			mCurrentMediaPlayer.seekTo(position);
			if(mCurrentMediaPlayer.isPlaying()) {
				mCurrentMediaPlayer.start();
			}	
		}
	}

	@Override
	public void skipTo(int index) {
		mPlaylist.select(index);
		play();
	}

	@Override
	public void stop() {
		cleanUp();
		if(mPlayerEngineListener != null)
			mPlayerEngineListener.onTrackStop();
	}
	
	/**
	 * Errors from stop are ignored. Release always runs and the field is cleared, so the next
	 * play() builds a new player.
	 */
	private void cleanUp() {
		if(mCurrentMediaPlayer != null) {
			try {
				mCurrentMediaPlayer.stop();
				if (mPlayerEngineListener != null)
					mPlayerEngineListener.onTrackBuffering(0);
			} catch (IllegalStateException e) {
			} finally {
				mCurrentMediaPlayer.release();
				mCurrentMediaPlayer = null;
			}
		}
	}
	/**
	 * build InternalMediaPlayer, if there is no nativeUrl, then use the network address.
	 */
	private InternalMediaPlayer build(Song selectedSong) {
		// A local file path takes priority over the network address.
		String dataSource = selectedSong.nativeUrl;//本地文件

		if(ActivityUtil.isEmpty(dataSource)) {
			dataSource = selectedSong.music_url;//播放的网络地址
		}
		
		if(ActivityUtil.isEmpty(dataSource)) {
			return null;
		}
		
		//使用本地歌曲时，检查本地文件是否已经存在，如果不存在，播放下一首。
		if(!ActivityUtil.isEmpty(selectedSong.nativeUrl) && ActivityUtil.isEmpty(selectedSong.music_url)){
			File file = new File(dataSource);
			if(!file.exists()) {
				next();
				// next() built and holds the next song's player, if any; play() keeps that one.
				return mCurrentMediaPlayer;
			}
		}

		if(dataSource.length() == 0){
			//empty url: report a stream error and stop playing
			if(mPlayerEngineListener != null){
				mPlayerEngineListener.onTrackStreamError();
				Song selected = mPlaylist.getSelectedSong();			      
				mPlayerEngineListener.onTrackChanged(selected);
	            	}
			stop();
			return null;
		}
		
		// Built only once the song has a source, so no early return leaves a player unreleased.
		final InternalMediaPlayer player = new InternalMediaPlayer();
		try {
			final Song old = player.song;
			player.setDataSource(dataSource);
			player.song = selectedSong;
			//播放结束的监听器
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Same rule as next(): advance when looping or not on the last song, otherwise
					// tell the listener the list is finished.
					if(ActivityUtil.getSharedPreferencesLooper()||(mPlaylist.getSelectedIndex() != mPlaylist.size()-1)){
						next();
					}else{
						mPlayerEngineListener.onAllOver();
					}
				}
			});
			//准备完成的监听器
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Cleared first so the play() call below sees the player as ready and starts
					// it.
					player.preparing = false;
					// Skips the start if the selection moved to another song while preparing, or
					// if pause() cancelled the request.
					if(mPlaylist.getSelectedSong() == player.song && player.playAfterPrepare) {
						play();
						player.playAfterPrepare = false;
					}
				}
			});
			//活动缓冲监听器
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// Buffering is reported as 0 for local songs or while
					// MainApplication.isComplete is false. Otherwise the percentage passes through
					// unless a start is still pending.
					if (!MainApplication.isComplete || !ActivityUtil.isEmpty(player.song.nativeUrl)) {
						percent = 0;
						if (mPlayerEngineListener != null)
							mPlayerEngineListener.onTrackBuffering(0);
					} 
					if(mPlayerEngineListener != null && percent < 2000 && !player.playAfterPrepare){
						mPlayerEngineListener.onTrackBuffering(percent);
					}
				}
				
			});
			//异常监听器
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra){
					Log.e("", "setOnErrorListener");
					boolean result = false;
					// On an unknown error, playback stops, a stream error is reported and the
					// error is marked as handled.
					if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
						stop();
						if (mPlayerEngineListener != null)
							mPlayerEngineListener.onTrackStreamError();
						result = true;
					} else if(what == -1) {
						// Returning false leaves the error unhandled, which makes MediaPlayer call
						// the completion listener and move on by the usual next-track rule.
						// Example: errors at 0, 400 and 800 ms count 1, 2 and 3, and the third
						// stops playback.
						long curFailTime = System.currentTimeMillis();
						
						if (curFailTime - mLastFailTime > FAIL_TIME_FRAME){
							mTimesFailed = 1;
							mLastFailTime = curFailTime;
							result = false;
						} else{
							mTimesFailed++;
							if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
								result = true;
								if(mPlayerEngineListener != null){
									mPlayerEngineListener.onTrackStreamError();
								}
								stop();
							}
						}
					}
					return result;
					
				}
			});
			// Marks the player as preparing until onPrepared clears it; play(), pause() and
			// isPlaying() check this flag in the meantime.
			player.preparing = true;
			player.prepareAsync();

			// The listener hears of the new track as soon as preparation begins, before any audio
			// starts.
			if(mPlayerEngineListener != null) {
				final Song selected = mPlaylist.getSelectedSong();			
				selected.changed = selected != old ? 1 : 0;
				mPlayerEngineListener.onTrackChanged(selected);
			}
			return player;
		} catch (IllegalArgumentException e) {
			Log.e("", "IllegalArgumentException");
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.e("", "IllegalStateException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("", "IOException");
			e.printStackTrace();
		}
		// Reached only after an exception: the unused player is released and play() receives null.
		player.release();
		return null;
	}
	public Playlist getPlaylist(){
		return mPlaylist;
	}
	
	@Override
	public boolean isPlaying() {
		// A player that is still preparing counts as not playing.
		if (mCurrentMediaPlayer == null || mCurrentMediaPlayer.preparing)
			return false;
		else
			return mCurrentMediaPlayer.isPlaying();
	}
	@Override
	public void setListener(PlayerEngineListener playerEngineListener) {
		mPlayerEngineListener=playerEngineListener;
		// Ticks stop while no listener is set, so a new listener starts them again.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.post(mUpdateTimeTask);
	}
	
	
}
