/*
 * Static helpers that measure and cut text by its GBK byte length, read screen size and density,
 * read package name and version from an installed app or an APK's manifest, decode, scale and wrap
 * images as drawables, delete a directory tree, and query permissions, activities, telephony ids
 * and the active network's APN. Most of them catch their own exceptions, log them and return a
 * fallback (320, 480, null, empty string, false or a default version) instead of throwing.
 * Instances serve as task records: TaskManager keeps them in its list, matched by taskId or tag,
 * with data holding script to run when the task finishes.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;

public class AppUtils {

	/**
	 * A null view and a null text both give an empty string, so callers can use the result without
	 * checks.
	 */
	public static String getViewText(TextView view){
		if(view == null){
			return "";
		}
		CharSequence text = view.getText();
		return text != null?text.toString():"";
	}

	/**
	 * Text that fits in 240 GBK bytes comes back unchanged; otherwise a binary search looks for a
	 * prefix of 120 to 240 characters whose GBK encoding is exactly 240 bytes, or 241 bytes less
	 * its last character. Example: 200 two-byte characters (400 bytes) try 160, 139, 129, 124 and
	 * 121 characters, all over 240 bytes, then 120 characters, which is 240 bytes and is returned.
	 * If the range empties without such a hit, the result is an empty string.
	 */
	public static String truncateToBytes(String text, int maxBytes) {
		if (text == null) {
			return "";
		}
		int len = 0;
		try {
			len = text.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The limit is fixed at 240 GBK bytes; maxBytes is not used.
		if (len <= 240) {
			return text;
		}

		int cnt = 0;
		// The search can start at 120 because a GBK character takes at most two bytes, so any
		// shorter prefix is under 240 bytes.
		int min = 120;
		int max = 240;
				
		// Clamping to the string length keeps substring in range when the text has fewer than 240
		// characters.
		if (max > text.length()) {
			max = text.length();
		}
		while (min <= max) {
			cnt++;
			Log.e("Utils", "-----count: " + cnt);
			int p = (min + max) / 2;
			String s = text.substring(0, p);
			try {
				len = s.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				continue;
			}
			if (240 == len) {
				return text.substring(0, p);
			} else if (len - 240 == 1) {
				return text.substring(0, p - 1);
			} else if (len < 240) {
				min = p + 1;
			} else {
				max = p - 1;
			}
		}
		return "";
	}
	
	/**
	 * Counts in double-byte units: GBK bytes halved, rounding up. Example: "a中" is 3 bytes and
	 * gives 2, "ab中" is 4 bytes and also gives 2. An encoding failure gives 0, and a null str
	 * throws.
	 */
	public static int getCharCount(String str) {
		int i = 0;
		try {
			i = str.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return i % 2 != 0 ? i / 2 + 1 : i / 2;
	}

	
	public static float getDensity(Context context){
		float density = 1;
		try {
			DisplayMetrics dm = new DisplayMetrics();			
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			density = dm.density;
		} catch (Exception e) {
			Log.e("Utils", "Exception", e);
		}
		return density;
	}
	
	/**
	 * With rawPix false, or density at most about 1, this returns physical pixels; otherwise it
	 * divides by density and truncates. Example: 720 pixels at density 2.0 gives 360. Any failure
	 * gives 320; getScreenHeight follows the same rules with 480.
	 */
	public static int getScreenWidth(Context context, boolean rawPix){
		int width = 320;
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			if(!rawPix || (dm.density <= 1.001f)){
				width = display.getWidth();
			} else {
				int w = display.getWidth();
				width = (int)(w / dm.density);
				Log.i("Utils", "density: " + dm.density + " w=" + w + ", rw=" + width);
			}
		} catch (Exception e) {
			Log.e("Utils", "Exception", e);
		}
		return width;
	}

	public static int getScreenHeight(Context context, boolean rawPix){
		int height = 480;
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			if(!rawPix || (dm.density <= 1.001f)){
				height = display.getHeight();
			} else {
				int h = display.getHeight();
				height = (int)(h / dm.density);
				Log.i("Utils", "density: " + dm.density + " h=" + h + ", rh=" + height);
			}
		} catch (Exception e) {
			Log.e("Utils", "Exception", e);
		}
		return height;
	}
	
	/**
	 * Opens the APK at the path as an asset source and reads its binary AndroidManifest.xml,
	 * skipping to the first start tag, which must be manifest. Returns a new PackageInfo holding
	 * only package, versionName and versionCode taken from that tag's attributes, or null if there
	 * is no manifest tag or anything throws.
	 */
	public static PackageInfo parseManifest(String apkFilePath)
	{
		AssetManager am = null;
		try {
			am = new AssetManager();
			am.addAssetPath(apkFilePath);
			XmlResourceParser xml = am.openXmlResourceParser("AndroidManifest.xml");
			int type;
			while ((type=xml.next()) != XmlPullParser.START_TAG
				   && type != XmlPullParser.END_DOCUMENT) {
			}
			if (type != XmlPullParser.START_TAG) {
				Log.e("Utils", "No start tag found");
				return null;
			} 
			if (!xml.getName().equals("manifest")) {
				Log.e("Utils", "No <manifest> tag");
				return null;
			}
			
			PackageInfo pi = new PackageInfo();
			final int N = xml.getAttributeCount();
			for (int i=0; i<N; i++) {
				String name = xml.getAttributeName(i);
				String value = xml.getAttributeValue(i);
				Log.d("Utils", name + "=" + value);
				
				if("package".equalsIgnoreCase(name)){
					pi.packageName = value;
				} else if("versionName".equalsIgnoreCase(name)){
					pi.versionName = value;
				} else if("versionCode".equalsIgnoreCase(name)){
					pi.versionCode = StringUtil.parseIntOr(value, 0);
				}
			}
			return pi;
		} catch (Exception e) {
			if (null != am) {
				am.close();
			}
			Log.w("Utils", "Unable to read AndroidManifest.xml of "
				  + apkFilePath, e);
		}		
		return null;
	}
	
	
	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with a
	 * power-of-two sample size. Halving continues while both sides are at least the requested
	 * ones, so the result can fall just below one of them. Example: 2000x1500 with 500x500 goes to
	 * 1000x750, then 500x375, giving inSampleSize 4. Any Throwable, including running out of
	 * memory, yields null.
	 */
	public static Bitmap decodeSampledBitmap(Context context, String fpath, int lgWidth, int lgHeight) {
		InputStream is = null;
		try {
			// A bare absolute path becomes a file URI so the content resolver can open it like any
			// other URI.
			if(fpath.startsWith("/")){
				fpath = "file://" + fpath; 
			}
			
			is = context.getContentResolver().openInputStream(Uri.parse(fpath));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			
			int inSampleSize = 1;
			int w = options.outWidth;
			int h = options.outHeight;
			while((w >= lgWidth) && (h >= lgHeight)){
				w /= 2;
				h /= 2;	
				inSampleSize *= 2;				
			}
			
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = inSampleSize;
			
			Log.d("Utils", "scale:" + inSampleSize + ", " + options.outWidth + "x" + options.outHeight + "->" + w + "x" + h);
			
			is = context.getContentResolver().openInputStream(Uri.parse(fpath));
			Bitmap bmp = BitmapFactory.decodeStream(is, null, decodeOptions);
			return bmp;
			
		} catch (Throwable e) {
			Log.e("Utils", "Exception", e);			
		} finally{
			if(is != null){
				try{
					is.close();
				} catch (Throwable ee){};
			}
		}
		return null;
		
	}
    
	/**
	 * Stretches to exactly width by height with separate x and y factors, so the aspect ratio
	 * changes unless the sizes are proportional; filtering is on.
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int width, int height) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = (float)width / (float)w;
		float scaleHeight = (float)height / (float)h;
		matrix.postScale(scaleWidth, scaleHeight);
		bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
		return bmp;
	} 

	/**
	 * Chooses a decoder by the lowercased name: a name containing .gif after its first character
	 * becomes an animated drawable if the GIF decoder reports no error, and one containing .9.png
	 * becomes a NinePatchDrawable when a valid chunk can be built. Both of these fall through to
	 * Drawable.createFromStream on the same bytes when they do not succeed; an exception outside
	 * the nine-patch block makes it return null.
	 */
	public static Drawable createDrawable(String name, byte[] data) {
		try {
			name = name.toLowerCase();
			
			if (name.indexOf(".gif") > 0) {
 				GifDecoder decoder = new GifDecoder();
				decoder.read(new ByteArrayInputStream(data));
				if( !decoder.isError()){
					return new AnimatedGifDrawable(decoder);
				}
				
			} else if(name.indexOf(".9.png") > 0){
				try {
					// decodeStream fills this rect with the image's padding, and the rect is then
					// passed to the NinePatchDrawable.
					Rect rect = new Rect(0, 0, 0, 0);
					Bitmap nbmp = BitmapFactory.decodeStream(new ByteArrayInputStream(data), rect, null);
					if(nbmp != null){
						// buildChunk must succeed, and the chunk bytes it produces must also pass
						// NinePatch.isNinePatchChunk, before the builder's content bitmap is used.
						NinePatchChunkBuilder builder = new NinePatchChunkBuilder(nbmp);
						if(builder.buildChunk()){	
							Bitmap content = builder.content;
							byte[] npChunk = builder.chunkData;
							if(npChunk != null && npChunk.length > 0 && NinePatch.isNinePatchChunk(npChunk)){
								Log.d("Utils", "npC=" + npChunk + ", " + (npChunk!=null?npChunk.length:-1) );
								NinePatchDrawable dbnine = new NinePatchDrawable(content, npChunk, rect, "u.9.png");
								Log.d("Utils", "IMG w=" + dbnine.getIntrinsicWidth() + ", h=" + dbnine.getIntrinsicHeight());
								return dbnine;
							} else {
								Log.e("Utils", "No nine patch chunk got: " + npChunk);
							}
						}						 
					}					
				} catch(Throwable e) {
					Log.e("Utils", "Failed to decode the image as 9patch", e);
				}
			}
			
			Drawable dr = Drawable.createFromStream(new ByteArrayInputStream(data), null);
			return dr;
		} catch (Exception e) {
			Log.e("Utils", "Exception read image.", e);
			return null;
		}
	}

	public static void logError(Throwable e, String prompt){
		// The message is built but not reported anywhere.
		if( e != null){
			prompt = prompt + " " + e.getClass().getName() + " " + e.getMessage() + " " + e.toString();
		}
	}

	public static boolean isSdcardMounted(){
		String sdstatus = Environment.getExternalStorageState();
		if(!sdstatus.equals(Environment.MEDIA_MOUNTED)) {
			Log.e("Utils", "No sdcard");
			return false;
		}
		Log.d("Utils", "With sdcard");
		return true;
	}

	/**
	 * True for 301, 302, 303 and 307; HttpURLConnection has no named constant for 307.
	 */
	public static boolean isRedirectCode(int responseCode){
		return (HttpURLConnection.HTTP_MOVED_PERM == responseCode)
				|| (HttpURLConnection.HTTP_MOVED_TEMP == responseCode)
 				|| (HttpURLConnection.HTTP_SEE_OTHER == responseCode)
 				|| (307 == responseCode);
	}

	/**
	 * Checks against this app's own package; any exception reports false.
	 */
	public static boolean hasPermission(Context context, String perm){
		boolean result = false;
		try{
			int perm_value = context.getPackageManager().checkPermission(perm, context.getPackageName());
			result = perm_value == PackageManager.PERMISSION_GRANTED;
			Log.d("Utils", result + "-->" + perm);
		} catch(Exception e) {
			Log.e("Utils", "Exception", e);
		}
		return result;
	}
	
	/**
	 * getActivityInfo throws for an unknown component, which is the usual route to false.
	 */
	public static boolean isActivityExists(Context context, String packageName,
			String activityName) {
		try {
			ComponentName cn = new ComponentName(packageName, activityName);
			ActivityInfo ai = context.getPackageManager()
					.getActivityInfo(cn, PackageManager.GET_META_DATA);

			if (ai != null) {
				Log.d("Utils", "ai.name: " + ai.name);
				return true;
			}

		} catch (Exception e) {
			Log.d("Utils", "Activity not exists: " + packageName + "/" + activityName
					+ ", " 
					+ e.getClass().getName()
					+ ", " + e.getMessage());
		}
		return false;
	}

	/**
	 * Reads to end of stream in 1 KB chunks and returns all the bytes; the input stream stays open
	 * for the caller, and read errors propagate.
	 */
	public static byte[] readStream(final InputStream is) throws IOException{
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buff = new byte[1024];
		int len = is.read(buff);
		while(-1 != len){
			os.write(buff, 0, len);
			len = is.read(buff);
		}
		os.flush();
		os.close();
		return os.toByteArray();
	}
	
	/**
	 * When the package manager reports a versionCode of 0 or less, the value is read again from
	 * the installed APK's manifest. Any failure, including a failed fallback parse, leaves
	 * Integer.MAX_VALUE.
	 */
	public static int getVersionCode(Context context) {
		int vinu = Integer.MAX_VALUE;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if(pinfo.versionCode <= 0){
				if(pinfo.applicationInfo != null){
					Log.w("Utils", "Failed to get versionName from packageManager, try to parse from apk file! path=" + pinfo.applicationInfo);
					pinfo = parseManifest(pinfo.applicationInfo.sourceDir);
				}
			}
			vinu = pinfo.versionCode;
		} catch (Exception e) {
			Log.e("Utils", "Exception", e);
		}
		return vinu;
	}
	
	/**
	 * Same fallback as getVersionCode, triggered by a null versionName; any failure leaves
	 * "01.00.00".
	 */
	public static String getVersionName(Context context) {
		String vinu = "01.00.00";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if(pinfo.versionName == null){
				if(pinfo.applicationInfo != null){
					Log.w("Utils", "Failed to get versionName from packageManager, try to parse from apk file! path=" + pinfo.applicationInfo);
					pinfo = parseManifest(pinfo.applicationInfo.sourceDir);
				}
			}
			vinu = pinfo.versionName;
		} catch (Exception e) {
			Log.e("Utils", "Exception", e);
		}
		return vinu;
	}
	
	
	/**
	 * An unknown package or any failure gives null.
	 */
	public static java.lang.String getVersionNameOf(Context context, String appPkgName) {
		java.lang.String vinu = null;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					appPkgName, PackageManager.GET_ACTIVITIES);
			if(pinfo.versionName == null){
				if(pinfo.applicationInfo != null){
					Log.w("Utils", "Failed to get versionName from packageManager, try to parse from apk file! path=" + pinfo.applicationInfo);
					pinfo = parseManifest(pinfo.applicationInfo.sourceDir);
				}
			}
			vinu = pinfo.versionName;
		} catch (Exception e) {
			Log.e("Utils", "Exception" + e.getClass().getName() + " " + e.getMessage());
		}
		return vinu;
	}
	
	
	
	/**
	 * Deletes a file or a directory tree without recursion, through a FIFO queue. A directory that
	 * cannot be deleted, or that holds an entry which could not be, goes into failed, and its
	 * parent is then marked stuck instead of being queued again, which lets the loop end. Example:
	 * a/x and a/b/y: a deletes x, queues b, requeues itself; b deletes y and requeues; a queues b
	 * and itself again; b, now empty, is deleted and its second copy skipped; then a is deleted.
	 */
	public static void deleteDir(String dirpath){
		if(dirpath == null || dirpath.length() <= 0){
			Log.e("Utils", "Invalid param. path: " + dirpath);
			return;
		}
		
		try {
			LinkedList dirlist = new LinkedList();
			HashSet failed = new HashSet();
			dirlist.addLast(new File(dirpath));
			Log.d("Utils", "deleteDir " + dirpath);
			while(dirlist.size() > 0) {
				File dir = (File)dirlist.removeFirst();

				if(dir == null || !dir.exists() ){
					continue;
				}
				
				if(!dir.isDirectory()){
					Log.d("Utils", "delete " + dir.getAbsolutePath());
					dir.delete();
					continue;
				} 

				File[] fs = dir.listFiles();
				if(fs == null || fs.length <= 0){
					Log.d("Utils", "delete " + dir.getAbsolutePath());
					if(!dir.delete()){
						failed.add(dir);
					}
					continue;
				}
				
				// A non-empty directory whose entries can all be removed is queued again behind
				// its subdirectories, so it is deleted on a later pass once they are emptied.
				boolean stuck = false;
				
				for(int i = 0; i < fs.length; ++i){
					File f = fs[ i ];
					if(!f.isDirectory()){
						Log.d("Utils", "delete " + f.getAbsolutePath());
						if(!f.delete()){
							stuck = true;
						}
					} else if(failed.contains(f)){
						stuck = true;
					} else {
						dirlist.addLast(f);
					}
				}
				if(stuck){
					failed.add(dir);
				} else {
					dirlist.addLast(dir);
				}
			}

		} catch (Exception e){
			Log.e("Utils", "Exception", e);
		}
	}
	
	/**
	 * An exception leaves the empty string; otherwise the TelephonyManager result is returned as
	 * is, and getDeviceId does the same for the device id.
	 */
	public static String getSubscriberId(Context context) {
		String value = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			value = tm.getSubscriberId(); 
		} catch (Exception e) {
			Log.e("Utils", "Exception ", e);
		}
		return value;
	}

	public static String getDeviceId(Context context) {
		String value = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			value = tm.getDeviceId(); 
		} catch (Exception e) {
			Log.e("Utils", "Exception ", e);
		}
		return value;
	}
	
	/**
	 * True only when the active network's extra info (its APN) is cmwap in any case; a missing
	 * connectivity service, active network or extra info each give false. isCmwapOrCmnet also
	 * accepts cmnet.
	 */
	public static boolean isCmwap(Context context) {

		boolean ifcmwap = false;
		
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connMgr == null) {
			Log.d("Utils", "no connection Manger");
			return ifcmwap;
		}

		// 获取网络状态信息
		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo(); // 获取活动网络连接信息
		if (activeNetInfo == null) {
			Log.d("Utils", "no current active network info");
			return ifcmwap;
		}
		Log.d("Utils", "current network: " + activeNetInfo);
		String apn = activeNetInfo.getExtraInfo(); // 获取一个附加信息提供者
		if(apn == null){
			Log.d("Utils", "No apn extra info: " + activeNetInfo);
			return ifcmwap;
		}
		if ("cmwap".equalsIgnoreCase(apn)){
			ifcmwap = true;
		}
		return ifcmwap;
	}
	
	public static boolean isCmwapOrCmnet(Context context) {
		
		boolean ifcmwap = false;
		
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connMgr == null) {
			
			Log.d("Utils", "no connection Manger");
		
			return ifcmwap;
		}
	
		// 获取网络状态信息
		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo(); // 获取活动网络连接信息
		if (activeNetInfo == null) {
			
			Log.d("Utils", "no current active network info");
			
			return ifcmwap;
		}
		
	
		Log.d("Utils", "current network: " + activeNetInfo);
		
	
		String apn = activeNetInfo.getExtraInfo(); // 获取一个附加信息提供者
		if(apn == null){
			
			Log.d("Utils", "No apn extra info: " + activeNetInfo);
		
			return ifcmwap;
		}
		if ("cmwap".equalsIgnoreCase(apn) || "cmnet".equalsIgnoreCase(apn)){
			ifcmwap = true;
		}
		return ifcmwap;
	}

 	
 	
	/**
	 * Task record fields: tag is an optional lookup name, data is script the callback runs when
	 * the task finishes, and taskId is the id returned by sendTask.
	 */
	public String tag;
	public String data;
	public int taskId;

	public AppUtils() {
	}

	/**
	 * Starts a record for task id i with an empty tag and empty data; findTask calls tag.length()
	 * on every record, so tag must stay non-null.
	 */
	public AppUtils(TaskManager taskmanager, int i)
	  {
	      data = "";
	      tag = "";
	      taskId = -1;
	      taskId = i;
	  }

}
