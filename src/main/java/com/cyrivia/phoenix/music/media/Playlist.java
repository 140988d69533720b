/*
 * Keeps an ordered list of songs and a selected index that is -1 while nothing is selected. select
 * ignores indexes out of range. Next and previous use modular arithmetic: with 3 songs, next from
 * 2 gives 0 and previous from 0 gives 2.
 */
package com.cyrivia.phoenix.music.media;

import com.cyrivia.phoenix.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs the player goes through and the one selected. Next and previous wrap at the ends.
 */
public class Playlist {
	private List<Song> songs = new ArrayList<Song>();
	private int selected = -1;

	public int size() {
		return songs.size();
	}

	public boolean isEmpty() {
		return songs.isEmpty();
	}

	public void clear() {
		songs.clear();
		selected = -1;
	}

	public void addSongs(List<Song> list) {
		songs.addAll(list);
	}

	public void select(int index) {
		if (index >= 0 && index < songs.size())
			selected = index;
	}

	public Song getSelectedSong() {
		return selected < 0 || selected >= songs.size() ? null : songs.get(selected);
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void selectNext() {
		// Starting from -1, this selects the first song.
		if (!isEmpty())
			selected = (selected + 1) % songs.size();
	}

	public void selectPrev() {
		if (!isEmpty())
			selected = (selected + songs.size() - 1) % songs.size();
	}
}
