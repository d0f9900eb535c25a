/*
 * Parses the weather code string array on first use into a static map from code to entry. The map
 * is shared by all callers, and the synchronized static method guards it with the class lock.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.welrerio.panguso.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of the weather code table: the condition text and the day and night icon names for a
 * weather-service condition code. The table is the string array R.array.weather_codes, one
 * "code|weather|dayIcon|nightIcon" row per code; an empty night icon means the day icon is used.
 */
public final class WeatherCodeMap {

    public String weather = "";
    public String dayIcon = "";
    public String nightIcon = "";

    private static Map codeMap = null;

    public WeatherCodeMap() {
    }

    /**
     * @return map of code (String) to WeatherCodeMap, read once from the resources
     */
    public static synchronized Map getCodeMap(Context context) {
        // The rows are parsed only once, and later contexts are ignored. A null context just
        // returns the current map, which is null if it was never loaded.
        if (codeMap == null && context != null) {
            String[] rows = context.getResources().getStringArray(R.array.weather_codes);
            Map map = new HashMap(rows.length);
            for (String row : rows) {
                // The -1 limit keeps trailing empty fields, so a row like "5|Rain|rain_d|" still
                // splits into four fields with an empty night icon.
                String[] fields = row.split("\\|", -1);
                if (fields.length < 4) {
                    Log.e("WeatherCodeMap", "Invalid row: " + row);
                    continue;
                }
                WeatherCodeMap entry = new WeatherCodeMap();
                entry.weather = fields[1];
                entry.dayIcon = fields[2];
                entry.nightIcon = fields[3];
                // For a duplicate code, the later row replaces the earlier one.
                map.put(fields[0], entry);
            }
            // Assigned only after the loop, so an exception mid-parse leaves codeMap null and the
            // next call parses again.
            codeMap = map;
        }
        return codeMap;
    }
}
