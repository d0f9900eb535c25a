/*
 * Holds the current city's weather, persists it in the weather preference group and caches its
 * icon bytes in a file under the app cache directory. parseWeather builds a WeatherInfo from a
 * weather XML response, using WeatherCodeMap for the condition text and icon names. saveWeather
 * and loadWeather store and restore every field, and the icon helpers write, read and delete the
 * cached file. Each save notifies its own content URI so observers can reload.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welrerio.panguso.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Map;

public final class WeatherInfo {
    
    public String cityCode         = "";
    public String mobeeCityCode    = "";
    public String cityName         = "";
    public String weather          = "";
    public String temperature      = "";
    public String description      = "";
    public String iconUrl          = "";
    /**
     * Stored as decimal text and parsed back with 0 as the fallback.
     */
    public long timestamp       = 0L;

    /**
     * Does nothing when either argument is null.
     */
    public static void saveWeather(final ContentResolver resolver, final WeatherInfo weatherInfo) {
        if (weatherInfo != null && resolver != null) {
            // The stored name must be read before cur_city_name is overwritten below; otherwise a
            // city change could never be detected.
            final String current = getCurrentCityName(resolver);
            // A null on either side counts as a change, so the category timestamp is reset to 0
            // whenever the city differs or is unknown.
            if (current == null || weatherInfo.cityName == null || !current.equals(weatherInfo.cityName)) {
                Log.i("PanguWeatherInfo", "City changed: " + current + "->" + weatherInfo.cityName);
                JsWebRequestManager.saveCategoryTimestamp(resolver, 0L);
            }
            PanguPrefs.putPrefString(resolver, "pangu_weather", "cur_city_code",
                weatherInfo.cityCode);
            PanguPrefs.putPrefString(resolver, "pangu_weather", "cur_mobee_city_code",
                weatherInfo.mobeeCityCode);
            PanguPrefs.putPrefString(resolver, "pangu_weather", "cur_city_name",
                weatherInfo.cityName);
            PanguPrefs.putPrefString(resolver, "pangu_weather", "weather_of_cur_city",
                weatherInfo.weather);
            PanguPrefs.putPrefString(resolver, "pangu_weather", "temp_of_cur_city",
                weatherInfo.temperature);
            PanguPrefs.putPrefString(resolver, "pangu_weather", "desc_of_cur_city",
                weatherInfo.description);
            PanguPrefs.putPrefString(resolver, "pangu_weather", "iconurl_of_cur_city",
                weatherInfo.iconUrl);
            PanguPrefs.putPrefString(resolver, "pangu_weather", "ts_of_cur_city",
                Long.toString(weatherInfo.timestamp));
            // Observers are notified only after every field has been written.
            resolver.notifyChange(WeatherContract.currentWeatherUri, null);
        }
    }

    /**
     * The icon lives at <cacheDir>/weather/curicon. The separator check keeps the path from
     * doubling a separator when the cache path already ends with one, and icon observers are
     * notified after the write.
     */
    public static void saveCurrentIcon(final Context context, final byte[] bmpBytes) {
        if (context != null && bmpBytes != null) {
            String weatherCacheDir = context.getCacheDir().toString();
            if (!weatherCacheDir.endsWith(File.separator)) {
                weatherCacheDir += File.separator;
            }
            weatherCacheDir += "weather";
            FileStore.writeFile(weatherCacheDir + File.separator + "curicon",
                bmpBytes);
            context.getContentResolver().notifyChange(WeatherContract.currentIconUri, null);
        }
    }

    /**
     * Builds the same path as saveCurrentIcon and returns null when no bytes are read;
     * BitmapFactory also returns null for bytes it can't decode.
     */
    public static Bitmap loadCurrentIcon(final Context context) {
        String weatherCacheDir = context.getCacheDir().toString();
        if (!weatherCacheDir.endsWith(File.separator)) {
            weatherCacheDir += File.separator;
        }
        weatherCacheDir += "weather";
        byte[] imageByte = FileStore.readFile(
            weatherCacheDir + File.separator + "curicon");

        return imageByte != null
            ? BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length) : null;
    }

    /**
     * Removes the cached icon by passing its file path to AppUtils.deleteDir; a null context does
     * nothing.
     */
    public static void deleteCurrentIcon(final Context context) {
        if (context != null) {
            String weatherCacheDir = context.getCacheDir().toString();
            if (!weatherCacheDir.endsWith(File.separator)) {
                weatherCacheDir += File.separator;
            }
            weatherCacheDir += "weather";
            AppUtils.deleteDir(weatherCacheDir + File.separator + "curicon");
        }
    }

    /**
     * Returns "" for a null resolver or when no name is stored.
     */
    public static String getCurrentCityName(final ContentResolver resolver) {
        String name = "";
        if (resolver != null) {
            name = PanguPrefs.getPrefString(resolver, "pangu_weather",
                    "cur_city_name", "");
        }
        return name;
    }

    /**
     * Reads back the keys saveWeather writes; the result is null only for a null resolver.
     */
    public static WeatherInfo loadWeather(final ContentResolver resolver) {
        WeatherInfo weatherinfo = null;
        if (resolver != null) {
            weatherinfo = new WeatherInfo();
            weatherinfo.cityCode = PanguPrefs.getPrefString(resolver, "pangu_weather",
                "cur_city_code", "");
            weatherinfo.mobeeCityCode = PanguPrefs.getPrefString(resolver, "pangu_weather",
                "cur_mobee_city_code", "");
            weatherinfo.cityName = PanguPrefs.getPrefString(resolver, "pangu_weather",
                "cur_city_name", "");
            weatherinfo.weather = PanguPrefs.getPrefString(resolver, "pangu_weather",
                "weather_of_cur_city", "");
            weatherinfo.temperature = PanguPrefs.getPrefString(resolver, "pangu_weather",
                "temp_of_cur_city", "");
            weatherinfo.description = PanguPrefs.getPrefString(resolver, "pangu_weather",
                "desc_of_cur_city", "");
            weatherinfo.iconUrl = PanguPrefs.getPrefString(resolver, "pangu_weather",
                "iconurl_of_cur_city", "");
            weatherinfo.timestamp = StringUtil.parseLongOr(
                PanguPrefs.getPrefString(resolver, "pangu_weather",
                    "ts_of_cur_city", ""), 0L);
        }
        return weatherinfo;
    }

    public WeatherInfo() {
    }

    /**
     * Returns null unless the XML yields a non-empty condition code, low and high; values read
     * before a parse error are still used. cityCode, mobeeCityCode, cityName and timestamp are
     * never set here and keep their defaults.
     */
    public static WeatherInfo parseWeather(final Context context, final byte[] xml) {
        String code = "";
        String low = "";
        String high = "";
        boolean forecast = false;

        try {
            XmlParser parser = new XmlParser();
            parser.setInput(new ByteArrayInputStream(xml), null);

            parser.nextTag();
            // 2 is the start-tag event; each loop walks the children of the current element
            while (parser.nextTag() == 2) {
                if ("condition".equals(parser.getName())) {
                    while (parser.nextTag() == 2) {
                        if ("code".equals(parser.getName())) {
                            code = parser.nextText();
                        } else {
                            parser.skip();
                        }
                    }
                } else if (!forecast && "forecast".equals(parser.getName())) {
                    forecast = true;
                    while (parser.nextTag() == 2) {
                        if ("low".equals(parser.getName())) {
                            low = parser.nextText();
                        } else if ("high".equals(parser.getName())) {
                            high = parser.nextText();
                        } else {
                            parser.skip();
                        }
                    }
                } else {
                    parser.skip();
                }
            }
        } catch (Exception ex) {
            Log.e("PanguWeatherInfo", "[parseXml]", ex);
        }

        WeatherInfo weatherinfo = null;
        if (code != null && code.length() > 0
                && low != null && low.length() > 0
                && high != null && high.length() > 0) {
            weatherinfo = new WeatherInfo();
            // In the string resource, "{0}" takes low and "{1}" takes high; a template "{0}~{1}"
            // with low "3" and high "12" gives "3~12".
            weatherinfo.temperature = StringUtil.replaceFirst(
                StringUtil.replaceFirst(context.getString(R.string.weather_mobee_codition_temperature),
                "{0}", low), "{1}", high);
            Map codeMap = WeatherCodeMap.getCodeMap(context);
            WeatherCodeMap weatherCodeMap = null;
            if (codeMap != null) {
                // The code is trimmed before lookup, so whitespace around it in the XML doesn't
                // miss the map entry.
                weatherCodeMap = (WeatherCodeMap) codeMap.get(code.trim());
            }
            // An unknown code still returns a WeatherInfo, but only temperature is set; weather,
            // description and iconUrl stay "".
            if (weatherCodeMap != null) {
                AppConfig app = AppConfig.getInstance(context);
                weatherinfo.weather = weatherCodeMap.weather;
                weatherinfo.description = weatherinfo.temperature
                    + " " + weatherinfo.weather;

                Calendar cal = Calendar.getInstance();
                // Hours 0 to 7 and 18 to 23 count as night, so 07:59 uses the night icon and 08:00
                // the day icon.
                int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
                String iconUrl = weatherCodeMap.dayIcon;
                // outside daytime hours the night icon is used when one exists
                if ((hourOfDay <= 7 || hourOfDay >= 18) &&
                        weatherCodeMap.nightIcon != null && weatherCodeMap.nightIcon.length() > 0) {
                    iconUrl = weatherCodeMap.nightIcon;
                }
                // The icon name is appended directly to the base AppConfig returns for
                // "mobee_weathericon", so that base must end with a separator.
                weatherinfo.iconUrl = app.getServiceEntry("mobee_weathericon",
                    "http://icons.example/resource/weather/weather-image/")
                    + iconUrl;
            }
        }

        Log.d("PanguWeatherInfo", "info: " + weatherinfo);
        return weatherinfo;
    }
}
