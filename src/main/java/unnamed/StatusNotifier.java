/*
 * Posts a status-bar notification with a custom layout showing the app icon and a message, then
 * cancels it after 5000 ms through NotificationCancelHandler. Each call cancels the previous id
 * and moves to the next, so a new call replaces the last notification. The handler is created with
 * the no-argument Handler constructor, so it binds to the Looper of the thread that constructs
 * this object.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.welrerio.panguso.R;

public final class StatusNotifier
{
	private NotificationManager notificationManager = null;
	private Context context = null;
	private Handler handler = new NotificationCancelHandler(this);
	/**
	 * The first notification shown uses id 3.
	 */
	private int notificationId = 2;	
	
    public StatusNotifier(Context context)
    {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
	
	public final void cancelAll()
	{
		if (notificationManager != null)
			notificationManager.cancelAll();
	}
	
	public final void cancelNotification(final int id)
	{
		Log.d("StatusNotification", "Cancel notification");
		
		if (notificationManager != null)
			notificationManager.cancel(id);
	}
	
	public final void showNotification(String message, int icon, int milliseconds)
	{
		Log.d("StatusNotification", "notifyOnce");
		
		// The previous notification is cancelled before the id advances, so only the newest one
		// remains.
		cancelNotification(notificationId);
		notificationId++;
		
		int id = notificationId;
    	int iconId = R.drawable.main_icon;     
		
        Log.d("StatusNotification", "notify");
        
        Intent notificationIntent = new Intent();
        
        Notification notification = new Notification();
        if (0 != iconId)
            notification.icon = iconId;
        notification.tickerText = message;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The content intent wraps an empty Intent.
        notification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
      
        RemoteViews contentView = new RemoteViews(this.context.getPackageName(), R.layout.notification_view);
        contentView.setImageViewResource(R.id.icon, R.drawable.main_icon);
        contentView.setTextViewText(R.id.text, message);
        notification.contentView = contentView;        
    	notificationManager.notify(id, notification);
    	Log.d("StatusNotification", "milliseconds " + 5000 + " > " + 0);
    	// what carries the new id, so the delayed message cancels exactly this notification; the
    	// delay is fixed at 5000 ms.
    	Message msg = handler.obtainMessage(notificationId);
    	handler.sendMessageDelayed(msg, 5000);
	}
	
}
