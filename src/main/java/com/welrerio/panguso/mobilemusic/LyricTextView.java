/*
 * Draws the first two lines of its text centred across the view, each in its own colour and at the
 * fixed size LYRIC_TEXT_SIZE, instead of the normal TextView drawing. Lines past the second are
 * not drawn.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class LyricTextView extends TextView {
	private static final String TAG = "LyricTextView";
	private static final int PADDING = 6;
	private static final String EMPTY = "";
	private String firstLine;
	private String secondLine;

	public LyricTextView(Context context) {
		super(context, null);
	}

	public LyricTextView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.textViewStyle);
	}

	public LyricTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only null text uses the normal TextView drawing.
		if (null == getText()) {
			super.onDraw(canvas);
		} else {
			String content = getText().toString();

			// parse
			if (content.equals(EMPTY)) {
				firstLine = EMPTY;
				secondLine = EMPTY;
			} else {
				// split drops trailing empty strings: a newline after "a" gives one element and a
				// lone newline gives none, so the length checks fill in EMPTY.
				String[] lines = content.toString().split("\n");
				if (null == lines) {
					firstLine = EMPTY;
					secondLine = EMPTY;
				} else {
					firstLine = lines.length > 0 ? lines[0] : EMPTY;
					secondLine = lines.length > 1 ? lines[1] : EMPTY;
				}
			}

			// This is the view's own paint, so the settings stay on it after drawing.
			TextPaint paint = getPaint();
			paint.setTextSize(MobileMusicOnlinePlayingActivity.LYRIC_TEXT_SIZE);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// CENTER alignment makes getWidth() / 2 the midpoint of each line.
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.parseColor("#00C6FF"));
			// Baselines sit one text size, then two text sizes plus PADDING, below the view's top. With
			// a size of 20 and a top of 0 they land at 20 and 46.
			canvas.drawText(firstLine, getWidth() / 2, MobileMusicOnlinePlayingActivity.LYRIC_TEXT_SIZE, paint);
			paint.setColor(Color.parseColor("#CCCCCC"));
			canvas.drawText(secondLine, getWidth() / 2, MobileMusicOnlinePlayingActivity.LYRIC_TEXT_SIZE * 2 + PADDING, paint);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}
}
