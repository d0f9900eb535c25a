/*
 * Turns an action request carried in a Bundle into a background task. The "__action" string picks
 * one task class, which is built from the context, the caller's callback and any extra Bundle
 * fields. Most tasks get the pool field as their client before being handed to the dispatcher with
 * a priority. The dispatcher's return value becomes the result, or -1 if the action is unknown.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * NetworkActionHandler responsible for processing network task and direct it
 * into real task handler.
 */
public final class NetworkActionHandler extends ActionHandler {

    public NetworkActionHandler(BkEnvironment env) {
        super(env);

        ConnectionStateHolder serviceManager = env.serviceManager;
    }

    @Override
    public final int execute(Bundle data, TaskFinishCallback callback) {

        int ret = 0;
        Context context = this.env.context;

        // A missing "__action" key gives null, which matches no branch and ends in the -1 path.
        String action = data.getString("__action");

        if ("cached_download".equals(action)) {
            String method = data.getString("method");
            String url = data.getString("url");
            String userAgent = data.getString("user_agent");
            String contentType = data.getString("content_type");
            byte[] body = data.getByteArray("data");
            String tag = data.getString("uri");
            // Defaults to 3 when the caller sets no priority.
            int priority = data.getInt("priority", 3);
            boolean sync = data.getBoolean("always_recheck", false);
            
            String pkflowtag = data.getString("flowtag");
            // Only download requests have their priority checked. Out-of-range values are clamped
            // into 1..5: 7 becomes min(7,5)=5, and 0 or -3 becomes max(...,1)=1.
            if (priority <= 0 || priority > 5) {
                int reset = Math.max(Math.min(priority, 5), 1);
                Log.e("ActionNetwork", "Invalid priority: " + priority + ", reset to: " + reset);
                priority = reset;
            }

            Map<String, String> headers = null;
            // A header map is built only when at least one of the two values is non-empty.
            // Otherwise the task gets null rather than an empty map.
            if ((contentType != null && contentType.length() > 0)
                    || (userAgent != null && userAgent.length() > 0)) {
                
                headers = new HashMap<String, String>(1);
                if (contentType != null && contentType.length() > 0) {
                    headers.put("Content-Type", contentType);
                }

                if (userAgent != null && userAgent.length() > 0) {
                    headers.put("User-Agent", userAgent);
                }
            } else {
                headers = null;
            }
            
            // The "uri" value is passed to the task as its tag.
            AbstractTask task = new CachedDownloadTask(context, callback, method, url, headers, body, tag);
            task.client = pool;
            ret = dispatcher.schedule(task, priority);
            
        } else if ("clear_cache".equals(action)) {
            // Clearing the cache is the only task scheduled without the pool as its client, and it
            // is queued at priority 1.
            AbstractTask task = new ClearCacheTask(context, callback);
            ret = dispatcher.schedule(task, 1);
        } else if ("subscribe".equals(action)) { 
            String type = data.getString("type");
            String keyword = data.getString("keyword");
            String phone = data.getString("phone");
            String email = data.getString("email");
            String tm = data.getString("tm");
            // The five subscription strings are passed through unchecked, so any of them may be
            // null.
            AbstractTask task = new SubscribeTask(context, callback, type, keyword, phone, email, tm);
            task.client = pool;
            ret = dispatcher.schedule(task, 3);
        } else if ("open_data_connection".equals(action)) {
            // This task alone also receives the environment, and its priority 0 lies outside the
            // 1..5 range enforced for downloads.
            AbstractTask task = new OpenDataConnectionTask(context, callback, env);
            task.client = pool;
            ret = dispatcher.schedule(task, 0);
        } else if ("refresh_widget_news".equals(action)) {
        	// The refresh and report tasks below all share the fixed priority 3.
        	AbstractTask task = new WidgetNewsTask(context, callback);
            task.client = pool;
            ret = dispatcher.schedule(task, 3);
        } else if ("refresh_weather".equals(action)) {
        	AbstractTask task = new RefreshWeatherTask(context, callback);
            task.client = pool;
            ret = dispatcher.schedule(task, 3);
        	
        } 
        else if ("refresh_dynamic_info".equals(action)) {
        	AbstractTask task = new RefreshDynamicInfoTask(context, callback);
            task.client = pool;
            ret = dispatcher.schedule(task, 3);
        	
        } 
        else if ("send_market_info".equals(action)) {
        	AbstractTask task = new SendMarketInfoTask(context, callback);
            task.client = pool;
            ret = dispatcher.schedule(task, 3);
        	
        }
        else if ("send_ip_stat_info".equals(action)) {
        	AbstractTask task = new SendStatTask(context, callback);
            task.client = pool;
            ret = dispatcher.schedule(task, 3);
        	
        }
         else {
            // -1 tells the caller that nothing was scheduled.
            ret = -1;
            Log.e("ActionNetwork", "Unrecognized action. action: " + action);
        }

        return ret;
    }
}
