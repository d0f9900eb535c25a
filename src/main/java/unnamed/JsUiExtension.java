/*
 * Bridges WebView JavaScript to native UI actions. Each annotated method packs its arguments into
 * a Bundle with obj "ui" and an act name and passes it to the environment's ifcHelper. Commands go
 * through dispatchAsync and return nothing, while the webview_cangoback and webview_pophistory
 * queries use dispatch and hand its String back to JavaScript. The static onClick methods have
 * empty bodies and are not exposed to scripts.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class JsUiExtension {
    private String TAG = "JSExtUI";

    IfcEnv m_env;
		
    JsUiExtension() {}

    public JsUiExtension(IfcEnv env) {
	m_env = env;
    }

	
	@JavascriptInterface
	public final void close_window() {
		Log.d(TAG, "close_window");
		Bundle bd = new Bundle(6);
		bd.putString("obj", "ui");
		bd.putString("act", "close_window");
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final void dial_phone(String number) {
		Log.d(TAG, "dial_phone: " + number);
		Bundle bd = new Bundle(6);
		bd.putString("obj", "ui");
		bd.putString("act", "dial_phone");
		bd.putString("txt", number);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final void show_progress(boolean visible) {
		Log.d(TAG, "show_progress: " + visible);
		Bundle bd = new Bundle(6);
		bd.putString("obj", "ui");
		bd.putString("act", "show_progress");
		// The boolean is sent as the text true or false under the key visible.
		bd.putString("visible", visible ? "true" : "false");
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final void show_share(String shareinfo) {
		Log.d(TAG, "show_share: " + shareinfo);
		Bundle bd = new Bundle(6);
		bd.putString("obj", "ui");
		bd.putString("act", "show_share");
		bd.putString("txt", shareinfo);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final void show_add_fav(String title, String tags, String keyword, String url, String memo, String type, String date) {
		Log.d(TAG, "show_add_fav. title:" + title + ",tags:" + tags + ",keyword:" + keyword + ",url:" + url + ",memo:" + memo + ",type:" + type + ",date" + date);
		// The capacity argument is only a hint; the nine entries below still fit.
		Bundle bd = new Bundle(6);
		bd.putString("obj", "ui");
		bd.putString("act", "show_add_fav");
		bd.putString("title", title);
		bd.putString("tags", tags);
		bd.putString("keyword", keyword);
		bd.putString("url",url);
		bd.putString("memo", memo);
		bd.putString("type", type);
		bd.putString("date",date);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final void add_subscribe(String keyword, String type, String tm, String ext_txt) {
		Bundle bd = new Bundle(6);
		bd.putString("obj", "ui");
		bd.putString("act", "add_subscribe");		
		bd.putString("txt", keyword);
		bd.putString("type", type);
		bd.putString("tm", tm);
		bd.putString("ext_txt", ext_txt);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}
	
	@JavascriptInterface
	public final void modify_subscribe(String keyword, String type, String tm, String ext_txt) {
		Bundle bd = new Bundle(6);
		bd.putString("obj", "ui");
		bd.putString("act", "modify_subscribe");		
		bd.putString("txt", keyword);
		bd.putString("type", type);
		bd.putString("tm", tm);
		bd.putString("ext_txt", ext_txt);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final void searchbar_set_keyword(String keyword) {
		Bundle bd = new Bundle(3);
		bd.putString("obj", "ui");
		bd.putString("act", "searchbar_set_keyword");
		bd.putString("txt", keyword);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}

	/**
	 * Returns the String produced by dispatch rather than a boolean, so scripts receive the
	 * helper's text answer.
	 */
	@JavascriptInterface
	public final String webview_cangoback() {
		Bundle bd = new Bundle(2);
		bd.putString("obj", "ui");
		bd.putString("act", "webview_cangoback");
		return LocalIfcHelper.dispatch(m_env.ifcHelper, bd);
	}

	/**
	 * Sends the url along with the back request and returns nothing. webview_pophistory sends the
	 * same keys through dispatch and returns its result.
	 */
	@JavascriptInterface
	public final void webview_goback(String url) {
		Bundle bd = new Bundle(2);
		bd.putString("obj", "ui");
		bd.putString("act", "webview_goback");
		bd.putString("url", url);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final String webview_pophistory(String url) {
		Bundle bd = new Bundle(2);
		bd.putString("obj", "ui");
		bd.putString("act", "webview_pophistory");
		bd.putString("url", url);
		return LocalIfcHelper.dispatch(m_env.ifcHelper, bd);
	}

	@JavascriptInterface
	public final void webview_refresh() {
		Bundle bd = new Bundle(2);
		bd.putString("obj", "ui");
		bd.putString("act", "webview_refresh");
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, bd);
	}
	
	/**
	 * Event: on 'option' click.
	 */
	public static void onClickOption() {}
	
	/**
	 * Event: on 'title' click.
	 */
	public static void onClickTitle() {}	
	
	/**
	 * Event: on 'option' click of ad area.
	 */
	public static void onClickAdOption() {}
	
	/**
	 * Event: on 'title' click of ad area.
	 */
	public static void onClickAdTitle() {}	
	
	/**
	 * Event: on "phone" click of ad area.
	 */
	public static void onClickAdPhone() {}
}
