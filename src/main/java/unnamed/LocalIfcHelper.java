package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class LocalIfcHelper
{
    public IfcEnv core;
    Map ifcMap;
    private Handler handler;
    
    private LocalIfcHelper() {}

    public LocalIfcHelper (BasicActivity activity, WebView webView, View root)
    {
        ifcMap = new TreeMap ();
        handler = new IfcMessageHandler (this);
        core = new IfcEnv (activity, webView, root, this);
        ifcMap.put ("ui", new UiIfc (core));
        ifcMap.put ("sys", new SysIfc (core));
        ifcMap.put ("store", new PrefStoreIfc (core));
        ifcMap.put ("plugin", new ExternalInterfacePlugin (core));
    }

    public static String dispatch (LocalIfcHelper ifc, Bundle param)
    {
        String ret = "";
        if (ifc != null && param != null)
        {
            ret = ifc.invoke (param);
        }
        else
        {
            Log.e ("LocalExtIfcHelper", "Invalid param. ifc=" + ifc + ", param=" + param);
        }
        return ret;
    }

    public static ArrayList decodeParams (String params)
    {
        if (params != null && params.length () > 0)
        {
            Log.d ("LocalExtIfcHelper", "decode: " + params);

            char[] trimToken = new char[] { '"', '\'', '\t', '\r', '\n', ' ' };

            ArrayList list = new ArrayList (2);

            String[] itemStrings = params.split (";");
            String[] itemTokens;
            Bundle item;
            for (String itemString : itemStrings)
            {
                if (itemString != null && itemString.length () > 0)
                {
                    item = new Bundle (5);
                    itemTokens = itemString.split (",");
                    int index;
                    String n, v;
                    for (String t : itemTokens)
                    {
                        if (t != null && t.length () > 0)
                        {
                            index = t.indexOf ('=');
                            if (index > 0)
                            {
                                n = StringUtil.trimChars (t.substring (0, index), trimToken);
                                v = StringUtil
                                    .urlDecode (StringUtil.trimChars (t.substring (index + 1), trimToken));
                                Log.d ("LocalExtIfcHelper", "decode v ==> " + n + "=" + v);
                                if (n != null && n.length () > 0)
                                {
                                    item.putString (n, v);
                                }
                            }
                        }
                    }
                    list.add (item);
                }
            }

            return list;
        }
        else
        {
            Log.e ("LocalExtIfcHelper", "Invalid param: " + params);
            return null;
        }
    }

    public static void dispatchAsync (LocalIfcHelper ifc, Bundle param)
    {
        if (ifc != null && param != null)
        {
            ifc.postMessage (param);
        }
        else
        {
            Log.e ("LocalExtIfcHelper", "Invalid param. ifc=" + ifc + ", param=" + param);
        }
    }

    public final String invoke (Bundle param)
    {
        String ret = "";

        String objId = param.getString ("obj");
        String action = param.getString ("act");

        if (objId == null || objId.length () == 0 || action == null || action.length () == 0)
        {
            Log.e ("LocalExtIfcCore", "Invalid param: obj=" + objId + ",act=" + action);
            return "";
        }
        if (!core.pluginHost.isOwnPage ())
        {
            Log.e ("LocalExtIfcCore", "Refused for a page of another site: obj=" + objId + ",act=" + action);
            return "";
        }

        ExtPlugin obj = (ExtPlugin) ifcMap.get (objId);
        if (obj == null)
        {
            Log.e ("LocalExtIfcCore", "Can't find local ifc, obj=" + objId);
        }
        else
        {
            ret = obj.handle (param);
        }
        return ret;
    }

    public final void postMessage (Bundle param)
    {
        Message msg = handler.obtainMessage ();
        msg.setData (param);
        handler.sendMessage (msg);
    }
}
