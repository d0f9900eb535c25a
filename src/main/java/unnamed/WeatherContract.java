package unnamed;

import android.net.Uri;

/**
 * The class to store the Uri(s) to access weather data.
 *
 */
public final class WeatherContract
{
    /**
     * The three weather URIs share one path and differ only in the last segment.
     */
    public static final Uri currentWeatherUri = Uri.parse("content://com.welrerio.panguso/observ/pangu/weather/curweather");
    public static final Uri dynamicInfoUri = Uri.parse("content://com.welrerio.panguso/observ/pangu/weather/dynamicinfo");
    public static final Uri currentIconUri = Uri.parse("content://com.welrerio.panguso/observ/pangu/weather/curicon");
}
