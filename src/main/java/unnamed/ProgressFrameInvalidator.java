/*
 * A Runnable scheduled by SegmentedProgressDrawable.draw; running it invalidates the drawable so
 * the segment animation takes its next step.
 */
package unnamed;

final class ProgressFrameInvalidator implements Runnable
{
	private SegmentedProgressDrawable drawable = null;

	ProgressFrameInvalidator(SegmentedProgressDrawable drawable)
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
