/*
 * Keeps ActivityCallback's behaviour unchanged and ignores the activity it is given.
 */
package unnamed;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class NoOpMainCallback extends ActivityCallback
{

	public NoOpMainCallback(MainActivity mainactivity)
    {
    }
}
