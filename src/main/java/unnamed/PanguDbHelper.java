/*
 * Opens the database at version 1 and creates the PrefTable key/value store: an integer id plus
 * group, name and value text columns that default to empty. An upgrade only re-runs the create
 * step.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welrerio.panguso.data.Provider;

public final class PanguDbHelper extends SQLiteOpenHelper
{

    public PanguDbHelper(Provider provider, Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        // The provider, factory and version arguments are ignored: the cursor factory is always
        // null and the version always 1.
        super(context, name, null, 1);
    }

    public final void onCreate(SQLiteDatabase db)
    {
        Log.e("Provider", "Creating tables");
        db.execSQL("CREATE TABLE IF NOT EXISTS PrefTable (_id INTEGER NOT NULL PRIMARY KEY,p_group TEXT DEFAULT \"\",p_name TEXT DEFAULT \"\",p_value TEXT DEFAULT \"\");");
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w("Provider", (new StringBuilder()).append("Upgrading database from version ").append(oldVersion).append(" to ").append(newVersion).toString());
        // CREATE TABLE IF NOT EXISTS leaves an existing table and its rows untouched, so the
        // upgrade keeps all data and changes no schema.
        onCreate(db);
    }
}
