/*
 * Loads a bundled city list from the app's assets, parses its XML into CityInfo records holding a
 * name, a mobee code and a city value, and stores a timestamp for the list in preferences.
 * loadCities reads the asset bytes and passes them to parseCities. Neither method throws; both
 * return null for "no cities", so callers must handle null.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class CityInfo {
    /**
     * Fields start as empty strings, so a record whose tag is missing holds "" rather than null.
     */
    public String city = "";
    public String mobeeCode = "";
    public String name = "";
    
    public CityInfo() {
    }

    /**
     * The timestamp is stored as decimal text under "cities_ts"; a null resolver makes this a
     * no-op.
     */
    public static void saveCitiesTimestamp(final ContentResolver resolver, final long ts) {
        if (resolver != null) {
            PanguPrefs.putPrefString(resolver, "pangu_weather", "cities_ts",
                Long.toString(ts));
        }
    }

    /**
     * Returns null when context is null, the asset can't be read, or no usable city is parsed; any
     * Throwable from reading is logged and swallowed.
     */
    public static ArrayList loadCities(final Context context) {
        Log.d("PanguWeatherCity", "loadCities");

        ArrayList citylist = null;
        if (context != null) {
            try {
                InputStream is = context.getAssets().open("citylist.xml");
                byte[] xml = AppUtils.readStream(is);
                if (xml == null) {
                    Log.e("PanguWeatherCity", "Error load city list");
                } else {
                    citylist = parseCities(xml);
                }
            } catch (Throwable ex) {
                Log.e("PanguWeatherCity", "Can't read file.", ex);
            }
        }
        return citylist;
    }
    
    /**
     * Expects a root whose children are status, msg and citylist; status and msg are only logged,
     * and other children are skipped whole. Errors, including a null array, are caught and logged,
     * and cities collected before the error are still returned.
     */
    public static ArrayList parseCities(final byte xml[]) {
        ArrayList citylist = null;
        
        try {
            XmlParser parser = new XmlParser();
            parser.setInput(new ByteArrayInputStream(xml), null);

            parser.nextTag();
            // 2 is the start-tag event; each loop walks the children of the current element
            while (parser.nextTag() == 2) {
                if ("status".equals(parser.getName())) {
                    Log.d("PanguWeatherCity", "status=" + parser.nextText());
                } else if ("msg".equals(parser.getName())) {
                    Log.d("PanguWeatherCity", "msg=" + parser.nextText());
                } else if ("citylist".equals(parser.getName())) {
                    while (parser.nextTag() == 2) {
                        if ("cityinfo".equals(parser.getName())) {
                            CityInfo cityinfo = new CityInfo();
                            // Reads the leaf children of one cityinfo; the loop ends at its
                            // closing tag. Unknown tags are logged and their text dropped.
                            while (parser.nextTag() == 2) {
                                String name = parser.getName();
                                String value = parser.nextText();
                                if (name != null && name.length() > 0) {
                                    if ("name".equals(name)) {
                                        cityinfo.name = value;
                                    } else if ("mobeecode".equals(name)) {
                                        cityinfo.mobeeCode = value;
                                    } else if ("city".equals(name)) {
                                        cityinfo.city = value;
                                    } else {
                                        Log.e("PanguWeatherCity", " Unsupported value: " + name + "=" + value);
                                    }
                                }
                            }
                            Log.d("PanguWeatherCity", "city: " + cityinfo);
                            // A record is kept only if city and name are both non-empty, while
                            // mobeeCode may be blank; name "A" with city "" is dropped.
                            if (cityinfo.city != null && cityinfo.city.length() > 0
                                    && cityinfo.name != null && cityinfo.name.length() > 0) {
                                // The list is created lazily, so input with no valid city yields
                                // null, never an empty list.
                                if (citylist == null) {
                                    citylist = new ArrayList(5);
                                }
                                citylist.add(cityinfo);
                            }
                        }
                    }
                } else {
                    parser.skip();
                }
            }
        } catch (Exception ex) {
            Log.e("PanguWeatherCity", "[parseXml]", ex);
        }
        return citylist;
    }
    
    /**
     * Produces "[name,mc:mobeeCode,c:city]", e.g. "[A,mc:7,c:b]", as used by the parse log.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(256);
        buf.append("[").append(name);
        buf.append(",mc:").append(mobeeCode);
        buf.append(",c:").append(city);
        buf.append("]");

        return buf.toString();
    }
}
