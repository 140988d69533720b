package com.cyrivia.phoenix.model;

/**
 * State shared with MusicPlayerService: what it plays and where it stands.
 */
public class MusicPlayerMark {
	public static String currentMusicpath;
	/** Position to resume from, in milliseconds. */
	public static int CurrentPlayPosition;
	/** In milliseconds. */
	public static int currentMusicDuration;
	public static boolean isPlay;
}
