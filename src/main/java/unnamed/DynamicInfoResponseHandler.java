/*
 * Parses the dynamic-info response for RefreshDynamicInfoTask and saves it through the
 * ContentResolver. An empty body is error -6, and a parse result without a calendar value is error
 * -1 with nothing saved.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class DynamicInfoResponseHandler extends AbstractHttpHandler {

    private RefreshDynamicInfoTask owner = null;

    DynamicInfoResponseHandler(RefreshDynamicInfoTask owner){
        super();
        this.owner = owner;
    }

    @Override
    protected final void handleResponse(){

        if(owner.checkResponse(this)){
            return;
        }

        if (responseBody == null || responseBody.length <= 0){
            Log.e("RefreshDynamicInfoTask", "Server return empty data");
            owner.setError(-6, 
                    owner.appContext.getString(R.string.error_server_return_illform) + " empty");
            return;
        }

        DynamicInfo info = DynamicInfo.parse(responseBody);
        // The calendar value is the only field checked before the whole parsed object is accepted.
        if (info == null || info.calendar == null || info.calendar.length() <= 0){
            owner.setError(-1, "server no response");
            return;
        }

        DynamicInfo.save(owner.appContext.getContentResolver(), info);
    }
}
