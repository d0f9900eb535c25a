/*
 * When the weather content changes, reloads the weather info through the content resolver and
 * passes it to the home view's data listener. It does nothing while mainViewShown is true or
 * webController is null. onChange runs on the Handler given to the constructor.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class WeatherInfoObserver extends ContentObserver {
    private MainActivity activity;

    public WeatherInfoObserver(MainActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.d("MainActivity", "weather info changed.");
        if (!activity.mainViewShown && activity.webController != null) {
            HomeViewController homeViewHandler = activity.webController;
            Log.d("HomeViewHandler", "ntfWeatherInfoUpdated");
            // reload the weather info from the provider and hand it to the home view
            WeatherInfo weatherInfo = WeatherInfo.loadWeather(homeViewHandler.activity.getContentResolver());
            homeViewHandler.dataListener.onWeatherLoaded(weatherInfo);
        }
    }
}
