// Stand-in for the lyric library's LyricView: draws the sentence at the current time highlighted
// in the middle, with its neighbours above and below.
package ru.org.piaozhiye.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LyricView extends View {
	private static Lyric mLyric;
	private List<Lyric.Sentence> sentencelist = new ArrayList<Lyric.Sentence>();
	private int index = 0;
	private int textHeight = 40;
	private int backgroundColor;
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint notCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		notCurrentPaint.setTextAlign(Paint.Align.CENTER);
	}

	public static Lyric getmLyric() {
		return mLyric;
	}

	public static void setmLyric(Lyric lyric) {
		mLyric = lyric;
	}

	public void setSentencelist(List<Lyric.Sentence> list) {
		sentencelist = list;
		index = 0;
	}

	/** Selects the last sentence starting at or before time (ms) and returns its index. */
	public int updateIndex(long time) {
		index = 0;
		for (int i = 0; i < sentencelist.size(); i++) {
			if (sentencelist.get(i).time <= time)
				index = i;
		}
		return index;
	}

	public void setCurrentPaintColor(int color) {
		currentPaint.setColor(color);
	}

	public void setNotCurrentPaintColor(int color) {
		notCurrentPaint.setColor(color);
	}

	public void setLrcTextSize(float size) {
		currentPaint.setTextSize(size);
		notCurrentPaint.setTextSize(size);
	}

	public void setTexttypeface(Typeface typeface) {
		currentPaint.setTypeface(typeface);
		notCurrentPaint.setTypeface(typeface);
	}

	public void setBrackgroundcolor(int color) {
		backgroundColor = color;
	}

	public void setTextHeight(int height) {
		textHeight = height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < sentencelist.size(); i++) {
			canvas.drawText(sentencelist.get(i).content, x, y + (i - index) * textHeight,
					i == index ? currentPaint : notCurrentPaint);
		}
	}
}
