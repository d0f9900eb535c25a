/*
 * A Runnable scheduled by AnimatedGifDrawable.draw; running it invalidates that drawable so it
 * draws again.
 */
package unnamed;

final class GifFrameInvalidator implements Runnable
{
	private AnimatedGifDrawable drawable = null;

	GifFrameInvalidator(AnimatedGifDrawable drawable)
	{
		this.drawable = drawable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		this.drawable.invalidateSelf();
	}
}
