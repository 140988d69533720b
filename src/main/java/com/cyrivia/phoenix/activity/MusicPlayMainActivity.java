package com.cyrivia.phoenix.activity;

import com.cyrivia.phoenix.R;

/**
 * The full player: the base class fills its title, picture, times and lyrics.
 */
public class MusicPlayMainActivity extends PhoneNixActivity {

	@Override
	protected int getLayoutResid() {
		return R.layout.main_music_play_activity;
	}
}
