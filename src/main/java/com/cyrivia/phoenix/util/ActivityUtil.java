/*
 * Static helpers for one private preferences file named phoenix, for navigation intents, dialogs,
 * toasts, m:ss formatting and PNG encoding. getSharedPreferencesLooper reaches the context through
 * MainApplication.getInstance, so it needs the application to exist already; the other helpers use
 * the context they are given.
 */
package com.cyrivia.phoenix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.cyrivia.phoenix.MainApplication;
import com.cyrivia.phoenix.R;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Helpers the screens, the player engine and the services share.
 */
public class ActivityUtil {

	/**
	 * Key under which the three-argument gotoActivity stores its extra, for the started screen to
	 * read back.
	 */
	public static final String EXTRA = "extra";

	/**
	 * Every preference helper here uses this same file, so all keys share one namespace;
	 * MODE_PRIVATE limits the file to this app.
	 */
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("phoenix", Context.MODE_PRIVATE);
	}

	/** The "play in a loop" setting, false unless set. */
	public static boolean getSharedPreferencesLooper() {
		return preferences(MainApplication.getInstance()).getBoolean("looper", false);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static void update(Context context, String key, int value) {
		// commit writes synchronously and waits until the value is stored.
		preferences(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return preferences(context).getInt(key, defValue);
	}

	/** Shown on the main thread, so worker threads may call it. */
	public static void showToast(final Context context, final String text) {
		AQUtility.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void gotoActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void gotoActivity(Context context, Class<?> cls, Serializable extra) {
		context.startActivity(new Intent(context, cls).putExtra(EXTRA, extra));
	}

	/** m:ss, so 65 gives "1:05". */
	public static String secondsToString(int seconds) {
		// Minutes are not capped, so 3600 gives "60:00".
		return seconds / 60 + ":" + String.format("%02d", seconds % 60);
	}

	public static void goBack(Activity activity) {
		activity.finish();
	}

	public static View refreshView(Context context) {
		// Inflated with no parent, so the root's layout_ attributes are not applied until the
		// caller adds it to a layout.
		return LayoutInflater.from(context).inflate(R.layout.refresh_layout, null);
	}

	public static void alert(Context context, String title, String message) {
		// The one button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public static void alert(Context context, String title, String message,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		// Either listener may be null; that button then only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
	}

	public static void showSettingNetwork(Activity activity, int requestCode, String settingsClass) {
		Intent intent = new Intent();
		// Targets a settings class by name inside the system settings package; the result returns
		// to the activity's onActivityResult with requestCode.
		intent.setComponent(new ComponentName("com.android.settings", settingsClass));
		activity.startActivityForResult(intent, requestCode);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycled only after compress has read the pixels; once recycle is true, the caller must
		// not use bmp again.
		if (recycle)
			bmp.recycle();
		return out.toByteArray();
	}
}
