/*
 * Serves the ui id. It navigates web view history through WebHistoryManager, reloads the page,
 * shows share and dial dialogs, saves favorites and finishes the activity. Query actions answer
 * "true"/"false" or a URL; all others return an empty string.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public final class UiIfc extends ExtPlugin
{
    public UiIfc (IfcEnv host)
    {
        super (host);
    }

    @Override
    public final String handle (Bundle bd)
    {
        String act = bd.getString ("act");
        if ("webview_goback".equals (act))
        {
            String url = bd.getString ("url");
            // Navigation back is delegated to WebHistoryManager together with the requested url.
            host.pluginHost.goBack (url);
        }
        else if ("webview_cangoback".equals (act))
        {
            return host.pluginHost.canGoBack () ? "true" : "false";
        }
        else if ("webview_pophistory".equals (act))
        {
            String url = bd.getString ("url");
            // A null result, when nothing is popped, is returned to the page as an empty string.
            String popUrl = host.pluginHost.popIfMatches (url);
            return popUrl != null ? popUrl : "";
        }
        else if ("webview_refresh".equals (act))
        {
            String url = host.webView.getUrl ();
            // A reload happens only when the view already has a URL; otherwise the request is
            // logged and ignored.
            if (url != null && url.length () > 0)
            {
                host.webView.reload();
            }
            else
            {
                Log.e ("ExtIfcUI", "Webview has no url");
            }
        }
        else if ("searchbar_set_keyword".equals (act))
        {
            // the parameters are read but not applied
            bd.getString ("txt");
            Activity activity = host.activity;
        }
        else if ("add_subscribe".equals (act))
        {
            bd.getString ("txt");
            bd.getString ("type");
            bd.getString ("tm");
            bd.getString ("ext_txt");
            Activity activity = host.activity;
        }
        else if ("modify_subscribe".equals (act))
        {
            bd.getString ("txt");
            bd.getString ("type");
            bd.getString ("tm");
            bd.getString ("ext_txt");
            Activity activity = host.activity;
        }
        else if ("show_progress".equals (act))
        {
            StringUtil.parseBooleanOr (bd.getString ("visible"), true);
            Activity activity = host.activity;
        }
        else if ("show_share".equals (act))
        {
            String txt = bd.getString ("txt");
            // The environment's notifier is passed along with the share text.
            ErrorMessages.showShare (host.activity, host.history, txt, false);
        }
        else if ("show_add_fav".equals (act))
        {
            String caption = bd.getString ("title");
            String tags = bd.getString ("tags");
            String feedId = bd.getString ("keyword");
            String url = bd.getString ("url");
            String memo = bd.getString ("memo");
            String type = bd.getString ("type");
            String time = bd.getString ("date");
            
            // The favorite handler is created with a null second argument for this one-off save.
            FavoriteHandler fh = new FavoriteHandler (host.activity, null);
            FavoriteItem item = new FavoriteItem ();
            // Only fields present in the request overwrite the defaults of the new FavoriteItem.
            if (memo != null)
            {
                item.memo = memo;
            }
            if (feedId != null)
            {
                item.keyword = feedId;
            }
            if (caption != null)
            {
                item.title = caption;
            }
            if (url != null)
            {
                item.url = url;
            }
            if (tags != null)
            {
                item.tags = tags;
            }
            if (type != null)
            {
                // An unparsable type falls back to 1.
                item.type = StringUtil.parseIntOr (type, 1);
            }
            if (time != null)
            {
                item.date = time;
            }
            
            // Truncation keeps the first 140 characters; a 200-character memo is cut to its first
            // 140.
            if(item.memo.length() > 140)
            {
            	item.memo = item.memo.substring(0, 140);
            }
            
            // The three leading arguments are empty strings, so the details come from the item.
            fh.addFavWithCheck ("", "", "", host.history, item, false);
        }
        else if ("dial_phone".equals (act))
        {
            String txt = bd.getString ("txt");
            ErrorMessages.showDialPhone (host.activity, txt);
        }
        else if ("close_window".equals (act))
        {
        	// The null check lets this action return quietly when no activity is held.
        	if(host.activity != null)
        		host.activity.finish();
        }
        else
        {
            Log.e ("ExtIfcUI", "Can't find act=" + act + " in obj=ui");
        }

        return "";
    }
}
