/*
 * Keeps the process-wide skin state for the music player: the chosen style name, which is read
 * from and saved to shared preferences, and the images of each style listed in skin.xml inside a
 * zip archive on external storage. getInstance builds the single instance, and its constructor
 * loads everything once. getSkinItemList reloads it all, and getSelectedSkinDrawable looks up the
 * chosen style's images. setSkinStyle accepts a name only if it is the default or its images were
 * loaded.
 */
package com.welrerio.panguso.mobilemusic.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.MobileMusicMusicInfoActivity;
import com.welrerio.panguso.mobilemusic.util.MyLogger;
import com.welrerio.panguso.mobilemusic.util.XMLParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SkinController {
    private static final MyLogger logger = MyLogger.getLogger("SkinController");

    /**
     * Fixed when the class loads, from the activity's storage root; loadSkin opens this archive
     * every time it runs.
     */
    public static String SKIN_ZIP_FILE_PATH = MobileMusicMusicInfoActivity.SDCARD + "/12530/skin/skin.zip";
    public static String SKIN_CONFIG_FILE_NAME = "skin.xml";
    public static String DEFAULT_SKIN_NAME = "Default_Skin";
    public static final String PREFS_NAME = "SkinSetting";
    public static final String PREFS_SKIN_NAME = "skinname";
    public static final String TAG_ITEM = "item";

    private Context mCtx;
    private static SkinController sInstance = null;

    /**
     * Compared against DEFAULT_SKIN_NAME ignoring case; the default never has an entry in
     * mSkinDrawableMap.
     */
    private String mSkinStyle = DEFAULT_SKIN_NAME;
    /**
     * Maps a style name to its SkinDrawableItem, filled only for styles whose seven images all
     * loaded.
     */
    private Map mSkinDrawableMap = new HashMap();
    /**
     * Stays null when the archive or skin.xml could not be read or parsed.
     */
    private List mSkinStyleList = null;

    /**
     * Returns null for a null context. Only the context from the first call is stored; contexts
     * passed later are ignored.
     */
    public static SkinController getInstance(Context ctx) {
        if (ctx == null) return null;
        if (sInstance == null)
            sInstance = new SkinController(ctx);
        return sInstance;
    }

    private SkinController(Context ctx) {
        mCtx = ctx;
        loadSkin();
    }

    private void loadSkin() {
        logger.v("loadSkin() ---> Enter");
        // get default skin setting
        SharedPreferences setting = mCtx.getSharedPreferences(PREFS_NAME, 0);
        mSkinStyle = setting.getString(PREFS_SKIN_NAME, DEFAULT_SKIN_NAME);
        // Cleared first so a reload drops styles that are gone from the archive or whose images no
        // longer load.
        mSkinDrawableMap.clear();
        mSkinStyleList = null;

        ZipFile skinZipFile = null;
        try {
            skinZipFile = new ZipFile(SKIN_ZIP_FILE_PATH);
            ZipEntry entry = skinZipFile.getEntry(SKIN_CONFIG_FILE_NAME);
            InputStream in = skinZipFile.getInputStream(entry);

            XMLParser xmlParser = new XMLParser(in);
            mSkinStyleList = xmlParser.getListByTag(TAG_ITEM, SkinStyleItem.class);
            // Returning here still runs the finally block, so the zip is closed and the map stays
            // empty.
            if (mSkinStyleList == null || mSkinStyleList.isEmpty()) return;
            for (int i = 0; i < mSkinStyleList.size(); i++)
                try {
                    SkinDrawableItem item = new SkinDrawableItem();
                    item.playscreenbg = new BitmapDrawable(skinZipFile.getInputStream(skinZipFile.getEntry(((SkinStyleItem)mSkinStyleList.get(i)).playscreenbg)));
                    item.playlistbtn = new BitmapDrawable(skinZipFile.getInputStream(skinZipFile.getEntry(((SkinStyleItem)mSkinStyleList.get(i)).playlistbtn)));
                    item.repeatallbtn = new BitmapDrawable(skinZipFile.getInputStream(skinZipFile.getEntry(((SkinStyleItem)mSkinStyleList.get(i)).repeatallbtn)));
                    item.repeatnonebtn = new BitmapDrawable(skinZipFile.getInputStream(skinZipFile.getEntry(((SkinStyleItem)mSkinStyleList.get(i)).repeatnonebtn)));
                    item.repeatonebtn = new BitmapDrawable(skinZipFile.getInputStream(skinZipFile.getEntry(((SkinStyleItem)mSkinStyleList.get(i)).repeatonebtn)));
                    item.shuffleclosebtn = new BitmapDrawable(skinZipFile.getInputStream(skinZipFile.getEntry(((SkinStyleItem)mSkinStyleList.get(i)).shuffleclosebtn)));
                    item.shuffleopenbtn = new BitmapDrawable(skinZipFile.getInputStream(skinZipFile.getEntry(((SkinStyleItem)mSkinStyleList.get(i)).shuffleopenbtn)));
                    // Keyed by the name exactly as written in skin.xml; a duplicate name replaces
                    // the earlier entry.
                    mSkinDrawableMap.put(((SkinStyleItem)mSkinStyleList.get(i)).name, item);
                }
                catch (Exception e) {
                    logger.e("Load Skin error: ", e);
                }
        }
        catch (Exception e) {
            logger.e("Parser skin error: ", e);
            // Any failure while opening the archive or reading skin.xml falls back to the default,
            // even if a saved name was read.
            mSkinStyle = DEFAULT_SKIN_NAME;
        }
        finally {
            if (skinZipFile != null)
                try {
                    skinZipFile.close();
                }
                catch (Exception e) {
                    logger.e("Close skin zip error: ", e);
                }
        }
        logger.v("loadSkin() ---> Exit");
    }

    /**
     * Null means the built-in look: either the default is chosen or the chosen name has no loaded
     * images.
     */
    public SkinDrawableItem getSelectedSkinDrawable() {
        if (mSkinStyle.equalsIgnoreCase(DEFAULT_SKIN_NAME))
            return null;
        else
            return (SkinDrawableItem)mSkinDrawableMap.get(mSkinStyle);
    }

    public String getSelectedSkinStyle() {
        return mSkinStyle;
    }

    /**
     * Rereads the preferences and the whole archive on every call, decoding all bitmaps again and
     * resetting the selection to the saved name.
     */
    public List getSkinItemList() {
        loadSkin();
        return mSkinStyleList;
    }

    /**
     * If the name is neither the default nor a style with loaded images, it switches to the
     * default without saving it, shows a toast and returns false. Otherwise it saves the name as
     * given; for example, "default_skin" passes the case-insensitive default check and is stored
     * in that case.
     */
    public boolean setSkinStyle(String skinStyle) {
        mSkinStyle = skinStyle;
        if ((getSelectedSkinDrawable() == null) && !mSkinStyle.equalsIgnoreCase(DEFAULT_SKIN_NAME)) {
            mSkinStyle = DEFAULT_SKIN_NAME;
            Toast.makeText(mCtx, R.string.set_skin_fail, Toast.LENGTH_SHORT).show();
            return false;
        }
        SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_SKIN_NAME, skinStyle);
        // commit writes synchronously before true is returned.
        editor.commit();
        return true;
    }
}
