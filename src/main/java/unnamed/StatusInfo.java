/*
 * Reads the status and msg values from an XML reply into one object; fields missing from the reply
 * keep their defaults "0" and "".
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;

public final class StatusInfo {
    public String status = "0";
    public String msg = "";

    @Override
    public final String toString() {
        return "Status:" + this.status + ",Msg:" + this.msg;
    }

    /**
     * Always returns an object, never null. Null xml makes the ByteArrayInputStream constructor
     * throw; the catch handles it and the defaults are returned. On any exception, values parsed
     * before it are kept.
     */
    public static StatusInfo parseStatus(byte[] xml) {
        StatusInfo info = new StatusInfo();
        try {
            XmlParser parser = new XmlParser();
            parser.setInput(new ByteArrayInputStream(xml), null);
            parser.nextTag();
            // 2 marks a start tag
            while (2 == parser.nextTag()) {
                if ("status".equals(parser.getName())) {
                    // Values are trimmed before they are stored, so surrounding whitespace in the
                    // reply does not end up in status.
                    info.status = parser.nextText().trim();
                    Log.d("PanguStatusInfo", "status=" + info.status);
                } else if ("msg".equals(parser.getName())) {
                    info.msg = parser.nextText().trim();
                    Log.d("PanguStatusInfo", "msg=" + info.msg);
                } else if ("totalRecord".equals(parser.getName())) {
                    String totalRecord = parser.nextText();
                    // Only an exactly empty text is skipped: "  " trims to "", so Integer.valueOf
                    // throws, and parsing ends with the values read so far.
                    if (!totalRecord.equals("")) {
                        Integer.valueOf(totalRecord.trim()).intValue();
                    }
                } else {
                    Log.d("PanguStatusInfo", "Skip: " + parser.getName());
                    parser.skip();
                }
            }
        } catch (Exception ex) {
            Log.e("PanguStatusInfo", "[parseXml]", ex);
        }
        return info;
    }
}
