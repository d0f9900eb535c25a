/*
 * Completion callback for one web request started from JavaScript. It removes its id from the
 * owning manager's pending set. If a callback template was attached as user data, it fills the
 * template's placeholders and runs the result as a javascript: URL through the same manager.
 * requestId and encoding are public and set by the creator; -1 means there is no id to clear.
 */
package unnamed;

import android.util.Log;

public final class WebRequestCallback extends FetchCallback
{
	public int requestId = -1;
	public String encoding = "UTF-8";

	private JsWebRequestManager owner;
	
	public WebRequestCallback(JsWebRequestManager owner)
	{
		super();
		this.owner = owner;
	}
		
	@Override
	public final void onResult(int status, String url, String data, byte[] realData,
			Object userData) 
	{
		Log.d ("JSWebRequestMgr", "dataFetched: status:" + status + ", url=" + url + ", uri: "
                + data + ", attached: " + userData);
        if (requestId >= 0)
        {
            // pendingRequests is touched only while synchronized on the manager object.
            synchronized (owner)
            {
                // Boxing makes contains and remove match by value; with a List, an int argument
                // would remove by index instead.
                Integer id = new Integer (requestId);
                if (owner.pendingRequests.contains (id))
                {
                	owner.pendingRequests.remove (id);
                }
            }
        }
        String cbFormat = (String) userData;
        if (cbFormat != null && cbFormat.length () > 0)
        {
            try
            {
                // Only the first occurrence of each placeholder is replaced. For example,
                // onDone({sid},{rs},{ru}) with id 5, status 200 and body ok becomes
                // javascript:onDone(5,200,"ok"), with the body URL-encoded.
                cbFormat = StringUtil.replaceFirst (cbFormat, "{sid}", Integer.toString (requestId));
                cbFormat = StringUtil.replaceFirst (cbFormat, "{rs}", Integer.toString (status));

                String outData = "";
                if (realData != null && realData.length > 0)
                {
                    // An unsupported encoding throws here; the catch below logs it, and no script
                    // runs.
                    outData = new String (realData, encoding);
               
                }
                // The body is URL-encoded inside double quotes, so the page receives a string
                // literal that it must decode itself.
                outData = "\"" + StringUtil.urlEncode (outData) + "\"";
                cbFormat = StringUtil.replaceFirst (cbFormat, "{ru}", outData);

                cbFormat = "javascript:" + cbFormat;
                owner.executeJs(cbFormat);
            }
            catch (Exception ex)
            {
                Log.e ("JSWebRequestMgr", "exception ", ex);
            }
        }
	}
}
