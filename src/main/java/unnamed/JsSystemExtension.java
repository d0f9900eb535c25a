/*
 * Bridges JavaScript in a WebView to native system actions. Each annotated method packs its
 * arguments into a Bundle tagged with obj "sys" and an act name, then hands it to the
 * environment's ifcHelper through LocalIfcHelper.dispatch, which yields a String, or
 * dispatchAsync, which yields nothing. Static helpers build MD5 hex strings, a request digest over
 * sorted parameters plus a secret token, random call ids and epoch-second timestamps. The env must
 * be supplied through the constructor before any bridge method runs.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class JsSystemExtension {
	private String TAG = "JSExtSys";
	
	IfcEnv m_env;
		
	public JsSystemExtension() {}
		
	public JsSystemExtension(IfcEnv env) {
		m_env = env;
	}
	
	/**
	 * Returns the lowercase hex MD5 of the string's UTF-8 bytes, always 32 characters long. A null
	 * input gives an empty string, and any hashing failure is rethrown as an unchecked exception.
	 */
	public static String MD5(String strSrc) {  
		if (strSrc == null) {
			return "";
		}

        String strDes = null;
        try {              
            byte[] bt = strSrc.getBytes("utf-8");
            
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] encryptByte = md.digest(bt);
            strDes = byte2hex(encryptByte);
        }
        catch (Exception e) { 
            throw new RuntimeException(); 
        }
        
        if (strDes == null) {
        	strDes = "";
        }

        return strDes;  
    }  
	
	/**
	 * Encodes each byte as two lowercase hex digits; a null array gives an empty string.
	 */
	public static String byte2hex(byte[] b) {
	    
	    if (b == null) {
	    	return "";
	    }
	    
	    StringBuffer buf = new StringBuffer();

	    for (int offset = 0; offset < b.length; offset++)
	    {
	        // Java bytes are signed, so negative values are shifted into 0..255; for example, -1
	        // becomes 255 and is written as ff.
	        int i = b[offset];
	         
	        if(i<0) 
	             i+= 256; 
	         
	        // Pads values below 16 with a leading zero so every byte takes two digits; for
	        // example, 10 becomes 0a rather than a.
	        if(i<16) 
	             buf.append("0"); 
	         
	        buf.append(Integer.toHexString(i)); 

	     } 
	     
	     return buf.toString();
	}	
	
	/**
	 * Builds a signature by sorting the keys and appending name=value; for every key except one
	 * named digest in any case, then token=secret, and hashing the whole with MD5. For {b=2, a=1,
	 * Digest=x} and secret S, the hashed text is a=1;b=2;token=S. A null value is written as the
	 * text null.
	 */
	public static String digest(Map<String, String> map, String secret) {
		StringBuilder s = new StringBuilder();
		List<String> names = new ArrayList<String>(map.keySet());
		// Sorting makes the result independent of the map's iteration order, so the same pairs
		// always give the same digest.
		Collections.sort(names);
		for (String name : names) {
			if (!"digest".equalsIgnoreCase(name)) {
				s.append(name).append("=").append(map.get(name)).append(";");
			}
		}
		s.append("token").append("=").append(secret);
		return MD5(s.toString());
	}

	/**
	 * Returns the MD5 hex of a random UUID's text, giving a 32-character id.
	 */
	public static String generateCallId() {
                String guid = null;
                try {
                    UUID uuid = UUID.randomUUID();
                    guid =  MD5(uuid.toString());
                }
                catch (Exception e) {
                    throw new RuntimeException(); 
                }

                return guid;
            }

	/**
	 * Epoch milliseconds do not depend on the time zone, so the result is whole seconds since the
	 * Unix epoch, truncated by integer division.
	 */
	public static String generateTimestamp() {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		return String.valueOf(calendar.getTimeInMillis() / 1000);
	}
		
	@JavascriptInterface
	public final void broadcast_intent(String action, String uri, String packagename, String classname, String param) {
		Log.d(TAG, "broadcast_intent " + action + ", " + uri + ", " + packagename + ", " + classname + param);
		// The Bundle size argument is only an initial capacity hint; the seven entries below still
		// fit.
		Bundle bd = new Bundle(11);
		bd.putString("obj", "sys");
		bd.putString("act", "broadcast_intent");
		bd.putString("action", action);
		bd.putString("uri", uri);
		bd.putString("packagename", packagename);
		bd.putString("classname", classname);
		bd.putString("param", param);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final void call_js(String item)
	{
		Bundle bd = new Bundle(3);
		bd.putString("obj", "sys");
		bd.putString("act", "call_js");
		bd.putString("txt", item);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}
	
	@JavascriptInterface
	public final void cancel_task(String taskId) {
		// Delegates with an empty tag.
		cancel_task(taskId, "");
	}

	@JavascriptInterface
	public final void cancel_task(String taskId, String tag) {
	    Log.d(TAG, "cancel_task " + taskId + ", " + tag);
		Bundle bd = new Bundle(3);
		bd.putString("obj", "sys");
		bd.putString("act", "cancel_task");
		bd.putString("taskid", taskId);		
		bd.putString("tag", tag);
		LocalIfcHelper.dispatch(m_env.ifcHelper, bd);
	}
	
	@JavascriptInterface
	public final void compose_sms(String text) {
		Bundle bd = new Bundle(3);
		bd.putString("obj", "sys");
		bd.putString("act", "compose_sms");
		bd.putString("txt", text);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final String exec(String param) {	
	    LocalIfcHelper localhelper = m_env.ifcHelper;
	    // Decodes a batch of requests from the string and invokes each one in order on the helper.
	    // Only the last invocation's result is returned; an empty batch, a null helper or a null
	    // decode result yields an empty string.
	    ArrayList<Bundle> r = LocalIfcHelper.decodeParams(param);
	    String s = "";
	    if (localhelper != null && r != null) {
		for (Bundle bd : r) {
		    s = localhelper.invoke(bd);
		}
	    } else {
		Log.e("LocalExtIfcHelper", "Invalid param. ifc=" + localhelper + ", param=" + r);
	    }
	    return s;
	}

	@JavascriptInterface
	public final void execAsync(String param) {	
	    LocalIfcHelper localhelper = m_env.ifcHelper;
	    ArrayList<Bundle> r = LocalIfcHelper.decodeParams(param);
	    if (localhelper != null && r != null) {
		for (Bundle bd : r) {
		    localhelper.postMessage(bd);
		}
	    } else {
		Log.e("LocalExtIfcHelper", "Invalid param. ifc=" + localhelper + ", param=" + r);
	    }
	}
	
	@JavascriptInterface
	public final void exit_app(boolean kill) {
		Log.d(TAG, "exit_app " + kill);
		Bundle bd = new Bundle(3);
		bd.putString("obj", "sys");
		bd.putString("act", "exit_app");
		// The flag travels as the text true or false under the key confirm.
		bd.putString("confirm", kill ? "true" : "false");
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}
	
	@JavascriptInterface
	public final String get_info(String item) {
		Bundle bd = new Bundle(3);
		bd.putString("obj", "sys");
		bd.putString("act", "get_info");
		bd.putString("name", item);
		// The helper's String answer for the named item is handed straight back to JavaScript.
		return LocalIfcHelper.dispatch(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final void invoke_browser(String url) {
		Bundle bd = new Bundle(3);
		bd.putString("obj", "sys");
		bd.putString("act", "invoke_browser");
		bd.putString("url", url);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final String is_activity_exist(String packagename, String classname) {
		Bundle bd = new Bundle(4);
		bd.putString("obj", "sys");
		bd.putString("act", "is_activity_exist");
		bd.putString("packagename", packagename);
		bd.putString("classname", classname);
		return LocalIfcHelper.dispatch(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final String is_task_running(String taskId, String tag) {
		Log.d(TAG, "is_task_running " + taskId + ", " + tag);
		Bundle bd = new Bundle(4);
		bd.putString("obj", "sys");
		bd.putString("act", "is_task_running");
		bd.putString("taskid", taskId);
		bd.putString("tag", tag);
		return LocalIfcHelper.dispatch(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final void log(String tag, String msg) {
		Bundle bd = new Bundle(4);
		bd.putString("obj", "sys");
		bd.putString("act", "log");
		bd.putString("tag", tag);
		bd.putString("txt", msg);
		// Goes through dispatch rather than dispatchAsync, like set_param and cancel_task, even
		// though the result is discarded.
		LocalIfcHelper.dispatch(m_env.ifcHelper, bd);
	}	
	
	@JavascriptInterface
	public final void set_param(String item, String value) {
		Bundle bd = new Bundle(4);
		bd.putString("obj", "sys");
		bd.putString("act", "set_param");
		bd.putString("name", item);
		// The value is stored under txt, not under a key named value.
		bd.putString("txt", value);
		LocalIfcHelper.dispatch(m_env.ifcHelper, bd);
	}
	
	@JavascriptInterface
	public final String set_task_info(String taskId, String tag, String callback) {
		Log.d(TAG, "set_task_info " + taskId + ", "+ tag + ", " + callback);
		Bundle bd = new Bundle(5);
		bd.putString("obj", "sys");
		bd.putString("act", "set_task_info");
		bd.putString("taskid", taskId);
		bd.putString("tag", tag);
		bd.putString("callback", callback);
		return LocalIfcHelper.dispatch(m_env.ifcHelper, bd);
	}
	
	@JavascriptInterface
	public final void start_activity(String action, String uri, String packagename, String classname, String param) {
		Log.d(TAG, "start_activity " + action + ", " + uri + ", " + packagename + ", " + classname + param);
		Bundle bd = new Bundle(11);
		bd.putString("obj", "sys");	
		bd.putString("act", "start_activity");
		bd.putString("action", action);
		bd.putString("uri", uri);
		bd.putString("packagename", packagename);
		bd.putString("classname", classname);
		bd.putString("param", param);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}	

	@JavascriptInterface
	public final void start_service(String action, String uri, String packagename, String classname, String param) {
		Log.d(TAG, "start_service " + action + ", " + uri + ", " + packagename + ", " + classname + param);
		Bundle bd = new Bundle(11);
		bd.putString("obj", "sys");	
		bd.putString("act", "start_service");
		bd.putString("action", action);
		bd.putString("uri", uri);
		bd.putString("packagename", packagename);
		bd.putString("classname", classname);
		bd.putString("param", param);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}
}
