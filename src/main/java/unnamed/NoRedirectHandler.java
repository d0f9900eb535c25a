/*
 * Refuses every automatic redirect in the HTTP client, so 3xx responses reach
 * AbstractHttpHandler.processResponse, which follows them itself.
 */
package unnamed;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

final class NoRedirectHandler implements RedirectHandler {
    NoRedirectHandler(NetworkManager manager) {
    }

    @Override
    public final URI getLocationURI(HttpResponse response, HttpContext context) {
        return null;
    }

    @Override
    public final boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        return false;
    }
}
