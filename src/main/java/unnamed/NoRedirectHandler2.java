/*
 * Redirect handler that HttpDownloader installs on its client. It reports no response as a
 * redirect, so 3xx responses reach the task unchanged; the constructor argument is not kept.
 */
package unnamed;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

//禁止自动重定向
final class NoRedirectHandler2 implements RedirectHandler{
	
	NoRedirectHandler2(HttpDownloader p){
	}
	
	@Override
	public final URI getLocationURI(HttpResponse response,
			HttpContext context) {
		return null;
	}

	@Override
	public final boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return false;
	}


}
