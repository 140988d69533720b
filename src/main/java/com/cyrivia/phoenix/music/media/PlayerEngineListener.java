/*
 * Callbacks for track changes, progress, pause, stop, stream errors, buffering and reaching the
 * list's end.
 */
package com.cyrivia.phoenix.music.media;

import com.cyrivia.phoenix.model.Song;

//当歌曲发生改变/或播放过程中的监听
public interface PlayerEngineListener {
	void onTrackChanged(Song selected);
	void onTrackProgress(int progress);
	boolean onTrackStart();
	void onTrackPause();
	void onAllOver();
	void onTrackStop();
	void onTrackStreamError();
	void onTrackBuffering(int percent);
}
