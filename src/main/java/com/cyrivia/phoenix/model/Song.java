package com.cyrivia.phoenix.model;

/**
 * One song of the music server's lists. FinalDb stores it by its fields, with id as the key.
 */
public class Song {
	public int id;
	public String title;
	public String singer;
	public String music_url;
	public String nativeUrl;
	public String imageurl;
	public String largeimageurl;
	public String lyrics;
	public String weblink_url;
	/** 1 while the player has just switched to this song. */
	public int changed;
	/** Length in seconds. */
	private int duration;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getSinger() {
		return singer;
	}

	public String getTitle() {
		return title;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getMusic_url() {
		return music_url;
	}

	public String getNativeUrl() {
		return nativeUrl;
	}

	public void setNativeUrl(String nativeUrl) {
		this.nativeUrl = nativeUrl;
	}
}
