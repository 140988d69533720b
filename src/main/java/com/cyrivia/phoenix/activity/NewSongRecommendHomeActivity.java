/*
 * Loads the server's new songs a page at a time with android-query and turns each JSON entry into
 * a Song and a row in the linear layout. onCreate fetches the first page through moreClicked,
 * which requests the page held in page. songsCallback adds rows and advances page only after a
 * reply that has entries, so a failed request repeats the same page. An empty reply clears
 * isShowRefreshView to mark the end. refreshView, emptyListview, aq and loadPlaylist come from
 * PhoneNixActivity.
 */
package com.cyrivia.phoenix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.phoenix.MainApplication;
import com.cyrivia.phoenix.R;
import com.cyrivia.phoenix.api.RemoteApi;
import com.cyrivia.phoenix.model.Song;
import com.cyrivia.phoenix.util.ActivityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * New songs from the music server, a page at a time. A tap plays the list from that song, a long
 * press opens the song's options.
 */
public class NewSongRecommendHomeActivity extends PhoneNixActivity {

	/**
	 * Every song loaded so far, in row order; a row's position indexes this list.
	 */
	private List<Song> songs = new ArrayList<Song>();
	/**
	 * Number of the next page to request, starting at 1.
	 */
	private int page = 1;

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_new_song_recommend_home;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq.id(R.id.button_new_song_recommend_exit).clicked(this, "exitClicked");
		isShowRefreshView = true;
		moreClicked(null);
	}

	public void exitClicked(View view) {
		goback();
	}

	@Override
	public void moreClicked(View view) {
		// The reply comes back through songsCallback, found by name, so that method must keep its
		// (String, JSONArray, AjaxStatus) signature.
		aq.ajax(RemoteApi.url("songs?page=" + page), JSONArray.class, this, "songsCallback");
	}

	public void songsCallback(String url, JSONArray json, AjaxStatus status) {
		LinearLayout list = (LinearLayout) aq.id(R.id.linearLayout).getView();
		if (refreshView != null)
			refreshView.setVisibility(View.GONE);
		// A null array means the request or the parse failed. The empty view is added only when no
		// song was ever shown, and only if it has no parent yet, because a View can be in one
		// layout only.
		if (json == null) {
			if (songs.isEmpty() && emptyListview.getParent() == null)
				list.addView(emptyListview);
			return;
		}
		// An empty page is the end of the list.
		if (json.length() == 0) {
			isShowRefreshView = false;
			return;
		}
		for (int i = 0; i < json.length(); i++) {
			JSONObject o = json.optJSONObject(i);
			Song song = new Song();
			song.id = o.optInt("id");
			song.title = o.optString("title");
			song.singer = o.optString("singer");
			song.music_url = o.optString("music_url");
			song.lyrics = o.optString("lyrics");
			song.imageurl = o.optString("imageurl");
			song.largeimageurl = o.optString("imageurl");
			song.weblink_url = o.optString("weblink_url");
			song.setDuration(o.optInt("duration"));
			songs.add(song);
			// A row goes in front of the refresh footer when the footer is in the list, otherwise
			// at the end. For example, with rows A and B and the footer at index 2, the new row
			// takes index 2 and moves the footer to 3.
			int at = refreshView == null ? -1 : list.indexOfChild(refreshView);
			list.addView(row(song, songs.size() - 1), at < 0 ? list.getChildCount() : at);
		}
		// Advanced only after rows were added, so an empty or failed reply leaves the same page to
		// be requested next.
		page++;
	}

	private View row(final Song song, final int position) {
		View row = LayoutInflater.from(this).inflate(R.layout.listitem_new_song_recommend, null);
		aq.id(row.findViewById(R.id.textView_song)).text(song.title);
		aq.id(row.findViewById(R.id.textView_singer)).text(song.singer);
		row.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The list is copied at tap time, so pages loaded later do not change what
				// loadPlaylist receives; position is the row's index, e.g. 1 for the second row.
				loadPlaylist(new ArrayList<Song>(songs), position);
			}
		});
		row.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				// The options screen reads its song from this static, so it must be set before the
				// screen is started.
				MainApplication.mSong = song;
				ActivityUtil.gotoActivity(NewSongRecommendHomeActivity.this, ItemLongClickedShowActivity.class);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		return row;
	}
}
