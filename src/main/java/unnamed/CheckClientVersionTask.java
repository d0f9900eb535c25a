/*
 * Fetches the client version XML from a configured service entry and extracts the version name,
 * version code and download URL for this platform. work sends the GET, and the callback feeds the
 * body to parseXml. parseXml fills the fields that toBundle later publishes, so toBundle carries
 * values only after a parse.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;

public final class CheckClientVersionTask extends AbstractTask {
	private String versionName;
	private String versionCode;
	private String url;
	private String os;

	public CheckClientVersionTask(Context appContext, TaskFinishCallback callback) {
		super(appContext, callback);
	}
	
	@Override
	public final void work() {
		AppConfig config = AppConfig.getInstance(appContext);
		String url = config.getServiceEntry("client_version", "/panguso/client/ver.xml");
		Log.d("CheckClientVersionTask", "url: " + url);
		client.sendRequest("GET", url, null, null, new CheckClientVersionCallback(this), null);
	}
	
	public final boolean parseXml(InputStream ins, String encoding) {
		boolean result = false;
		boolean isOms = AppConfig.getInstance(appContext).isOms;
		try {
			String _os = "android";
			// The item whose os element equals this string wins: "ophone" when the config reports
			// OMS, otherwise "android".
			if (isOms) {
				_os = "ophone";
			}
			XmlParser parser = new XmlParser();
			parser.setInput(ins, null);
			parser.next();
			// 2 is the start tag event
			while (2 == parser.next()) {
				if ("item".equals(parser.getName())) {
					while (2 == parser.next()) {
						String name = parser.getName();
						String value = parser.nextText();
						Log.d("CheckClientVersionTask", "[CheckVersionTask.parseXml] " + name + "=" + value + ", current: " + parser.getEventType() + ", name: " + parser.getName());
						if (name == null || name.length() <= 0) {
							// nameless element: ignored
						} else if ("version".equals(name)) {
							versionName = value;
						} else if ("versioncode".equals(name)) {
							versionCode = value;
						} else if ("url".equals(name)) {
							url = value;
						} else if ("os".equals(name)) {
							os = value;
						} else if ("time".equals(name)) {
							// known element, not used
						} else {
							Log.e("CheckClientVersionTask", "[CheckVersionTask.parseXml] Unsupported value: " + name);
						}
					}
					// A matching item stops the scan with its values kept. Otherwise the name, url
					// and os are cleared before the next item is read.
					if (os != null && _os.equals(os)) {
						result = true;
						break;
					}
					versionName = null;
					url = null;
					os = null;
				}
			}
			// Reached after a break or after the last item. So any document that parses without an
			// exception counts as success, even if no item matched; only an exception returns
			// false.
			result = true;
		} catch (Exception e) {
			Log.e("CheckClientVersionTask", "[CheckVersionTask.parseXml]", e);
			result = false;
		}
		return result;
	}
	
	@Override
	public final Bundle toBundle() {
		Bundle bundle = super.toBundle();
		bundle.putString("version", versionName);
		bundle.putString("version_code", versionCode);
		bundle.putString("url", url);
		return bundle;
	}
}
