/*
 * A Handler that StatusNotifier posts delayed messages to. Each message's what field carries a
 * notification id, which is cancelled through the owner.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class NotificationCancelHandler extends Handler
{
	private StatusNotifier owner = null;

	NotificationCancelHandler(StatusNotifier disp)
	{
		super();
		owner = disp;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg)
	{
		Log.d("StatusNotification", "handleMessage:MSG_CLEAR");
		owner.cancelNotification(msg.what);
	}
	
}
