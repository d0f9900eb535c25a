/*
 * A blocking queue base: take waits on this object's monitor while count is not positive, then
 * removes and returns the oldest element of items. Adders must raise count and notify under the
 * same lock, and an exception during the wait makes take return null.
 */
package unnamed;

import java.util.Vector;

public class WaitingQueue
{
	protected int count = 0;
	protected Vector items = null;

	public WaitingQueue()
	{
		super();
		count = 0;
		items = new Vector();
	}

	public synchronized Object take()
	{
		Object item = null;
		while (count <= 0)
		{
			try
			{
				wait();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
		}

		item = items.firstElement();
		items.removeElementAt(0);
		
		if (count > 0)
			count--;
		return item;
	}
}
