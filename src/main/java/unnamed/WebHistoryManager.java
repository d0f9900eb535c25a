/*
 * Keeps the web view's visited URLs as a stack of VoiceRecognitionStat entries, newest at index 0,
 * each with its URL in label, a done flag and a saved scroll position. push records navigation,
 * markLoaded marks the top entry done and restores its scroll, and goBack and popIfMatches drop
 * entries. Methods that use the list synchronize on the instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebSettings;

import java.util.LinkedList;
import java.util.List;

public class WebHistoryManager {
    /**
     * 网页加载历史记录管理类. 用于管理网页的前进和回退.
     */

	private IfcEnv host = null;
	
	public WebHistoryManager(){
	}

	public WebHistoryManager(IfcEnv host){
		history = new LinkedList();
		this.host = host;
	}

	/** 设置代理. */
	public static void setProxy(Context context,String address,int port)
	{
		// Failures are only logged. WebSettings.setProxy exists only on OMS builds, so it is looked up at run time.
		try {
			WebSettings.class.getMethod("setProxy", Context.class, String.class, int.class).invoke(null, context, address, port);
		} catch (Throwable throwable) {
			Log.e("OphoneNetOps", "Exception", throwable);
		} 
	}
	
	public final synchronized void push(String url){
		// A top entry that never reached markLoaded is dropped before the new URL is handled.
		if (url.startsWith("data:")) {
			return;
		}

 		int idx = -1;
		if( history.size() > 0){
			VoiceRecognitionStat current = (VoiceRecognitionStat)history.get( 0 );
			if( !current.done ){
				Log.d("WebHistoryMgr", "Removed unfinished item: " + current.label);
				history.remove( 0 );
			}
		}
		
		// The scan starts at the oldest end, so the oldest copy of the URL is found; everything
		// newer is dropped and nothing is added. Example: [C, B, A] with push(B) finds index 1,
		// removes C, and leaves [B, A].
		for (int i = history.size() - 1; i >= 0; --i)	{
 			VoiceRecognitionStat item = (VoiceRecognitionStat) history.get(i);
 			if (url.equals(item.label)) {
				idx = i;
				break;
			}
		}
		if (idx >= 0) {
			// jump back to url
			for (int i = idx; i > 0; --i) {
 				VoiceRecognitionStat item = (VoiceRecognitionStat) history.remove(0);
				Log.d("WebHistoryMgr", "Revert: " + item.label);
			}
 			return;
		}
		
		Log.d("WebHistoryMgr", "push: " + url);
		history.add(0, new VoiceRecognitionStat( url ) );
		
		// set item 1 progress
 		if(history.size() > 1) {
			((VoiceRecognitionStat)history.get(1)).setProgress( host.webView.getScrollX(), host.webView.getScrollY());
		}
 			
		return;
	}
	
	/**
	 * Whether the current page is one of the app's own: its files, or a page of its service host or
	 * of its transcoders. Only these may call the page bridges.
	 */
	public final synchronized boolean isOwnPage() {
		if (history.size() <= 0) return false;
		String url = ((VoiceRecognitionStat) history.get(0)).label;
		if (url.startsWith("file:///android_asset/")) return true;
		String site = StringUtil.extractHost(url);
		AppConfig config = AppConfig.getInstance(host.activity);
		String transcoder = config.getServiceEntry("transcode_host", "tp.transcode.example");
		SharedPreferences prefs = host.activity.getSharedPreferences("TranscodeServer", 0);
		return site != null && (site.equalsIgnoreCase(config.serviceHost)
				|| site.equalsIgnoreCase(StringUtil.extractHost("http://" + prefs.getString("new_convert_url", transcoder)))
				|| site.equalsIgnoreCase(StringUtil.extractHost(prefs.getString("other_convert_url", "http://" + transcoder))));
	}

	public final synchronized boolean canGoBack(){		
		return history.size() > 1;
 	}

	public final synchronized void clearHistory(){
		Log.d("WebHistoryMgr", "Clear!");
		history.clear();
	}
	
	public final synchronized void markLoaded( String url ){
		if( history.size() > 0 ) {
  			VoiceRecognitionStat stat = (VoiceRecognitionStat)history.get( 0 );
 			if( url.equals( stat.label ) ) {
				// The scroll is restored when either coordinate is above zero; the entry counts as
				// done only if url equals its label.
				boolean gotoProgress = stat.progress > 0 || stat.total > 0;
				if( gotoProgress ){
  					host.webView.scrollTo(stat.progress, stat.total );
				}
				stat.done = true;
			}
		}
	}

    private List history;
	public final synchronized String popIfMatches( String url ) {
		
		// A non-empty url pops only when it matches the top entry; a null or empty url pops the
		// top unconditionally. Returns the popped URL, or null.
		if( history.size() <= 0 ) return null;
		
		VoiceRecognitionStat stat = (VoiceRecognitionStat)history.get( 0 );
		if( url != null && url.length() > 0 ){
			if( !url.equals( stat.label ) ) {
				return null;
			}

			history.remove( history.remove( 0 ) );
			Log.d("WebHistoryMgr", "manual pop: " + url);
			return url;
		}

		stat = (VoiceRecognitionStat)history.remove( 0 );
		Log.d("WebHistoryMgr", "manual pop: " + stat.label);
		return stat.label;
	}
			
	// 返回.
	public final synchronized void goBack(String url){ 
		if(url != null && url.length() > 0){

			for (int i = history.size(); i > 0; --i) {
				String surl = ((VoiceRecognitionStat)history.get(0)).label;
			if(! (url.equals(surl))){
				
				history.remove(0);
			}
			else{
				break;
			}
			}
		    host.webView.loadUrl( url );
		    return;
		}
		if (history.size() > 1) {
 			VoiceRecognitionStat current = (VoiceRecognitionStat) history.remove( 0 ); // pop current item.
 			Log.d("WebHistoryMgr", "pop: " + current.label);
			VoiceRecognitionStat last = (VoiceRecognitionStat) history.get(0);
			host.webView.loadUrl( last.label );
		}else {
			Log.e("WebHistoryMgr", "empty history");
		}
	}		
		
}
