/*
 * Checks a subscription response for SubscribeTask and feeds the body to its parseXml(), which
 * fills the task's status and message. A parse failure is error -6 with the plain ill-formed
 * message and no suffix.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

import java.io.ByteArrayInputStream;

final class SubscribeResponseHandler extends AbstractHttpHandler {

    private SubscribeTask owner = null;

    SubscribeResponseHandler(SubscribeTask owner){
        super();
        this.owner = owner;
    }

    @Override
    protected final void handleResponse() {

        if(owner.checkResponse(this)){
            return;
        }

        // A null or empty body gives -6 with " empty" appended.
        if (responseBody == null || responseBody.length <= 0){
            Log.e("SubscribeTask", "Server return empty data");
            owner.setError(-6, 
                    owner.appContext.getString(R.string.error_server_return_illform) + " empty");
            return;
        }

        ByteArrayInputStream is = new ByteArrayInputStream(responseBody);
        
        if (!owner.parseXml(is, null)){
            owner.setError(-6, 
                    owner.appContext.getString(R.string.error_server_return_illform));
            return;
        }
    }
}
