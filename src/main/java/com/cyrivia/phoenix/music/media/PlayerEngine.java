/*
 * Playback controls for a Playlist: selecting tracks, starting, pausing, seeking and stopping,
 * with events reported to one listener.
 */
package com.cyrivia.phoenix.music.media;

public interface PlayerEngine {
	void next();
	void openPlaylist(Playlist playlist);
	void pause();
	void play();
	void prev();
	void seekTo(int position);
	void skipTo(int index);
	void stop();
	Playlist getPlaylist();
	void setListener(PlayerEngineListener listener);
	boolean isPlaying();
}
