/*
 * Groups two kinds of helpers. One is script-callable plugin operations, which are packed into
 * Bundles with "obj" set to "plugin" and sent through LocalIfcHelper; only is_install and get_ver
 * wait for a string result. The other is static view and URL utilities: mapping between tab view
 * ids and search-type codes, wiring tab clicks, building error text, scaling text size, and
 * rewriting URLs through a transcode host or adding device parameters. It also has the
 * dial-confirmation and share-chooser dialogs. The static helpers need no instance; the script
 * methods need m_env from the IfcEnv constructor.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.welrerio.panguso.R;

public class ErrorMessages {

	IfcEnv m_env;

	public ErrorMessages(IfcEnv env) {
		m_env = env;
	}

	public ErrorMessages() {

	}

	/**
	 * Fire-and-forget: the target package, class, intent action and extras are passed on as
	 * strings, and nothing is returned to the script.
	 */
	@JavascriptInterface
	public final void invoke(String package_name, String class_name, String intent_action, String extras) {
		Bundle msg = new Bundle(6);
		msg.putString("obj", "plugin");
		msg.putString("act", "invoke");
		msg.putString("packagename", package_name);
		msg.putString("classname", class_name);
		msg.putString("action", intent_action);
		msg.putString("param", extras);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, msg);
	}

	@JavascriptInterface
	public final void install(String refer_url) {
		Bundle msg = new Bundle(4);
		msg.putString("obj", "plugin");
		msg.putString("act", "install");
		msg.putString("url", refer_url);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, msg);
	}

	@JavascriptInterface
	public final void install_invoke(String package_name, String class_name, String intent_action, String extras,
			String refer_url, String version) {
		Bundle msg = new Bundle(8);
		msg.putString("obj", "plugin");
		msg.putString("act", "install_invoke");
		msg.putString("packagename", package_name);
		msg.putString("classname", class_name);
		msg.putString("action", intent_action);
		msg.putString("param", extras);
		msg.putString("url", refer_url);
		msg.putString("version", version);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, msg);
	}

	@JavascriptInterface
	public final void uninstall(String package_name) {
		Bundle msg = new Bundle(4);
		msg.putString("obj", "plugin");
		msg.putString("act", "uninstall");
		msg.putString("packagename", package_name);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, msg);
	}

	/**
	 * Synchronous, so the script receives the dispatch result for the package as a string.
	 */
	@JavascriptInterface
	public final String is_install(String package_name) {
		Bundle msg = new Bundle(4);
		msg.putString("obj", "plugin");
		msg.putString("act", "is_install");
		msg.putString("packagename", package_name);
		return LocalIfcHelper.dispatch(m_env.ifcHelper, msg);
	}

	@JavascriptInterface
	public final String get_ver(String package_name) {
		Bundle msg = new Bundle(4);
		msg.putString("obj", "plugin");
		msg.putString("act", "get_ver");
		msg.putString("packagename", package_name);
		return LocalIfcHelper.dispatch(m_env.ifcHelper, msg);
	}

	/**
	 * Reuses the generic plugin keys. The music id goes under "packagename", the time under
	 * "classname", the play-all flag under "action" and the index under "param", so the receiver
	 * must read them in that order.
	 */
	@JavascriptInterface
	public final void invoke_music(String musicId, String timeInByte, String playAll, String junk_index) {
		Bundle msg = new Bundle(6);
		msg.putString("obj", "plugin");
		msg.putString("act", "invoke_music");
		msg.putString("packagename", musicId);
		msg.putString("classname", timeInByte);
		msg.putString("action", playAll);
		msg.putString("param", junk_index);
		LocalIfcHelper.dispatchAsync(m_env.ifcHelper, msg);
	}

	/**
	 * Maps a tab view id to the search-type code sent to the server, the reverse of
	 * searchTypeToTabResId. tab_home, tab_book and unknown ids are logged and return null.
	 */
	public static String tabResIdToSearchType(int tab_id) {
		String search_type = null;
		switch (tab_id) {
		case R.id.tab_news:
			search_type = "1";
			break;

		case R.id.tab_webpage:
			search_type = "0";
			break;

		case R.id.tab_shiping:
			search_type = "6";
			break;

		case R.id.tab_pic:
			search_type = "7";
			break;

		case R.id.tab_music:
			search_type = "4";
			break;

		default:
			Log.e("ViewUtils", "Invalid tab id: " + tab_id);
		}
		return search_type;
	}

	/**
	 * A null parent does nothing, and a tab id absent from the layout is skipped. All seven tabs
	 * share one listener, which must tell them apart by view id.
	 */
	public static void setTabHandlers(ViewGroup parent, View.OnClickListener listener) {
		if (parent != null) {
			View idView = parent.findViewById(R.id.tab_home);
			if (idView != null) {
				idView.setOnClickListener(listener);
			}
			idView = parent.findViewById(R.id.tab_webpage);
			if (idView != null) {
				idView.setOnClickListener(listener);
			}
			idView = parent.findViewById(R.id.tab_news);
			if (idView != null) {
				idView.setOnClickListener(listener);
			}
			idView = parent.findViewById(R.id.tab_music);
			if (idView != null) {
				idView.setOnClickListener(listener);
			}
			idView = parent.findViewById(R.id.tab_shiping);
			if (idView != null) {
				idView.setOnClickListener(listener);
			}
			idView = parent.findViewById(R.id.tab_pic);
			if (idView != null) {
				idView.setOnClickListener(listener);
			}
			idView = parent.findViewById(R.id.tab_book);
			if (idView != null) {
				idView.setOnClickListener(listener);
			}
		}
	}

	/**
	 * A non-empty strErrDesc is returned verbatim. Otherwise the text comes from the resource
	 * nErr.
	 */
	public static String formatErrMsg(Context context, int nErr, String szDetail, String strErrDesc) {
		String msg;
		if (strErrDesc != null && strErrDesc.length() > 0) {
			msg = strErrDesc;
		} else {
			msg = context.getString(nErr);
			// The detail is appended in parentheses unless it is empty or is "0" after trimming.
			// For example, "404" gives "msg(404)", while " 0 " adds nothing.
			if (szDetail != null && szDetail.length() > 0 && !"0".equals(szDetail.trim())) {
				msg = msg + "(" + szDetail + ")";
			}
		}
		return msg;
	}

	/**
	 * Levels 0 to 4 scale defaultValue by 0.5, 0.75, 1.0, 1.25 and 1.5; any other level leaves it
	 * unscaled.
	 */
	public static float convertTextSize(Context context, int nTextSize, float defaultValue) {
		switch (nTextSize) {
		case 0:
			defaultValue *= 0.5;
			break;

		case 1:
			defaultValue *= 0.75;
			break;

		case 2:
			defaultValue *= 1.0;
			break;

		case 3:
			defaultValue *= 1.25;
			break;

		case 4:
			defaultValue *= 1.5;
			break;
		}

		// The scaled size is divided by screen density, with a non-positive density treated as 1.
		// For example, level 3, default 16 and density 2 give 20 / 2 = 10.
		float density = AppUtils.getDensity(context);
		if (density <= 0) {
			density = 1.0f;
		}
		return defaultValue / density;
	}

	/**
	 * Returns null or empty input unchanged. Otherwise it may prefix the URL with a transcode host
	 * taken from the "TranscodeServer" preferences, falling back to service-config defaults.
	 */
	public static String checkAddTranscodeServer(final Context context, String strUrl) {

		if (strUrl == null || strUrl.length() <= 0)
			return strUrl;

		boolean isAdd = false;
		
		AppConfig conf = AppConfig.getInstance(context);
		
		String lowerUrl = strUrl.toLowerCase();
		
		SharedPreferences sp = context.getSharedPreferences("TranscodeServer", Context.MODE_PRIVATE);
		String host1 = sp.getString("new_convert_url", conf.getServiceEntry("transcode_host", "transcode.example") + "/news?fr=client&ptn=partner&url=");
		String host2 = sp.getString("other_convert_url", "http://" + conf.getServiceEntry("transcode_host", "transcode.example") + "/web/ct?fr=client&ptn=partner&url=").substring(7);
		
		Log.e("ViewUtils", "-----host2:" + host2);
		
		// already pointing at one of the transcode servers
		if (lowerUrl.startsWith("http://" + host1) || lowerUrl.startsWith("http://" + host2) || 
				lowerUrl.startsWith("https://" + host1) || lowerUrl.startsWith("https://" + host2)) {
			// A URL already under either host, over http or https, is marked so that the host2
			// branches do not wrap it a second time.
			isAdd = true;
		}
		
		boolean g_isNewsChannel = sp.getBoolean("isNewsChannel", false);

		Log.e("ViewUtils", "Url: " + strUrl);
		
		// The news-channel flag takes priority and always wraps with host1, regardless of isAdd.
		if (g_isNewsChannel) {
			strUrl = "http://" + host1 + StringUtil.urlEncode(strUrl);
		} else if (conf.useCmwap || AppUtils.isCmwapOrCmnet(context)) {
			if (isAdd == false) {
				
				if (strUrl.startsWith("http://union.oupeng.com")) {
					Log.e("ViewUtils", "oupeng not encode...");
				} else {
					strUrl = "http://" + host2 + StringUtil.urlEncode(strUrl);
				}
			}
		} else {
			if (isAdd == false) {
				strUrl = "http://" + host2 + StringUtil.urlEncode(strUrl);
			}
		}
		return strUrl;
	}

	/**
	 * Null or empty input is returned as is. Otherwise each parameter goes through
	 * StringUtil.setUrlParam: w is the screen width, d the density, imsi comes from config, and o
	 * is "1" on CMWAP or "0" otherwise.
	 */
	public static String appendPanguUrlParam(final Context context, String strUrl) {
		if (strUrl != null && strUrl.length() > 0) {
			final String szUserID = UserInfo.getUserId(context.getContentResolver());
			final AppConfig conf = AppConfig.getInstance(context);
			final int nWindowWidth = AppUtils.getScreenWidth(context, false);
			final float fDpiDensity = AppUtils.getDensity(context);
			strUrl = StringUtil.setUrlParam(strUrl, "w", nWindowWidth + "");
			strUrl = StringUtil.setUrlParam(strUrl, "d", fDpiDensity + "");
			strUrl = StringUtil.setUrlParam(strUrl, "imsi", conf.imsi);
			if (conf.isCmwap) {
				strUrl = StringUtil.setUrlParam(strUrl, "o", "1");
			} else {
				strUrl = StringUtil.setUrlParam(strUrl, "o", "0");
			}
			// userid is added only when an id exists and config marks the user as logged in;
			// channel is added only for a non-empty market.
			if (szUserID != null && szUserID.length() > 0) {
				if (conf.loggedIn)
					strUrl = StringUtil.setUrlParam(strUrl, "userid", szUserID);
			}
			if (conf.market != null && conf.market.length() > 0) {
				strUrl = StringUtil.setUrlParam(strUrl, "channel", conf.market);
			}

		}
		return strUrl;
	}

	
	/**
	 * Nothing is shown for a null or empty number, or for one that is empty after cleanup.
	 */
	public static void showDialPhone(final Context context, final String szPhoneNumber) {
		if (szPhoneNumber != null && szPhoneNumber.length() > 0) {
			// The number is trimmed and stripped of every space, so " 12 34 " becomes "1234". The
			// first "{1}" in the resource template is then replaced with it.
			String szNumber = szPhoneNumber.trim().replaceAll(" ", "");
			if (szNumber != null && szNumber.length() > 0) {
				String szMessage = StringUtil.replaceFirst(context.getString(R.string.mainview_dial_number_confirm), "{1}", szNumber);
				// Uses the untitled confirm variant with no cancel action, so only OK reaches
				// DialClickListener.
				DialogUtils.showConfirmDlg(context, null, szMessage, new DialClickListener(szNumber, context), null);
			}
		}
	}
	

	/**
	 * tab_home returns null without logging, while other unmapped ids such as tab_pic and tab_book
	 * log an error and also return null. Missing service entries fall back to "", except for the
	 * video tab, which has its own default path.
	 */
	public static String getTabHomeUrl(final Context context, int nResId) {
		AppConfig conf = AppConfig.getInstance(context);
		String strHomeUrl = null;
		switch (nResId) {
		case R.id.tab_home:
			break;

		case R.id.tab_webpage:
			strHomeUrl = conf.getServiceEntry("home_webpage", "");
			break;

		case R.id.tab_news:
			strHomeUrl = conf.getServiceEntry("home_news", "");
			break;

		case R.id.tab_music:
			strHomeUrl = conf.getServiceEntry("home_music", "");
			// The WAP-specific music home replaces the normal one only when the config is not OMS
			// and the connection is CMWAP.
			if (!conf.isOms && AppUtils.isCmwap(context)) {
				strHomeUrl = conf.getServiceEntry("home_music_android_wap", "");
			}
			break;

		case R.id.tab_shiping:
			strHomeUrl = conf.getServiceEntry("home_shiping", "/portal/shiping.action");
			break;

		default:
			Log.e("ViewUtils", "Invalid tab id: " + nResId);
			break;
		}

		return strHomeUrl;
	}

	/**
	 * A null or unrecognised code is logged and yields 0, which matches no tab.
	 */
	public static int searchTypeToTabResId(String strSearchType) {
		if (strSearchType != null) {
			if ("0".equals(strSearchType)) {
				return R.id.tab_webpage;
			}
			if ("1".equals(strSearchType)) {
				return R.id.tab_news;
			}
			if ("4".equals(strSearchType)) {
				return R.id.tab_music;
			}
			if ("6".equals(strSearchType)) {
				return R.id.tab_shiping;
			}
			if ("7".equals(strSearchType)) {
				return R.id.tab_pic;
			}
			if ("8".equals(strSearchType)) {
				return R.id.tab_book;
			}
		}
		Log.e("ViewUtils", "Invalid searchType: " + strSearchType);
		return 0;
	}

	/**
	 * Delegates with empty field, parent_id and style.
	 */
	public static void showShare(final Context context, DataFetcher fetcher, final String strContent,
			final boolean allGroups) {
		showShare("", "", "", context, fetcher, strContent);
	}

	/**
	 * Returns without showing anything when context or strContent is null.
	 */
	public static void showShare(final String field, final String parent_id, final String style,
			final Context context, DataFetcher fetcher, final String strContent) {

		if (context == null)
			return;

		if (strContent == null)
			return;

		final String[] items = new String[] {
				context.getString(R.string.mainview_share_weibo), context.getString(R.string.mainview_share_sms),
				context.getString(R.string.mainview_share_email) };

		Log.e("ViewUtils", "strContent:" + strContent);

		// an image path may be embedded in the content as "[path=...]"
		String imgPath = "";
		String newContent;
		// An embedded image path is split out of the content. For example, "abc[path=/a.png]def"
		// gives imgPath "/a.png" and newContent "abcdef".
		if (strContent.contains("[path=")) {
			imgPath = strContent.substring(strContent.indexOf("[path=") + 6);
			if (imgPath != null && imgPath.length() > 0) {
				imgPath = imgPath.substring(0, imgPath.indexOf("]"));
			}
			newContent = strContent.replace("[path=" + imgPath + "]", "");
		} else {
			newContent = strContent;
		}

		Log.e("ViewUtils", "showShare imgPath:" + imgPath);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.mainview_share_choose_type_title);
		// The chooser lists weibo, SMS and email in that order. Its listener receives the cleaned
		// content, the image path, the three share fields and the fetcher.
		builder.setItems(items, new ShareDialogListener(context, newContent, field, parent_id, style, imgPath, fetcher));
		builder.setNegativeButton(R.string.btn_cancel, new CancelDialogListener());
		AlertDialog alert = builder.create();
		alert.show();

	}

}
