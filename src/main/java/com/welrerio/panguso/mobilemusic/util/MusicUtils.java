/*
 * Static helpers for the music client. They launch its screens, format durations and lyric lines,
 * check storage and scanner state, pull album art and lyrics from MediaStore, local files or HTTP,
 * and build shuffled play orders. Lyric downloads get a client from createHttpClient, route it
 * through setProxy, and only then execute the request. Shared static state is small: the
 * confirmation dialog that getOnlineDialog reuses and the display metrics that makeLyricString
 * caches. Media lookups go through query, which returns null instead of throwing, so callers check
 * for null and close the cursor.
 */
package com.welrerio.panguso.mobilemusic.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.HelpListActivity;
import com.welrerio.panguso.mobilemusic.IMobileMusicPlaybackService;
import com.welrerio.panguso.mobilemusic.MobileMusicLocalListActivity;
import com.welrerio.panguso.mobilemusic.MobileMusicMemberActivity;
import com.welrerio.panguso.mobilemusic.MobileMusicMusicInfoActivity;
import com.welrerio.panguso.mobilemusic.MobileMusicOnlinePlayingActivity;
import com.welrerio.panguso.mobilemusic.MobileMusicPlayBackService;
import com.welrerio.panguso.mobilemusic.OnlinePurchase;
import com.welrerio.panguso.mobilemusic.PlaylistActivity;
import com.welrerio.panguso.mobilemusic.ScanningProgress;
import com.welrerio.panguso.mobilemusic.SendToFriendActivity;
import com.welrerio.panguso.mobilemusic.lyrics.ID3V2;
import com.welrerio.panguso.mobilemusic.transportservice.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.AppConfig;

public class MusicUtils {
	
	private static final MyLogger logger = MyLogger.getLogger("MusicUtils");

	public static int downprogress;

	/**
	 * Drops only the space character ' ' and keeps tabs and newlines, so "a b c" becomes "abc";
	 * info must not be null.
	 */
	public static String CheckNull(String info) 
	{
		String strBuf = "";
		for(int i = 0; i < info.length(); ++i)
		{
			if(info.charAt(i) != ' ')
			   strBuf += info.charAt(i);
			else
				continue;
		}
		return strBuf;
	}

	/**
	 * Maps the names of the default playlists to their localized titles.
	 */
	public static String changeString(String names,Context context)
	{
		// Matching ignores case, so "My Favorites" maps too; any other name comes back unchanged.
		String lowerName = names.toLowerCase();
		if (lowerName.equals("my favorites")) {
			names=context.getString(R.string.default_local_pls_myfav).toString();
		} 
		else if (lowerName.equals("recent play")) {
			names=context.getString(R.string.default_local_pls_recent).toString();
		} 
		else if (lowerName.equals("recent download")) {
			names=context.getString(R.string.default_local_pls_dld).toString();
		} 
		return names;
	}
	

	public static void StartHelpActivity(Context context)
	{
		Intent intent = new Intent(context, HelpListActivity.class);
		context.startActivity(intent);
	}
	
	public static void StartLocalMusicActivity(Context context)
	{
		Intent intent = new Intent(context, MobileMusicLocalListActivity.class);
		context.startActivity(intent);
	}

	public static void StartMemberActivity(Context context)
	{
		Intent intent = new Intent(context, MobileMusicMemberActivity.class);
		context.startActivity(intent);
	}
	
	public static void StartOrderOnlineActivity(Context context)
	{
		Intent intent = new Intent(context, OnlinePurchase.class);
		context.startActivity(intent);
	}
	
	/**
	 * The "type" extra is the string "online" here, while StartSendActivity below passes the int
	 * 1000 under the same key.
	 */
	public static void StartPlayListActivity(Context context)
	{
		Intent intent = new Intent(context, PlaylistActivity.class);
		intent.putExtra("type", "online");
		context.startActivity(intent);
	}
	
	public static void StartSendActivity(Context context)
	{
		Intent intent = new Intent(context, SendToFriendActivity.class);
		intent.putExtra("type", 1000);
		context.startActivity(intent);
	}

	/**
	 * Takes milliseconds, e.g. 125000 gives min 2 and sec 5, so "02:05"; minutes are not capped at
	 * 59, so 3600000 gives "60:00".
	 */
	public static String duration2String(long mDuration){
		StringBuffer sb=new StringBuffer();
		long min =mDuration/(60 * 1000);
		sb.append(min <10?"0"+min:min).append(":");
		int sec=(int) (mDuration% (60 * 1000)/1000);
		sb.append(sec <10?"0"+sec:sec);
		return sb.toString();
	}
	
	/**
	 * True only when the scanner URI returns exactly one row and its volume is "external"; a null
	 * cursor or any other count means false.
	 */
	public static boolean isMediaScannerScanning(Context context) {
		boolean result = false;
		
		Cursor cursor = query(context, MediaStore.getMediaScannerUri(),
				new String[] { MediaStore.MEDIA_SCANNER_VOLUME },
				null, null,null);
		if (cursor != null) {
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				result = "external".equals(cursor.getString(0));
			}
			cursor.close();
		}
		
		return result;
	}
	  /**
	   * setFeatureInt on FEATURE_INDETERMINATE_PROGRESS only shows something if the activity
	   * requested that window feature before setting its content.
	   */
	  public static void setSpinnerState(Activity a) {
	        if (MusicUtils.isMediaScannerScanning(a)){
		        // turn on the indeterminate progress state
	            a.getWindow().setFeatureInt(
	                    Window.FEATURE_INDETERMINATE_PROGRESS, 
	                    Window.PROGRESS_INDETERMINATE_ON);
		        // show the progress spinner
	            a.getWindow().setFeatureInt(
	                    Window.FEATURE_INDETERMINATE_PROGRESS, -1);
	        }else{
	            // hide the progress spinner
	            a.getWindow().setFeatureInt(
	                    Window.FEATURE_INDETERMINATE_PROGRESS, 
	                    Window.PROGRESS_VISIBILITY_OFF);
	        }
	    }
	    
	    /**
	     * Sets the title in every case. Only the removed and unmounted states replace the content
	     * with the missing-card layout and return false; shared or other states return true.
	     */
	    public static boolean checkExternalStorage(Activity a){
	    	boolean mSDCardMissing = false;
	    	String state = Environment.getExternalStorageState();
	    	a.setTitle(R.string.title);
			if (state.equals(Environment.MEDIA_REMOVED)
					|| state.equals(Environment.MEDIA_UNMOUNTED)) {
				mSDCardMissing = true;
				a.setContentView(R.layout.no_sd_card);
				TextView message = (TextView) a.findViewById(R.id.sd_message);
				message.setText(R.string.sdcard_missing_message);
			}
			return !mSDCardMissing;
		}
	    
		/**
		 * The chosen layout must hold a TextView with id sd_message, since the message is set on
		 * it after the branch.
		 */
		public static void displayDatabaseError(Activity a) {
			int messageId = -1;

			String status = Environment.getExternalStorageState();

			a.setTitle(R.string.title);

			if (status.equals(Environment.MEDIA_SHARED)) {
				messageId = R.string.sdcard_busy_message;
			} else if (status.equals(Environment.MEDIA_REMOVED)
					|| status.equals(Environment.MEDIA_UNMOUNTED)) {
				messageId = R.string.sdcard_missing_message;
			} else {
				// With the card mounted, the scanning screen starts with request code 1, yet the
				// generic error text is still shown underneath.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent();
					intent.setClass(a, ScanningProgress.class);
					a.startActivityForResult(intent, 1);
				}
				messageId = R.string.sdcard_error_message;
			}
			
			// Expandable list activities get their own layout variant; both variants have to carry
			// the sd_message view.
			if (a instanceof ExpandableListActivity) {
				a.setContentView(R.layout.no_sd_card_expanding);
			} else {
				a.setContentView(R.layout.no_sd_card);
			}
			TextView message = (TextView) a.findViewById(R.id.sd_message);
			message.setText(messageId);
		}
		
		public static void exitApp(Context context){
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(context.getPackageName());
		}

		/**
		 * The cast applies to secs before dividing, so the value is taken as int; 3725 gives mins
		 * 62 and secs1 5, so "62:05", and zero gives "00:00".
		 */
		public static String makeTimeString(Context context, long secs) {
			String duration;
			int mins = (int) secs / 60;
			int secs1 = (int) secs % 60;
			if (mins == 0 && secs1 == 0) {
				duration = "00:00";
			} else {
				if (secs1 < 10)
					duration = "0" + secs1;
				else
					duration = "" + secs1;
				if (mins < 10)
					duration = "0" + mins + ":" + duration;
				else
					duration = "" + mins + ":" + duration;
			}
			return duration;
		}
		
		/**
		 * Shows a song's duration as mm:ss; the duration is in milliseconds unless inSeconds.
		 */
		public static String makeAlbumDurationDisplay(Context context, long duration, boolean inSeconds) {
			return makeTimeString(context, inSeconds ? duration : duration / 1000);
		}

		private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

		/**
		 * Base content URI for album art; getArtwork appends the album id to it.
		 */
		private final static Uri sArtworkUri = Uri
		.parse("content://media/external/audio/albumart");
		
		/**
		 * A negative id first tries the track the service is currently playing. After that the
		 * file lookup is tried with the given id; the built URI only serves as a non-null check
		 * and is not handed on.
		 */
		public static Bitmap getArtwork(IMobileMusicPlaybackService service, Context context, int album_id) {
			if (album_id < 0) {
				Bitmap bm = getArtworkFromFile(service, context, null, -1);
				if (bm != null) {
					return bm;
				}
			}
			context.getContentResolver();
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			if (uri != null) {
				Bitmap bm = getArtworkFromFile(service, context, null, album_id);
				if (bm != null) {
					return bm;
				}
			}
			return null;
		}

		/**
		 * Every call from getArtwork passes a null uri, so the source is resolved here. That
		 * source is the service's current path when the album matches or the id is negative, else
		 * the first MediaStore song of the album.
		 */
		private static Bitmap getArtworkFromFile(IMobileMusicPlaybackService service, Context context, Uri uri, int albumid) {
			Bitmap bm = null;
			if (null == uri) {
				try {
					// A RemoteException is swallowed, which leaves uri null so the MediaStore
					// lookup below can still run for a non-negative id.
					if (albumid == service.getAlbumId() || albumid < 0) {
						String path = service.getPath();
						if (null != path) {
							uri = Uri.parse(path);
						}
					}
				} catch (RemoteException ex) {
				}
			}
			byte[] art = null;
			if (uri == null && albumid >=0) {
				Cursor c = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM}, "album_id=?",
						new String[] { String.valueOf(albumid) }, null);
				if (c != null) {
					// Only the first row of the album query is used, so the art comes from
					// whichever song the provider lists first.
					c.moveToFirst();
					if (!c.isAfterLast()) {
						int cur_song_id = c.getInt(0);
						uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cur_song_id);
						c.getString(1).equals("<unknown>");
					}
					c.close();
				}
			}
			if (uri != null) {
				MediaScanner scanner = new MediaScanner(context);
				FileInputStream instream = null;
				try {	
					if(uri.toString().startsWith("content://")) {
						ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
						if (pfd != null) {
							art = scanner.extractAlbumArt(pfd.getFileDescriptor());
						}		
					} else {
						instream = new FileInputStream(uri.toString());
						art = scanner.extractAlbumArt(instream.getFD());
					}
				} catch (IOException e) {
					art = null;
				} catch (SecurityException e) {
					art = null;
				} finally {
					if (instream != null) {
						try {
							instream.close();
						} catch (IOException ex) {
						}
					}
				}
			}
			try {
				if (null != art) {
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode only reads the size, so the real decode below can pick a
					// sample size without loading the full image.
					options.inJustDecodeBounds = true;
					options.inSampleSize = 1;
					BitmapFactory.decodeByteArray(art, 0, art.length, options);
					// Halves until both sides are at most 320, e.g. 1000x800 becomes 500x400 then
					// 250x200, giving inSampleSize 4.
					while(options.outHeight > 320 || options.outWidth > 320) {
						options.outHeight /= 2;
						options.outWidth /= 2;
						options.inSampleSize *= 2;
					}
					options.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeByteArray(art, 0, art.length, options);
				}
			} catch (Exception ex) {
			}
			return bm;
		}

		public static int getSDKNumber(){
			return Integer.parseInt(Build.VERSION.SDK); 
		}
		
		public static void stop(Context context) {
			Log.i(TAG, "stop service........");
			
			com.welrerio.panguso.mobilemusic.DownloadService.stopService();
			MobileMusicPlayBackService.stopService();
		}
		
		/**
		 * Example: 3000012306 leaves 123 after subtracting and dividing by 100. Its digit sum is
		 * 6, which matches the last two digits 06, so the method returns 123; a last pair of 03
		 * would return -1.
		 */
		public static long convertContentId(String rawId){
			long id = Long.parseLong(rawId);
			
			/*
			 * The last two digits of the id are a checksum: the digit sum of
			 * (id - 3000000000) / 100.
			 */
			long moddedId = id -3000000000L;
			moddedId /= 100;
			int sum = 0;
			// The do-while runs at least once, so a payload of 0 yields a sum of 0 and needs a
			// check pair of 00.
			do {
				sum += moddedId % 10;
				moddedId /= 10;
			}while(moddedId > 0);
			if(sum != (id % 100)){
			    return -1;
			}
			return  (id-3000000000L)/100;
		}
		
		
		/**
		 * Returns null when tag is absent. Otherwise it takes the first occurrence of tag and
		 * skips the one character after it, the '=', reading up to the next '&'. For "a?id=5&x=1"
		 * with tag "id" it returns "5".
		 */
		public static String parseUrlTagValue(String url, String tag) {
			String value = null;
			if (!url.contains(tag)) {
				return value;
			}
			value = url.substring(url.indexOf(tag));
			if (value.contains("&")) {
				value = value.substring(tag.length() + 1, value.indexOf("&"));
			} else {
				value = value.substring(tag.length() + 1);
			}
			return value;
		}

		/**
		 * Returns the last index holding target, and 0 both when the match is at index 0 and when
		 * there is no match or the array is empty.
		 */
		public static int find(int[] list, int target) {
			int index = 0;
			for (int i = 0; i < list.length; i++) {
				if (list[i] == target) {
					index = i;
				}
			}
			return index;
		}

		/**
		 * After shuffling, the element equal to target is swapped into index target. Values must
		 * therefore be distinct indices below the length, as sequence produces, so target keeps
		 * its place, e.g. 9 stays at index 9.
		 */
		public static int[] shuffle(int[] input, int target) {
			int[] result = shuffle(input);
			for (int i = 0; i < result.length; i++) {
				if (result[i] == target) {
					int temp = result[target];
					result[target] = result[i];
					result[i] = temp;
				}
			}
			return result;
		}

		/**
		 * Picks from the unused part of input and overwrites the picked slot with the last unused
		 * value. This draws each value once, but it destroys the caller's input array.
		 */
		public static int[] shuffle(int[] input) {
			if (input == null || input.length == 0) {
				throw new IllegalArgumentException("input can not be null or zero length");
			}
			int[] result = new int[input.length];
			int count = input.length;
			int index = 0;
			Random rng = new Random();
			int z = 0;
			while (count > 0 && z < result.length) {
				// The unsigned shift clears the sign bit, so the modulo is never negative and the
				// index stays within 0..count-1.
				index = (rng.nextInt() >>> 1) % count;
				result[z] = input[index];
				count--;
				input[index] = input[count];
				z++;
			}
			return result;
		}

		public static int[] shuffle(List list, int target) {
			if (list == null || list.size() == 0) {
				throw new IllegalArgumentException("list can not be null or zero size");
			}
			return shuffle(sequence(list), target);
		}

		public static int[] shuffle(List list) {
			if (list == null || list.size() == 0) {
				throw new IllegalArgumentException("list can not be null or zero size");
			}
			return shuffle(sequence(list));
		}

		/**
		 * Builds 0..size-1, so the list's contents are ignored and only its size matters.
		 */
		public static int[] sequence(List list) {
			if (list == null || list.size() == 0) {
				throw new IllegalArgumentException("list can not be null or zero size");
			}
			int[] result = new int[list.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = i;
			}
			return result;
		}
		
		/**
		 * Demo that prints one shuffle of 0..9, with 9 always left at index 9.
		 */
		public static void main(String args[]) {
			int[] source = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
			int[] result = shuffle(source, 9);
			for (int i = 0; i < result.length; i++) {
				System.out.print(" " + result[i]);
			}
		}

		/**
		 * A content id that fails the checksum shows a toast and starts nothing.
		 */
		public static void startMusicInfoActivity(Context context, String id, String vendorID, String musicname,
				String author){
			Log.i(TAG, "Music mmId:" + id);
			long contendID = convertContentId(id);
			if(contendID == -1){
				Toast.makeText(context, context.getText(R.string.content_error), Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(context, MobileMusicMusicInfoActivity.class);
			// The decoded id is passed as a string with a leading "-".
			intent.putExtra("contentid", "-" + contendID);
			intent.putExtra("groupcode", vendorID);
			intent.putExtra("TitleName", musicname + "(" + author + ")");
			context.startActivity(intent);
		}
		
		public static boolean isCanPlaying(String path, Context con){
			if (path.endsWith(".dcf")) {
				File file = new File(path);
				MusicDrmAgent mda = new MusicDrmAgent();
				boolean b = MusicDrmAgent.isDrmRightsValid(mda.drQuery(file));
				if (b == false) {
					return true;
				}
			}
			if(path.startsWith("http://")){
				return true;
			}
			// Any failure during setDataSource or prepare means false, and the player is released
			// on every path, success included.
			MediaPlayer mp = new MediaPlayer();
			mp.reset();
			try {
				if(path.startsWith("content://")) {
					mp.setDataSource(con, Uri.parse(path));
				} else {
					mp.setDataSource(path);
				}
				mp.prepare();
			} catch (IllegalArgumentException e) {
				return false;
			} catch (RuntimeException e){
				return false;
			} catch (IOException e) {
				return false;
			} finally {
				mp.release();
			}
			return true;
		}
		
		/**
		 * Shared across callers: while the last dialog is still showing, getOnlineDialog returns
		 * null instead of a second dialog.
		 */
		private static AlertDialog confirmDialog= null;
		public static AlertDialog getOnlineDialog(final Context context){

			if (confirmDialog != null && confirmDialog.isShowing()) {
				return null;
			}
			// The dialog is only built here; the caller has to show it.
			confirmDialog = new AlertDialog.Builder(context).create();
			confirmDialog.setButton(context.getText(android.R.string.yes), new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = null;
					try {
						intent = new Intent(context, OnlinePurchase.class);	
						context.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
			confirmDialog.setButton2(context.getText(android.R.string.no), new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			confirmDialog.setTitle(context.getText(R.string.stop_onlinelisten));
			confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);
			return confirmDialog;
		}			
		
		/**
		 * Fetches the lyric info for contentID from the music host, reads the whole body, pulls
		 * the "lrc" tag out of the parsed response and normalises it with verify.
		 */
		public static String getLyric(String objectAddr, String contentID) {
			try {
				String lyric = null;
				String lyricUrl = "http://" + AppConfig.musicHost
						+ "/rdp/v5.1/lrcinfo.aspx?contentid=" + contentID;
				String sUri = lyricUrl;
				InputStream in = null;
				HttpHost targetHost = new HttpHost(AppConfig.musicHost, -1);
				DefaultHttpClient httpclient = MusicUtils.createHttpClient();
				HttpGet httpGet = null;
				try {
					httpGet = new HttpGet(sUri);
					// Every lyric request goes through the proxy set in se.properties (music_wap_proxy).
					MusicUtils.setProxy(httpclient, AppConfig.musicProxyHost, Integer.parseInt(AppConfig.musicProxyPort));
					HttpResponse httpResponse = httpclient.execute(targetHost, httpGet);
					in = httpResponse.getEntity().getContent();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int len = -1;
					while ((len = in.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
					byte[] lyricFull = bos.toByteArray();
					String rawResponse = new String(lyricFull);
					logger.d("Got raw Lyric from server: " + rawResponse);
					// The raw body is kept as bytes so Response.parse works on the original data
					// rather than on the platform-decoded string logged above.
					lyric = verify(Response.parse(lyricFull).getValueByTag("lrc"));
					logger.d("Got Lyric from server: " + lyric);
				} finally {
					if (in != null) {
						in.close();
						in = null;
					}
				}
				return lyric;
			} catch (Throwable t) {
				// Every failure, checked or not, escapes unwrapped through rethrow, so callers see
				// the original exception type.
				throw rethrow(t);
			}
		}
		
		/**
		 * Inserts a line break before each '[' that follows neither ']' nor a line break, so
		 * "[00:01]a[00:02]b" becomes "[00:01]a\n[00:02]b". Stacked tags such as "[00:01][00:05]"
		 * stay on one line.
		 */
		private static String verify(String lyric){
			StringBuffer lyricResult = new StringBuffer();
			char[] chars = lyric.toCharArray();
			for(int i = 0; i < chars.length; i++){
				if(chars[i] == '['){
					if((i - 1 < 0) || chars[i - 1] == ']'){
						lyricResult.append(chars[i]);
					}else{
						if(!(chars[i - 1] == '\n' || chars[i - 1] == '\r'))lyricResult.append('\n');
						lyricResult.append(chars[i]);
					}
				}else{
					lyricResult.append(chars[i]);
				}
			}
			
			return lyricResult.toString();
		}
		
		public static DisplayMetrics displayMetrics = null;
		
		 /**
		  * Cuts s to what fits in the full screen width and adds "..."; null gives an empty
		  * string.
		  */
		 public static String makeLyricString(Activity a, String s) {
			 if (s == null) {
				return "";
			}
			 
			 TextView t = new TextView(a);
			 t.setText(s);
			 TextPaint paint = t.getPaint();
			 // The metrics are read from the first activity passed in and then reused for every
			 // later call.
			 if (displayMetrics == null) {
				displayMetrics = new DisplayMetrics();
				a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			}
			 if(paint.breakText(t.getText().toString(), true, displayMetrics.widthPixels, null) < s.length()){
					s = s.substring(0, paint.breakText(t.getText().toString(), true, displayMetrics.widthPixels, null)) + "...";
			 }
			 return s;
			 
			}
		 
			 /**
			  * Measures with the lyric text size against maxWidth minus 10 pixels. On overflow it
			  * keeps one character fewer than fits before adding "...".
			  */
			 public static String makeLyricString(Context a, String str, int maxWidth) {
				 if (str == null) {
					 return "";
				 }
				 TextView textView = new TextView(a);
				 textView.setText(str);
				 textView.setTextSize(MobileMusicOnlinePlayingActivity.LYRIC_TEXT_SIZE);
				 TextPaint paint = textView.getPaint();
				 int breaktext = paint.breakText(textView.getText().toString(), true, maxWidth - 10, null);
				 if(breaktext < str.length()){
					 str = str.substring(0, breaktext-1) + "...";
				 }
				 return str;
			 }

		
		public static String getLyric(String folder){
			try {
				String lyric = null;
				if (!folder.toLowerCase().startsWith("http://")) {
					InputStream in = null;
					try {
						File file = new File(folder);
						in = new FileInputStream(file);
						// The ID3 reader works on the open stream, which the finally block closes
						// even when a sidecar file is read.
						ID3V2 id3 = new ID3V2(in);
						lyric = id3.uslt();
						if (lyric == null) {
							Log.i("[MobileMusic]", "Get lyric start");
							// index + 1 and ++index give the same cut, just after the last dot, so
							// "song.mp3" turns into "song.lrc" and then "song.txt".
							int index = folder.lastIndexOf(".");
							file = new File(folder.substring(0, index + 1) + "lrc");
							if (!file.exists()) {
								file = new File(folder.substring(0, ++ index) + "txt");
								if (!file.exists()) {
									return null;
								}
							}

							FileInputStream fis = new FileInputStream(file);
							// The detector is set for Chinese encodings and reports to the
							// observer only when it settles on a charset.
							nsDetector det = new nsDetector(nsPSMDetector.CHINESE);
							CharsetObserver observer = new CharsetObserver();
							det.Init(observer);
							ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
							byte[] buf1 = new byte[1024];
							int len1 = -1;
							while((len1 = fis.read(buf1)) != -1){
								bos1.write(buf1, 0, len1);
							}
							
							byte[] lyricFull = bos1.toByteArray();
							det.DoIt(lyricFull, lyricFull.length, false);
							det.DataEnd();
							Log.i("[MobileMusic]", "Get lyric end");
							Log.d("[MobileMusic]", "Lyric From file: " + lyricFull);
							// Without a detected charset the sidecar is rejected and null is
							// returned, rather than decoding with the observer's default.
							if (!observer.supportCharset) {
								return null;
							}
							lyric = new String(lyricFull, observer.charset);
							return lyric;
						}
						return lyric;
					} finally {
						if (in != null) {
							in.close();
						}
					}
				}
				// Remote branch: the whole audio file is buffered in memory before the ID3 frame
				// is parsed.
				InputStream in = null;
				HttpHost targetHost = new HttpHost(AppConfig.musicHost, -1);
				DefaultHttpClient httpclient = MusicUtils.createHttpClient();
				HttpGet httpGet = null;
				try {
					logger.i("set cmmmm..........");
					httpGet = new HttpGet(folder);
					MusicUtils.setProxy(httpclient, AppConfig.musicProxyHost, Integer.parseInt(AppConfig.musicProxyPort));
					HttpResponse httpResponse = httpclient.execute(targetHost, httpGet);
					in = httpResponse.getEntity().getContent();
					ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
					byte[] buf1 = new byte[1024];
					int len1 = -1;
					while((len1 = in.read(buf1)) != -1){
						bos1.write(buf1, 0, len1);
					}
					
					byte[] lyricFull = bos1.toByteArray();
					ID3V2 id3 = new ID3V2(lyricFull);
					lyric = id3.uslt();
					Log.d("[MobileMusic]", "Lyric From http mp3: " + lyricFull);
				} finally {
					if (in != null) {
						in.close();
						in = null;
					}
				}
				return lyric;
			} catch (Throwable t) {
				throw rethrow(t);
			}
		}

		/**
		 * Starts at UTF-8 with supportCharset false; both change only when the detector calls
		 * Notify.
		 */
		public static class CharsetObserver implements nsICharsetDetectionObserver{
			  public String charset = "UTF-8";
			  public boolean supportCharset = false;
			  
			  @Override
			  public void Notify(String charset) {
				  Log.i("[MobileMusic]", "Got charset: " + charset);
			    this.charset = charset;
			    this.supportCharset = true;
			  }
		}
		
		/**
		 * Runs df on the path and keeps the first three runs of digits in the output. Any slot not
		 * filled stays 0, and what each number measures depends on df's output format.
		 */
		public static int[] querySpace(String path){
			int[] usage = new int[3];
			try {
				Process p = Runtime.getRuntime().exec("df " + path);
				InputStream is = p.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				int temp = -1;
				int index = 0;
				StringBuffer sb = new StringBuffer();
				// Reading stops once three numbers are stored, so the rest of the output is not
				// consumed.
				while((temp = isr.read()) != -1 && index < 3){
					if(temp >= '0' && temp <= '9'){
						sb.append((char)temp);
					}else if(sb.length() > 0){
						usage[index] = Integer.parseInt(sb.toString());
						sb.setLength(0);
						index ++;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The reset keeps the result at all zeros even if some numbers were parsed before
				// the failure.
				usage[0] = 0;
				usage[1] = 0;
				usage[2] = 0;
			} 
			return usage;
		}
		
		/**
		 * Returns 0 for a null location or when StatFs fails.
		 */
		public static final long getFreeSpace(String location){
		
			if(location == null){
				return 0;
			}
			long freeSize = 0;
			try{
			StatFs stat = new StatFs(location);
			int blocksize = stat.getBlockSize();
			// The multiply is done in long because block count times block size can pass the int
			// range on large volumes.
			freeSize = ((long)stat.getAvailableBlocks() * (long)blocksize);
			}catch(Exception e){}
			return freeSize;
			
		}
		
	    public static int SD_SPACE_LIMITATION = 	2 * 1024;
	    public static int LOCAL_SPACE_LIMITATION = 	Integer.MAX_VALUE;
	    
	    /**
	     * Only plain http on port 80 is registered. Connect and read timeouts are both 30 seconds,
	     * and the connection manager is thread-safe, so one client can serve concurrent requests.
	     */
	    public static DefaultHttpClient createHttpClient() {
	    	SchemeRegistry supportedSchemes = new SchemeRegistry();
			SocketFactory sf = PlainSocketFactory.getSocketFactory();
			supportedSchemes.register(new Scheme("http", sf, 80));
			HttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
			// With expect-continue off, the request body is sent without first waiting for a 100
			// response.
			HttpProtocolParams.setUseExpectContinue(httpParams, false);
			HttpConnectionParams.setConnectionTimeout(httpParams, 1000 * 30);
			HttpConnectionParams.setSoTimeout(httpParams, 1000 * 30);
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					httpParams, supportedSchemes);
			DefaultHttpClient httpclient = new DefaultHttpClient(ccm, httpParams);
			// Up to 3 retries, but a request that was already sent is not retried.
			httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3,false));
			return httpclient;
	    }
	    
	    /**
	     * Sets the default proxy on the client's parameters, so it applies to each later request
	     * made with that client.
	     */
	    public static void setProxy(DefaultHttpClient httpclient, String proxyHost, int proxyPort){
	    	HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
	    }
	    
	    private static String TAG = "MusicUtils++++++++";
	    
	    /**
	     * Takes the first element with tagName at any depth and returns the value of its first
	     * child node. That gives null when the tag is missing or the element is empty.
	     */
	    public static String getValueByTag(Element parent, String tagName){
			NodeList nl = parent.getElementsByTagName(tagName);
			String value = null;
			if(nl != null && nl.getLength() != 0){
				Node node = nl.item(0);
				Node firstChild = node.getFirstChild();
				value =	firstChild == null? null : firstChild.getNodeValue();
			}
			return value;
		}
	    
	    /**
	     * Reads the user agent and client version from the config file. If either tag is missing,
	     * both fall back to the built-in pair, so a half-filled file is never mixed with the
	     * defaults.
	     */
	    public static void getDefaultUA(){
	    	try {
				File configFile = new File("/opl/etc/mobilemusic.xml");
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new FileInputStream(configFile));
				Element configs = doc.getDocumentElement();
				String userAgent = MusicUtils.getValueByTag(configs, "MobileMusic_DefaultUA");
				Log.i(TAG, "ua from config file: " + userAgent);
				String ver = MusicUtils.getValueByTag(configs, "MobileMusic_DefaultClientVersion");
				Log.i(TAG, "ver from config file: " + ver);
				if(userAgent == null || ver == null){
					userAgent = "OMSPhone";
					ver = "2.0";
				}
				InitServiceInfo.setUserAgent(userAgent);
				InitServiceInfo.PLATFORM_VERSION = ver;
			} catch (Exception e) {
				Log.e(TAG, "Get Default UA error: ", e);
				InitServiceInfo.setUserAgent("OMSPhone");
				InitServiceInfo.PLATFORM_VERSION = "2.0";
			}
	    }
	    
	    public static ArrayList recentlist = new ArrayList();
	/**
	 * Returns null when there is no resolver or the provider throws UnsupportedOperationException;
	 * other exceptions propagate. Callers must check for null and close the cursor.
	 */
	public static Cursor query(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		try {
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null) {
				return null;
			}
			return resolver.query(uri, projection, selection, selectionArgs,
					sortOrder);
		} catch (UnsupportedOperationException ex) {
			return null;
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased at runtime, so the cast checks nothing and the original throwable leaves
		// unchanged; callers write "throw rethrow(t)" so the compiler treats the path as ending.
		throw (T) thrown;
	}
}
