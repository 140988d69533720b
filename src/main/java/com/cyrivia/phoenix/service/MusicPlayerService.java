/*
 * Drives the MediaPlayer held by MainApplication in response to broadcasts with the action
 * "MusicPlayerService". The intent's "mark" extra picks the command. The track path and resume
 * position come from static fields in MusicPlayerMark, which start() also updates. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.cyrivia.phoenix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.cyrivia.phoenix.MainApplication;
import com.cyrivia.phoenix.model.MusicPlayerMark;
import com.cyrivia.phoenix.model.Song;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.List;

public class MusicPlayerService extends Service {
	private MediaPlayer mp;
	private String currentMusicpath;
	private ServiceReceiver sr;
	
	public static int playmode;
	
	public static List<Song> songlist;
	public static int position;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mp = ((MainApplication)getApplicationContext()).mp;
		sr = new ServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MusicPlayerService");
		registerReceiver(sr, filter);
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(sr);
		super.onDestroy();
	}
	//播放
	private void start(){
		try {
			// Reset returns the shared player to the idle state, so a new data source can be set
			// whatever state it was in before.
			mp.reset();
			mp.setDataSource(MusicPlayerMark.currentMusicpath);
			// Synchronous prepare blocks the receiving thread until the track is ready.
			mp.prepare();
			//seekto断点游览播放
			if (MusicPlayerMark.CurrentPlayPosition != 0) {
				// Resumes from a saved position in milliseconds, then clears it so the next start
				// begins at zero.
				mp.seekTo(MusicPlayerMark.CurrentPlayPosition);
				MusicPlayerMark.CurrentPlayPosition = 0;
			}
			MusicPlayerMark.currentMusicDuration = mp.getDuration();
			mp.start();
			MusicPlayerMark.isPlay = true;
			Log.e("", "MusicPlayerService");
		} catch (Exception e) {
			// On failure the player is idle, so isPlay is cleared.
			MusicPlayerMark.isPlay = false;
			e.printStackTrace();
		}
	}
	//暂停
	private void pause(){
		mp.pause();
	}
	//继续播放
	private void startAgain() {
		mp.start();
	}
	//停止
	private void stop(){
		mp.stop();
	}
	public class ServiceReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing mark defaults to 0, which starts the track named in MusicPlayerMark.
			int mark = intent.getIntExtra("mark", 0);
			switch (mark) {
			case -2:
			case 0:
			case 2:
				start();
				break;
			case -1:
				pause();
				break;
			case 1:
				startAgain();
				break;
			case 3:
				stop();
				break;
			default:
				break;
			}
		}
	}
}
