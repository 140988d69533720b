package com.cyrivia.phoenix.api;

import com.androidquery.callback.AjaxCallback;
import com.cyrivia.phoenix.MainApplication;
import com.cyrivia.phoenix.R;
import com.cyrivia.phoenix.util.MyQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls to the music server, whose base address is the string resource server_url.
 */
public class RemoteApi {

	public static String url(String path) {
		return MainApplication.getInstance().getString(R.string.server_url) + path;
	}

	/**
	 * Posts one download record.
	 */
	public static void sendDownloadData(MyQuery aq, String singer, String title, long time, String musicUrl) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("singer", singer);
		params.put("title", title);
		params.put("time", time);
		params.put("music_url", musicUrl);
		aq.ajax(url("download"), params, String.class, new AjaxCallback<String>());
	}
}
