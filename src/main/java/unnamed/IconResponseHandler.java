/*
 * Stores the downloaded weather icon for RefreshWeatherTask, the last step of its request chain. A
 * response rejected by checkResponse leaves the stored icon untouched, and so does an empty body,
 * which is reported as -6.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class IconResponseHandler extends AbstractHttpHandler {

    private RefreshWeatherTask  owner = null;

    IconResponseHandler(RefreshWeatherTask owner){
        super();
        this.owner = owner;
    }

    @Override
    protected final void handleResponse(){

        if(owner.checkResponse(this)){
            return;
        }

        if (responseBody == null || responseBody.length <= 0){
            Log.e("RefreshWeatherTask", "Server return empty data");
            owner.setError(-6, 
                    owner.appContext.getString(R.string.error_server_return_illform) + " empty");
            return;
        }

        // Any non-empty body is saved as is.
        WeatherInfo.saveCurrentIcon(owner.appContext, responseBody);
    }
}
