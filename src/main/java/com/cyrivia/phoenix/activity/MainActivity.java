/*
 * Home screen: android-query's clicked wires the new-song entry by method name, and tapping it
 * opens the paged song list; the layout id goes to PhoneNixActivity.
 */
package com.cyrivia.phoenix.activity;

import android.os.Bundle;
import android.view.View;

import com.cyrivia.phoenix.R;
import com.cyrivia.phoenix.util.ActivityUtil;

/**
 * The home screen.
 */
public class MainActivity extends PhoneNixActivity {

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq.id(R.id.linearLayout_main_online_new_song).clicked(this, "newSongClicked");
	}

	/**
	 * android-query finds this method by name through reflection, so it must stay public and take
	 * one View.
	 */
	public void newSongClicked(View view) {
		ActivityUtil.gotoActivity(this, NewSongRecommendHomeActivity.class);
	}
}
