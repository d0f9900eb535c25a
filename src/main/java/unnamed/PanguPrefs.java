/*
 * Reads, writes and deletes string preferences, keyed by group and name, through the content
 * provider at prefUri. Each group, name and value is URL-encoded as UTF-8 before it goes into a
 * selection or a row, and values are decoded on read, so only entries written through these
 * methods match. Every method catches and logs its exceptions instead of throwing them;
 * getPrefString then returns its default.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;

public final class PanguPrefs
{

    public PanguPrefs()
    {
    }

    public static final void putPrefString(ContentResolver cr, String group, String name, String value)
    {
        String where;
        Cursor cursor = null;
        try
        {
            Uri curi = prefUri;
            String projection[] = {
                "_id", "p_value"
            };
            // Encoding turns a double quote into %22 and a space into +. So "a b" is stored and
            // matched as "a+b", and no encoded text can close the quoted literal in the selection.
            String g = URLEncoder.encode(group, "UTF-8");
            String n = URLEncoder.encode(name, "UTF-8");
            String v = URLEncoder.encode(value, "UTF-8");
            where = (new StringBuilder()).append("p_group=\"").append(g).append("\" and ").append("p_name").append("=\"").append(n).append("\"").toString();
            // The query runs first so the write becomes an update when a row with this group and
            // name exists and an insert otherwise. That keeps one row per pair as long as every
            // write goes through here.
            cursor = cr.query(curi, projection, where, null, null);
            ContentValues values = new ContentValues();
            values.put("p_group", g);
            values.put("p_name", n);
            values.put("p_value", v);
            if (cursor.getCount() > 0)
                cr.update(curi, values, where, null);
            else
                cr.insert(curi, values);
            cursor.deactivate();
        }
        catch (Exception exception1)
        {
            // A null argument or a null cursor also lands here. Nothing is written and the caller
            // is not told.
            Log.e("PD", (new StringBuilder()).append("putPrefString Exception: ").append(exception1).toString());
        }
        finally
        {
            // The close runs on both the success and the failure path; any failure of the close
            // itself is ignored.
            if (cursor != null)
                try
                {
                    cursor.close();
                }
                catch (Exception exception) { }
        }
    }

    public static final String getPrefString(ContentResolver cr, String group, String name, String def)
    {
        String where;
        Cursor cursor = null;
        String v;
        String uv;
        try
        {
            Uri curi = prefUri;
            String projection[] = {
                "_id", "p_value"
            };
            String g = URLEncoder.encode(group, "UTF-8");
            String n = URLEncoder.encode(name, "UTF-8");
            where = (new StringBuilder()).append("p_group=\"").append(g).append("\" and ").append("p_name").append("=\"").append(n).append("\"").toString();
            cursor = cr.query(curi, projection, where, null, null);
            // Only the first matching row is read. When none matches, def is returned as given,
            // without decoding.
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                v = cursor.getString(cursor.getColumnIndexOrThrow("p_value"));
                uv = URLDecoder.decode(v, "UTF-8");
            } else
            {
                uv = def;
            }
            cursor.deactivate();
            return uv;
        }
        catch (Exception exception1)
        {
            // After logging, control leaves the try and reaches the final return of def.
            Log.e("PD", (new StringBuilder()).append("getPrefString Exception:").append(exception1).toString());
        }
        finally
        {
            if (cursor != null)
                try
                {
                    cursor.close();
                }
                catch (Exception exception) { }
        }
        return def;
    }

    public static final void deletePrefString(ContentResolver cr, String group, String name)
    {
        int cnt;
        try
        {
            Uri curi = prefUri;
            // Either key may be left empty. With only a group, every name in that group is
            // deleted; with both, the one pair; with neither, the selection passed is an empty
            // string.
            String gn = "";
            if (group != null && group.length() > 0)
            {
                String g = URLEncoder.encode(group, "UTF-8");
                gn = (new StringBuilder()).append(gn).append("p_group=\"").append(g).append("\"").toString();
            }
            if (name != null && name.length() > 0)
            {
                if (gn.length() > 0)
                    gn = (new StringBuilder()).append(gn).append(" and ").toString();
                String n = URLEncoder.encode(name, "UTF-8");
                gn = (new StringBuilder()).append(gn).append("p_name").append("=\"").append(n).append("\"").toString();
            }
            // cnt is the row count the provider reports as deleted, and it is only logged.
            cnt = cr.delete(curi, gn, null);
            Log.d("PD", (new StringBuilder()).append("Delete cnt: ").append(cnt).append(", group=").append(group).append(", name=").append(name).toString());
        }
        catch (Exception e)
        {
            Log.e("PD", (new StringBuilder()).append("deletePrefString Exception: ").append(e).toString());
            return;
        }
    }

    public static String cacheDirName = "pangu_cache";
    /**
     * All three preference methods query, insert, update and delete against this Uri.
     */
    public static final Uri prefUri = Uri.parse("content://com.welrerio.panguso/pref");
    public static final Uri camCaptureUri = Uri.parse("content://com.welrerio.panguso/file/cam_capture");
    public static final Uri firstConnectUri = Uri.parse("content://com.welrerio.panguso/observ/network/firstconnect");

}
