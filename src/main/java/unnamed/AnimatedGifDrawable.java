/*
 * Draws a GIF one frame at a time and advances to the next frame once the current frame's delay
 * has passed. After each draw that needs another tick, it schedules a GifFrameInvalidator, which
 * causes the next draw. The current frame index lives in the decoder, while lastFrameTime and
 * remainingLoops live here; draw reads and updates all of them. When the loops run out, only frame
 * 0 is drawn and no further redraws are scheduled. setVisible resets the timing and loop count,
 * and the intrinsic size comes from frame 0.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;

public final class AnimatedGifDrawable extends Drawable
{
	private GifDecoder frames = null;
	private long lastFrameTime = 0;
	/**
	 * Counts down each time playback wraps to frame 0, and -1 means playback is finished. A loop
	 * count of 0 from the decoder is never decremented, so that animation repeats without end.
	 */
	private int remainingLoops = 1;
	private Runnable frameTick = null;
	

	public AnimatedGifDrawable(GifDecoder decoder)
	{
		super();
		
		frameTick = new GifFrameInvalidator(this);
		
		frames = decoder;		
		lastFrameTime = 0;
		remainingLoops = frames.getLoopCount();
	}
	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		if (null == frames)
			return;

		Bitmap bmp = null;		
		int delay = 0;
		
		// Finished state: frame 0 is shown and delay stays 0, so nothing further is scheduled.
		if (remainingLoops < 0)
			bmp = frames.getFrame(0);
		else
		{
			final int frameIndex = frames.getCurrentFrame();
			bmp = frames.getFrame(frameIndex);
			// Delay is floored at 30 ms, so a frame delay of 0 or 10 becomes 30.
			delay = Math.max(frames.getDelay(frameIndex), 30);
			long currentTime = System.currentTimeMillis();
			
			// The first draw after construction or a reset only records the time, shows the
			// current frame and schedules a tick after the delay.
			if (0 == lastFrameTime)
				lastFrameTime = currentTime;
			else
			{
				// Example: lastFrameTime 1000, delay 100, now 1050 gives 1100 > 1050. The same
				// frame is redrawn and no new tick is added, because the tick scheduled earlier is
				// still pending.
				if (lastFrameTime + delay > currentTime)
					delay = 0; // needn't draw a new frame
				else
				{					
					bmp = frames.nextFrame();
					lastFrameTime = currentTime;
					
					// Wrapping back to frame 0 completes one loop. With a loop count of 2, the
					// first wrap leaves 1 and the second turns 0 into -1, which stops the
					// animation.
					if (frames.getCurrentFrame() == 0 && remainingLoops > 0)
					{
						remainingLoops--;
						if (0 == remainingLoops)
							remainingLoops = -1;
					}
				}
			}
		}
			
		if (bmp != null)
			canvas.drawBitmap(bmp, 0, 0, new Paint());
		
		// The deadline uses uptimeMillis, the clock scheduleSelf expects, while frame timing above
		// uses currentTimeMillis.
		if (delay > 0)
			scheduleSelf(frameTick, SystemClock.uptimeMillis() + delay);
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#getCurrent()
	 */
	@Override
	public Drawable getCurrent()
	{
		return this;
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
	 */
	@Override
	public int getIntrinsicHeight()
	{
		// Falls back to the Drawable default when there is no decoder or frame 0 is null.
		int h = -1;
		if (null != frames)
		{
			Bitmap bmp = frames.getFrame(0);
			if (null != bmp)
				h = bmp.getHeight();
		}
		
		if (-1 == h)
			h = super.getIntrinsicHeight();
		return h;
	}

	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
	 */
	@Override
	public int getIntrinsicWidth()
	{
		// Mirrors getIntrinsicHeight, using the width of frame 0.
		int w = -1;
		if (null != frames)
		{
			Bitmap bmp = frames.getFrame(0);
			if (null != bmp)
				w = bmp.getWidth();
		}
		if (-1 == w)
			w = super.getIntrinsicWidth();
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
		Log.d("GifDrawable", "setVisible: change: " + changed + ", visible=" + visible + ", restart=" + restart);
		// The state is reset only on a real visibility change that shows the drawable or requests
		// a restart, so the next draw starts timing afresh with the full loop count. The decoder's
		// frame index is not rewound here.
		if (changed && (null != frames) && (visible || restart))
		{
			lastFrameTime = 0;
			remainingLoops = frames.getLoopCount();
		}
		return changed;
	}
}
