/*
 * Switches the phone's active carrier APN to a "cmmm" entry and back by rewriting rows of the
 * telephony carriers content provider. connect first makes sure the cmmm rows exist, turns wifi
 * off if it was on, then makes the cmmm row current and adds an "_mmexs" suffix to every other row
 * whose apn starts with "cm". disconnect reverses those edits and turns wifi back on only if
 * connect turned it off. The static isWifiEnable flag links the two calls, so disconnect should
 * follow connect in the same process.
 */
package com.welrerio.panguso.mobilemusic.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;

/**
 * CMMM interaction
 * 
 *
 */

public class ConnectApn {

    /**
     * APN row, as read from the carriers table
     */
    public static class APN {
        /**
         * Row _id, used as the selection argument when the row is updated.
         */
        String id;
        /**
         * Raw apn and type values, compared and rewritten by connect and disconnect.
         */
        String apn;
        String type;
    }

    /**
     * Base APN name; across these methods the "_mmexs" suffix always goes with current=0 and its
     * absence with current=1.
     */
    private static String CONNECT_TYPE = "cmmm";
    private static Uri uri = Uri.parse("content://telephony/carriers");
    /**
     * Set only when connect turned wifi off; disconnect reads and clears it, and as a static it is
     * shared by all callers.
     */
    private static boolean isWifiEnable = false;

    /**
     * Adds the cmmm APN entries if none exist yet
     * @param c
     */
    public static void addCMMM(Context c) {
        // Used as selection arguments, not as a projection: the query matches rows whose apn is
        // "cmmm" or "cmmm_mmexs".
        final String[] projection = new String[] {
                CONNECT_TYPE, CONNECT_TYPE + "_mmexs"
        };// APN item
        Cursor cur = c.getContentResolver().query(uri, null, "apn=? or apn=?",
                projection, null);
        // A null cursor or zero rows leads to three inserts, all named cmmm with apn "cmmm_mmexs"
        // in the inactive form, differing only by mnc/numeric (00, 02, 07 with mcc 460).
        if (cur == null || cur.getCount() <= 0) {
            ContentValues values = new ContentValues();
            values.put("name", CONNECT_TYPE);
            values.put("apn", CONNECT_TYPE + "_mmexs");
            values.put("proxy", "");
            values.put("port", "");
            values.put("mmsproxy", "");
            values.put("mmsport", "");
            values.put("server", "");
            values.put("user", "");
            values.put("password", "");
            values.put("mmsc", "");
            values.put("mcc", "460");
            values.put("mnc", "00");
            values.put("numeric", "46000");
            values.put("type", "default" + "_mmexs");
            c.getContentResolver().insert(uri, values);

            // A fresh ContentValues per insert keeps each row's values separate; only mnc 02 and
            // numeric 46002 differ from the first row.
            values = new ContentValues();
            values.put("name", CONNECT_TYPE);
            values.put("apn", CONNECT_TYPE + "_mmexs");
            values.put("proxy", "");
            values.put("port", "");
            values.put("mmsproxy", "");
            values.put("mmsport", "");
            values.put("server", "");
            values.put("user", "");
            values.put("password", "");
            values.put("mmsc", "");
            values.put("mcc", "460");
            values.put("mnc", "02");
            values.put("numeric", "46002");
            values.put("type", "default" + "_mmexs");
            c.getContentResolver().insert(uri, values);

            // Third row: mnc 07, numeric 46007.
            values = new ContentValues();
            values.put("name", CONNECT_TYPE);
            values.put("apn", CONNECT_TYPE + "_mmexs");
            values.put("proxy", "");
            values.put("port", "");
            values.put("mmsproxy", "");
            values.put("mmsport", "");
            values.put("server", "");
            values.put("user", "");
            values.put("password", "");
            values.put("mmsc", "");
            values.put("mcc", "460");
            values.put("mnc", "07");
            values.put("numeric", "46007");
            values.put("type", "default" + "_mmexs");
            c.getContentResolver().insert(uri, values);
        }

        // The cursor is closed whether or not rows were inserted.
        if (cur != null)
            cur.close();
    }

    /**
     * CMMM connect
     * @param context
     * @return
     */
    public static int connect(Context context) {
        // The rows must exist before the list is read, or the loop finds no cmmm row to activate.
        addCMMM(context);
        final WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Remembers that wifi was on, so disconnect re-enables only what connect disabled.
        if (wm.isWifiEnabled()) {
            isWifiEnable = true;
            wm.setWifiEnabled(false);
        }
        // Only rows whose apn starts with "cm" are seen, so only those are rewritten.
        final List<APN> apns = getAPNList(context);// get APN list
        for (APN apn : apns) {
            ContentValues values = new ContentValues();
            // open mmexs
            if (apn.apn.equalsIgnoreCase(CONNECT_TYPE + "_mmexs")
                    || apn.apn.equalsIgnoreCase(CONNECT_TYPE)) {
                // Example: the row "cmmm_mmexs" becomes apn "cmmm", current 1, type "default". The
                // row "cmwap" with type "default" becomes "cmwap_mmexs", current 0, type
                // "default_mmexs". A row already ending in "_mmexs" gets no values, so calling
                // connect twice does not double the suffix.
                values.put("apn", CONNECT_TYPE);
                values.put("current", 1);
                values.put("type", "default");
            } else if (!apn.apn.endsWith("_mmexs")) {
                values.put("apn", apn.apn + "_mmexs");
                values.put("current", 0);
                values.put("type", apn.type + "_mmexs");
            }

            // Empty values mean the row needs no change, so no update is issued.
            if (values.size() > 0) {
                context.getContentResolver().update(uri, values, "_id=?",
                        new String[] {
                            apn.id
                        });
            }
        }

        // The result is always 0.
        return 0;
    }

    /**
     * Restores wifi and the APN entries changed by connect
     * @param context
     */
    public static void disconnect(Context context) {
        // Wifi is re-enabled only if connect switched it off, and the flag is cleared.
        if (isWifiEnable) {
            final WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            wm.setWifiEnabled(true);
            isWifiEnable = false;
        }

        // Strip the "_mmexs" suffix from the other APNs and disable cmmm again.
        final List<APN> apns = getAPNList(context);// get APN list
        for (APN apn : apns) {
            ContentValues values = new ContentValues();
            // close mmexs
            if (apn.apn.equalsIgnoreCase(CONNECT_TYPE)
                    || apn.apn.equalsIgnoreCase(CONNECT_TYPE + "_mmexs")) {
                // The active "cmmm" row goes back to "cmmm_mmexs", current 0, type
                // "default_mmexs". A cmmm row that is already suffixed is left alone.
                if (!apn.apn.endsWith("_mmexs")) {
                    values.put("apn", CONNECT_TYPE + "_mmexs");
                    values.put("current", 0);
                    values.put("type", "default" + "_mmexs");
                }
            } else if (apn.apn.endsWith("_mmexs")) {
                // Both fields are cut at the first "_mmexs": "cmwap_mmexs"/"default_mmexs" become
                // "cmwap"/"default". Every restored row gets current 1.
                values.put("apn",
                        apn.apn.substring(0, apn.apn.indexOf("_mmexs")));
                values.put("current", 1);
                values.put("type",
                        apn.type.substring(0, apn.type.indexOf("_mmexs")));
            }

            if (values.size() > 0) {
                context.getContentResolver().update(uri, values, "_id=?",
                        new String[] {
                            apn.id
                        });
            }
        }
    }

    /**
     * Returns rows whose apn matches the SQL LIKE pattern 'cm%' as APN objects, logging each one
     * under tag "MM". A null cursor yields an empty list. The raw List is assigned to List<APN> by
     * the callers.
     */
    private static List getAPNList(Context context) {
        final String[] projection = {
                "_id,apn,type"
        };// APN item
        final Cursor cur = context.getContentResolver().query(uri, projection,
                "apn like 'cm%'", null, null);
        final List<APN> apns = new ArrayList<APN>();

        while (cur != null && cur.moveToNext()) {
            Log.d("MM",
                    cur.getString(cur
                            .getColumnIndex("_id"))
                            + "  "
                            + cur.getString(cur.getColumnIndex("apn"))
                            + "  "
                            + cur.getString(cur.getColumnIndex("type"))
                            + "  ");
            APN apn = new APN();
            apn.id = cur.getString(cur.getColumnIndex("_id"));
            apn.apn = cur.getString(cur.getColumnIndex("apn"));
            apn.type = cur.getString(cur.getColumnIndex("type"));
            apns.add(apn);// save queried data up
        }

        if (cur != null)
            cur.close();

        return apns;
    }

    /**
     * A new HttpHost on port 80 is built on each call.
     */
    public static HttpHost getProxy() {
        return new HttpHost("192.168.11.5", 80);
    } 
}
