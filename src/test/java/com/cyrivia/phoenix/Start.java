/*
 * Advances the paused main looper by two seconds so the splash's delayed task runs, then builds
 * the next activity from the intent Robolectric recorded. It prints every visible TextView with
 * text, going depth first from the window's decor view. Finally it measures, lays out and draws
 * that view at a fixed 320×480 into a bitmap saved as PNG.
 */
package com.cyrivia.phoenix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrivia.phoenix.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start: opens the launcher activity under Robolectric, lets it go on to the home
 * screen, prints the visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds passes the splash's 1500 ms delay; under the paused looper, posted tasks run
		// only when the clock is advanced.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		Class<?> cls = Class.forName(next.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so its views exist before
		// printing.
		android.app.Activity home = Robolectric.buildActivity((Class<android.app.Activity>) cls, next).setup().get();
		System.out.println("screen: " + cls.getSimpleName());
		View root = home.getWindow().getDecorView();
		print(root);
		// Measured and laid out to the bitmap's exact size, so draw fills all of its 320×480
		// pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 480);
		Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist; try-with-resources closes the stream even if
		// compress fails.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	static void print(View view) {
		// Stops at a hidden view, so nothing inside an invisible or gone parent is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
