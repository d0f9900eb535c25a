/*
 * Stores each widget's settings as one cookie-style string in the "pangusowidget" preference
 * store, keyed by the widget id as text. getSetting and putSetting both go through
 * getWidgetSettings, which parses that string into a map. putSetting URL-encodes the value and
 * writes the whole string back, while getSetting decodes on the way out. An instance built with a
 * service, extras, widget id and runnable acts as a task callback: it forwards a finished task's
 * results to the service as a Bundle, then runs the runnable.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.service.BkService;

import java.util.HashMap;
import java.util.Map;

public class WidgetSettings implements TaskFinishCallback {

    private BkService service;
    private Bundle extras;
    private int widgetId;
    private Runnable callback;

    public WidgetSettings() {
    }

    public WidgetSettings(BkService service, Bundle extras, int widgetId, Runnable callback) {
        this.service = service;
        this.extras = extras;
        this.widgetId = widgetId;
        this.callback = callback;
    }

    /**
     * Reads the stored settings of a widget.
     *
     * @return an empty map if nothing is stored
     */
    public static Map getWidgetSettings(ContentResolver client, int appWidgetId) {
        // A missing entry reads as "", and a null parse result is replaced by a new HashMap, so
        // callers get a map, not null.
        String cookiestr = PanguPrefs.getPrefString(client,
                "pangusowidget", Integer.toString(appWidgetId), "");

        Map cookies = cookiestr != null ? StringUtil.parseCookieMap(cookiestr) : null;

        if (cookies == null) {
            cookies = new HashMap(10);
        }

        return cookies;
    }

    public static void putSetting(Context context, int appWidgetId, String paramName, String paramValue) {
        if (paramName == null || "" == paramName) {
            Log.e("WidgetSettings", "Invalid param. paramName=" + paramName);
            return;
        }

        ContentResolver client = context.getContentResolver();

        Map cookies = getWidgetSettings(client, appWidgetId);
        // Values are URL-encoded so that getSetting's urlDecode returns the text that was stored;
        // setting a key again replaces its earlier value.
        cookies.put(paramName, StringUtil.urlEncode(paramValue));

        String cookieval = StringUtil.toCookieString(null, cookies);
        if (cookieval == null) {
            cookieval = "";
        }

        // The whole map is written back on each call, so every other setting of this widget is
        // rewritten along with the changed one.
        PanguPrefs.putPrefString(client,
                "pangusowidget", Integer.toString(appWidgetId), cookieval);
    }

    public static String getSetting(Context context, int appWidgetId,
                                    String paramName, String defaltValue) {
        if (paramName == null || "" == paramName) {
            Log.e("WidgetSettings", "Invalid param. paramName=" + paramName);
            return defaltValue;
        }

        ContentResolver client = context.getContentResolver();
        Map cookies = getWidgetSettings(client, appWidgetId);
        String value = (String) cookies.get(paramName);

        // A key that was never set returns the caller's default undecoded, e.g. "0" for cur_tab.
        if (value == null) {
            return defaltValue;
        } else {
            return StringUtil.urlDecode(value);
        }
    }

    @Override
    public final void onTaskFinished(AbstractTask task) {
        try {
            // Order matters: taskid, then extras, then the task's own bundle, and putAll
            // overwrites, so task results win over extras and an extras key "taskid" would replace
            // task.state.
            Bundle bundle = new Bundle();
            if (task != null) {
                bundle.putInt("taskid", task.state);
            }
            bundle.putAll(extras);

            if (task != null) {
                Bundle bundle2 = task.toBundle();
                if (bundle2 != null) {
                    bundle.putAll(bundle2);
                }
            } else {
                // With no task, errcode -100 and the error text are added after extras and
                // override any values of the same keys there.
                bundle.putInt("errcode", -100);
                bundle.putString("errmsg", service.getResources().getString(
                        R.string.error_local_exception)
                        + " No TaskDef");
            }

            service.sendMessage(bundle, widgetId);
        } catch (Exception e) {
            Log.e("BkService", "Exception", e);
        }

        // The callback runs even when building or sending the message threw, since the exception
        // is caught above.
        if (callback != null) {
            callback.run();
        }
    }
}
