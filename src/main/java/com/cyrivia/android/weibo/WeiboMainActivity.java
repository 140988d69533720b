/*
 * Starts a plain-text ACTION_SEND intent limited to the com.sina.weibo package, from whatever
 * context the caller passes; the activity itself adds nothing else.
 */
package com.cyrivia.android.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shares text to the Weibo client.
 */
public class WeiboMainActivity extends Activity {

	public static void ShareWeibo(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.sina.weibo")
				.setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(intent);
	}
}
