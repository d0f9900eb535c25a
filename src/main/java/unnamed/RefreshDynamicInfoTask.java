/*
 * Fetches dynamic info for the city saved in WeatherInfo. It requires both a mobee city code and a
 * city code, failing with -1 if either is missing. It then builds the request URL with the city
 * parameter on the configured service host and hands the response to DynamicInfoResponseHandler.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public final class RefreshDynamicInfoTask extends AbstractTask {

    public RefreshDynamicInfoTask(Context ctx, TaskFinishCallback callback){
        super(ctx, callback);
    }

    /**
     * @see unnamed.AbstractTask#work()
     */
    @Override
    public final void work() {

        WeatherInfo info = WeatherInfo.loadWeather(appContext.getContentResolver());
        if (info == null || info.mobeeCityCode == null || info.mobeeCityCode.length() <= 0){
            setError(-1, "no city info");
            return;
        }

        if (info == null || info.cityCode == null || info.cityCode.length() <= 0){
            Log.e("RefreshDynamicInfoTask", "Invalid city: " + info.cityCode);
            setError(-1, "no city info");
            return;
        }

        AppConfig cfg = AppConfig.getInstance(appContext);
        String url = cfg.getServiceEntry("dynamic_info", "/panguso/client/DynamicInfo.action");
        // The city parameter is the plain city code, not the mobee code checked first.
        url = StringUtil.setUrlParam(url, "city", info.cityCode);
        url = StringUtil.buildHttpUrl(url, cfg.serviceHost);

        AbstractHttpHandler handler = new DynamicInfoResponseHandler(this);
        client.sendRequest("GET", url, null, null, handler, null);
    }
}
