/*
 * Draws an indeterminate progress bar: the background at its intrinsic size, overlaid with a row
 * of foreground segments. The row fills from the left, then empties from the left, one step per
 * interval. The constructor works out how many segments fit and the centering offsets. draw
 * advances frameIndex on a timer and always reschedules itself through ProgressFrameInvalidator.
 * setVisible restarts the sequence, and a null background or foreground makes draw a no-op.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;

public final class SegmentedProgressDrawable extends Drawable
{
	private static long FRAME_INTERVAL_MS = 250;
	
	private Drawable background = null;
	private Drawable foreground = null;
	/**
	 * Ranges over 0..2*segmentCount: the first half fills the row and the second half empties it.
	 */
	private int frameIndex = 0;
	private int segmentCount = 0;
	private int spacing = 2;
	private int paddingTop = 0;
	private int paddingLeft = 0;
	private long nextFrameTime = 0;
	private Runnable ticker = null;
	

	/**
	 * @param bg
	 * @param fg
	 */
	public SegmentedProgressDrawable(Drawable bg, Drawable fg)
	{
		super();
		
		background = bg;
		foreground = fg;		
		
		ticker = new ProgressFrameInvalidator(this);		

		// If either drawable is null, segmentCount and the paddings stay 0.
		if (null == background || null == foreground)
			;
		else
		{
			Rect bgRc = new Rect(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
			Rect fgRc = new Rect(0, 0, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight());
			Log.d("ProgressDrawable", "bgRc: " + bgRc.left + "," + bgRc.top + "," + bgRc.right + "," + bgRc.bottom);
			Log.d("ProgressDrawable", "fgRc: " + fgRc.left + "," + fgRc.top + "," + fgRc.right + "," + fgRc.bottom);
			
			if (bgRc.height() > fgRc.height())
				paddingTop = (bgRc.height() - fgRc.height()) / 2;
			if (bgRc.width() > fgRc.width())
			{
				// Two pixels of width are reserved. Example: background 100 wide, segment 10 wide,
				// spacing 2 gives 98/12 = 8 segments, total 2*7+80 = 94, and paddingLeft
				// (100-94)/2 = 3.
				segmentCount = (bgRc.width() - 2) / (fgRc.width() + spacing);
				if (segmentCount > 0)
				{
					int total = spacing * (segmentCount - 1) + segmentCount * fgRc.width();
					if (bgRc.width() > total)
						paddingLeft = (bgRc.width() - total) / 2;
				}
			}
			Log.d("ProgressDrawable", "PaddingTop:" + paddingTop + ", PaddingLeft:" + paddingLeft + ", Cnt:" + segmentCount);
		}		
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		if (null == background || null == foreground)
			return;
		
		long now = SystemClock.uptimeMillis();
		long delay = FRAME_INTERVAL_MS;
		
		// Wraps after a full fill-and-empty cycle.
		if (frameIndex >= 2 * segmentCount)
			frameIndex = 0;
		
		if (nextFrameTime <= now)
		{
			// When due, the frame advances and the next interval is shortened by how late this
			// draw was. Example: deadline 1000, now 1040 gives delay 210 and a new deadline of
			// 1250. If the draw is very late the delay goes negative, and the 30 ms floor applies.
			delay = 0 == nextFrameTime ? delay : delay - (now - nextFrameTime);
			frameIndex++;
		}		
		else if (nextFrameTime > now)
		{
			// An early draw keeps the frame and, unless it is under 30 ms away, the same deadline.
			delay = nextFrameTime - now;
		}
		
		nextFrameTime = now + Math.max(delay, 30);
		
		Rect bgRc = new Rect(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
		background.setBounds(bgRc);
		background.draw(canvas);
		
		Rect fgRc = new Rect(0, 0, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight());
		int step = spacing + fgRc.width();
		int frames = frameIndex;
		int offset = 0;
		// In the emptying half, leading segments are skipped. Example: segmentCount 8, frameIndex
		// 11 gives offset 3 and 5 drawn segments (indexes 3 to 7); frameIndex 16 draws none.
		if (frameIndex > segmentCount)
		{
			offset = frameIndex - segmentCount;
			frames = segmentCount - offset;
		}
		
		fgRc.offsetTo(paddingLeft + offset * step, paddingTop);
		
		for (int i = 0; i < frames; i++)
		{
			foreground.setBounds(fgRc);
			foreground.draw(canvas);
			fgRc.offset(step, 0);
		}
		
		scheduleSelf(ticker, nextFrameTime);
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
	 */
	@Override
	public int getIntrinsicHeight()
	{
		int h = -1;
		// Size comes from the background, or the Drawable default when it is null.
		h = null == background ? super.getIntrinsicHeight() : background.getIntrinsicHeight();
		return h;
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
	 */
	@Override
	public int getIntrinsicWidth()
	{
		int w = -1;
		w = null == background ? super.getIntrinsicWidth() : background.getIntrinsicWidth();
		return w;
	}
	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#getMinimumHeight()
	 */
	@Override
	public int getMinimumHeight()
	{
		return getIntrinsicHeight();
	}
	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#getMinimumWidth()
	 */
	@Override
	public int getMinimumWidth()
	{
		return getIntrinsicWidth();
	}
	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#getOpacity()
	 */
	@Override
	public int getOpacity()
	{
		return PixelFormat.UNKNOWN;
	}
	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#setAlpha(int)
	 */
	@Override
	public void setAlpha(int alpha)
	{
		
	}
	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
	 */
	@Override
	public void setColorFilter(ColorFilter cf)
	{
		
	}
	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#setVisible(boolean, boolean)
	 */
	@Override
	public boolean setVisible(boolean visible, boolean restart)
	{
		final boolean changed = super.setVisible(visible, restart);
		Log.d("ProgressDrawable", "setVisible: change: " + changed + ", visible=" + visible + ", restart=" + restart);
		// Restarting clears the deadline so the next draw advances immediately from frame 0.
		if (changed && (visible || restart))
		{
			nextFrameTime = 0;
			frameIndex = 0;
		}
		return changed;
	}
}
