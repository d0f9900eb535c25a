/*
 * Routes the HTTP reply of the client-version check back into the owning task. An empty body, or
 * XML that parseXml rejects, becomes error -6 with the ill-formed-response message.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

import java.io.ByteArrayInputStream;

final class CheckClientVersionCallback extends AbstractHttpHandler {
	private CheckClientVersionTask owner;
	CheckClientVersionCallback(CheckClientVersionTask owner) {
		this.owner = owner;
	}
	
	@Override
	protected final void handleResponse() {
		// When checkResponse returns true, the body is neither checked nor parsed.
		if (owner.checkResponse(this)) {
			return;
		} else if (responseBody == null || responseBody.length <= 0) {
			Log.e("CheckClientVersionTask", "Server return empty data");
			owner.setError(-6, owner.appContext.getString(R.string.error_server_return_illform) + " empty");
		} else {
			ByteArrayInputStream bis = new ByteArrayInputStream(responseBody);
			if (!owner.parseXml(bis, null)) {
				owner.setError(-6, owner.appContext.getString(R.string.error_server_return_illform));
			}
		}
	}
}
