/*
 * Serves the store id. Its actions cover persistent preference strings kept through the activity's
 * content resolver, the environment's map of temporary strings, web requests handed to
 * JsWebRequestManager, and cache deletion and clearing. Actions that produce a value return it as
 * a string; all others return an empty string.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

public final class PrefStoreIfc extends ExtPlugin
{
    public PrefStoreIfc (IfcEnv host)
    {
        super (host);
    }
    
    @Override
    public final String handle (Bundle bd)
    {
        String ret = "";
        String group = "";
        String name = "";
        String act = bd.getString ("act");
        if ("pref_get".equals (act))
        {
            group = bd.getString ("group");
            name = bd.getString ("name");
            // A missing preference yields an empty string through the default argument.
            ret = PanguPrefs.getPrefString (host.activity.getContentResolver (), group, name, "");
        }
        else if ("pref_put".equals (act))
        {
            group = bd.getString ("group");
            name = bd.getString ("name");
            String txt = bd.getString ("txt");
            PanguPrefs.putPrefString (host.activity.getContentResolver (), group, name, txt);
        }
        else if ("pref_del".equals (act))
        {
            group = bd.getString ("group");
            name = bd.getString ("name");
            // Only delete insists on a non-empty group; get and put pass group and name through
            // unchecked.
            if (group != null && group.length () > 0)
            {
                PanguPrefs.deletePrefString (host.activity.getContentResolver (), group, name);
            }
            else
            {
                Log.e ("ExtIfcStore", "invalid group=" + group);
            }
        }
        else if("tmp_var_get".equals(act))
        {
        	return getTempVar(bd.getString("name"));
        }
        else if("tmp_var_put".equals(act))
        {
        	name = bd.getString("name");
        	String value = bd.getString("txt");
        	// The lock is the map itself, the same lock getTempVar takes, so calls arriving on the
        	// synchronous and handler paths cannot interleave map updates.
        	synchronized(host.tmpVars)
        	{
        		host.tmpVars.put(name, value);
        	}
        }
        else if("tmp_var_del".equals(act))
        {
        	name = bd.getString("name");
        	synchronized(host.tmpVars)
        	{
        		// A name that is absent, including null, leaves the map unchanged.
        		if(host.tmpVars.containsKey(name))
        			host.tmpVars.remove(name);
        	}
        }
        else if ("request".equals (act))
        {
        	String method = bd.getString("method");
        	String url = bd.getString("url");
        	// The user_agent field is passed as the third sendRequest argument.
        	String bodyType = bd.getString("user_agent");
        	String contentType = bd.getString("content_type");
        	String txt = bd.getString("txt");
        	String enc = bd.getString("enc");
        	String callback = bd.getString("callback");
        	// Whatever sendRequest returns goes straight back to the page.
        	return host.requestMgr.sendRequest(method, url, bodyType, contentType, txt, enc, callback);
        }
        else if ("delete_cache".equals (act))
        {
        	// The "url" field carries the id handed to FileStore.deleteCache.
        	String taskId = bd.getString("url");
        	FileStore.deleteCache(host.activity, taskId);
        }
        else if("clear_cache".equals(act))
        {
        	// Reports the count from clearCache as a decimal string, for example "3".
        	return Integer.toString(host.cacheMgr.clearCache());
        }
        else
        {
            Log.e ("ExtIfcStore", "Can't find act=" + act + " in obj=ui");
        }

        return ret;
    }
    
    /**
     * Returns an empty string for an unknown key or a stored null, so the page never sees null.
     */
    private String getTempVar(String key)
    {
    	synchronized(host.tmpVars)
    	{
    		String value = (String) host.tmpVars.get(key);
    		return value == null ? "" : value;
    	}
    }

}
