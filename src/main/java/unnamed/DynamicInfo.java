/*
 * Holds three text fields that move between an XML reply, a preference store and observers of
 * WeatherContract.dynamicInfoUri. parse fills an instance from downloaded XML bytes, save writes
 * the fields under the "pangu_weather" store and then notifies observers, and load reads them back
 * through the same keys. The fields start as empty strings, so an instance from a failed parse
 * keeps "" for anything not reached.
 */
package unnamed;

import android.content.ContentResolver;
import android.util.Log;

import java.io.ByteArrayInputStream;

public final class DynamicInfo {

    /**
     * Each field keeps "" until a matching element or stored value replaces it.
     */
    public String calendar = "";
    public String fiesta = "";
    public String localInfo = "";

    /**
     * Returns null only when client is null; otherwise each field is read with "" as the default.
     * The key for localInfo is "localinfo", the same as in save but not the XML element name.
     */
    public static DynamicInfo load(ContentResolver client) {
        if (client == null) {
            return null;
        } else {
            DynamicInfo info = new DynamicInfo();
            info.calendar = PanguPrefs.getPrefString(client, "pangu_weather", "calendar", "");
            info.fiesta = PanguPrefs.getPrefString(client, "pangu_weather", "fiesta", "");
            info.localInfo = PanguPrefs.getPrefString(client, "pangu_weather", "localinfo", "");
            return info;
        }
    }

    /**
     * Never returns null: any exception is logged and the instance comes back with the fields set
     * before the failure, the rest still "".
     */
    public static DynamicInfo parse(byte[] data) {
        DynamicInfo info = new DynamicInfo();
        try {
            XmlParser xmlParser = new XmlParser();
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            xmlParser.setInput(is, null);

            // skip the root element
            xmlParser.nextTag();
            // The outer loop walks the root's children while nextTag returns 2. status and msg are
            // only logged, dynamicInfo is entered, and any other element is skipped whole so its
            // children are not read as siblings.
            while (2 == xmlParser.nextTag()) {
                if ("status".equals(xmlParser.getName())) {
                    Log.d("PanguDynamicInfo", "status=" + xmlParser.nextText());
                } else if ("msg".equals(xmlParser.getName())) {
                    Log.d("PanguDynamicInfo", "msg=" + xmlParser.nextText());
                } else if ("dynamicInfo".equals(xmlParser.getName())) {
                    // Each child of dynamicInfo is read as a name and text pair; the first result
                    // other than 2 ends this loop and returns to the outer one.
                    while (2 == xmlParser.nextTag()) {
                        String vname = xmlParser.getName();
                        String value = xmlParser.nextText();
                        Log.d("PanguDynamicInfo", vname + "=" + value);
                        if (vname == null || vname.length() <= 0) {
                            // empty names are skipped
                        } else if ("calendar".equals(vname)) {
                            info.calendar = value;
                        } else if ("fiesta".equals(vname)) {
                            info.fiesta = value;
                        } else if ("localInfo".equals(vname)) {
                            info.localInfo = value;
                        } else {
                            // Unknown names are logged and dropped, so new server fields leave the
                            // instance unchanged.
                            Log.e("PanguDynamicInfo", " Unsupported value: " + vname + "=" + value);
                        }
                    }
                } else {
                    xmlParser.skip();
                }
            }
        } catch (Exception e) {
            Log.e("PanguDynamicInfo", "[parseXml]", e);
        }

        return info;
    }

    public static void save(ContentResolver client, DynamicInfo info) {
        if (info == null || client == null) {
            return;
        }

        PanguPrefs.putPrefString(client, "pangu_weather", "calendar", info.calendar);
        PanguPrefs.putPrefString(client, "pangu_weather", "fiesta", info.fiesta);
        PanguPrefs.putPrefString(client, "pangu_weather", "localinfo", info.localInfo);
        // Observers are notified only after all three values are written, so a reload triggered
        // here sees the full set.
        client.notifyChange(WeatherContract.dynamicInfoUri, null);
    }
}
