/*
 * Handler that has the widget service start the Intent carried in a message's obj, and logs an
 * error instead when obj is null.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welrerio.panguso.widget.WidgetService;

public final class IntentLaunchHandler extends Handler {

    private WidgetService service;

    public IntentLaunchHandler(WidgetService s) {
        service = s;
    }

    public final void handleMessage(Message msg) {
        // obj must be an Intent or null; any other type throws a ClassCastException here.
        final Intent intent = (Intent) msg.obj;
        if (intent == null) {
            Log.e(WidgetService.getTag(), "it is null");
        } else {
            service.startActivity(intent);
        }
    }
}
