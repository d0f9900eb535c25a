/*
 * Shows the details of one song from a music service and offers actions on it through the options
 * menu. On creation it reads the content id, group code and title from the launching intent, binds
 * the download service, shows a loading dialog and sends an init request; TransportListener stores
 * the session values from that reply and posts MSG_TYPE_INIT_OK, after which a content-info
 * request goes out through Listener. Listener keeps that reply in response, and its control flags
 * decide which menu entries appear. The later actions (online play, ringtone and DCF download,
 * setting a tone) read their ids and URLs from that stored response. Network callbacks build no
 * dialogs: they set fields such as mErrInfo or mToneInfo and post a message code to mHandler,
 * which shows the matching dialog on the main thread.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.download.DownloadItem;
import com.welrerio.panguso.mobilemusic.download.DownloadList;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.persistent.HistoryItem;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentException;
import com.welrerio.panguso.mobilemusic.transportservice.MobileMusicTransportService;
import com.welrerio.panguso.mobilemusic.transportservice.Request;
import com.welrerio.panguso.mobilemusic.transportservice.Request.RequestType;
import com.welrerio.panguso.mobilemusic.transportservice.RequestBuilder;
import com.welrerio.panguso.mobilemusic.transportservice.Response;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MusicItem;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.ActivityRegistry;

/**
 * Implements the onSub* hooks of AbstractMusicActivity rather than overriding the Activity
 * lifecycle methods directly.
 */
public class MobileMusicMusicInfoActivity extends AbstractMusicActivity {

	/**
	 * Tag names looked up in the content-info response; the same strings also serve as extra keys
	 * when downloadDcf hands the values to DownloadDcfActivity.
	 */
	static final String TAG_CONTENT_ID = "contentid";
	static final String TAG_GROUP_CODE = "groupcode";
	static final String TAG_D2_PROMPT = "d2prompt";
	static final String TAG_D2_SIZE = "d2size";
	static final String TAG_D2_URL = "d2url";
	static final String TAG_ATTACH_ID = "attachid";
	static final String TAG_TOPIC = "topic";

	/**
	 * Description, artistName and songName are filled by Listener from the content-info reply and
	 * copied into the three TextViews when mHandler handles REFRESH.
	 */
	String Description;
	String artistName;
	String songName;
	/**
	 * Name of the last request sent through Listener, set just before sendRequest;
	 * Listener.taskFailed reads it to pick a failure dialog, because the failure callback gets no
	 * Response to inspect.
	 */
	String requestType;
	
	TextView mDescription;
	TextView mArtistView;
	TextView mSongView;

	private LayoutInflater inflate;

	/**
	 * Title from the launching intent; when it is null or empty, REFRESH replaces the window title
	 * with the text from getMember.
	 */
	String mTopic;

	private TextView mMessageView;

	/**
	 * Each string spells the RequestType name it stands for, so it can be compared with the
	 * request type text of a Response and with requestType.
	 */
	private static final String getToneInfo = "REQ_TYPE_GET_TONE_INFO";
	private static final String ordertoneType = "REQ_TYPE_ORDER_TONE";
	private static final String useonlineType = "REQ_TYPE_USE_ONLINE_MUSIC";
	private static final String settoneType = "REQ_TYPE_SET_TONE";

	private static final String contentType = "REQ_TYPE_GET_CONTENT_INFO";

	private static final String contentid = "contentid";

	private static final String groupcode = "groupcode";

	/**
	 * Read once when the activity object is constructed, before sendInitRequest calls
	 * getDefaultUA, so requests using this field send the user agent InitServiceInfo held at that
	 * moment; getToneInfo reads the current value instead.
	 */
	String ua = InitServiceInfo.getUserAgent();

	private static final String TitleName = "TitleName"; //$NON-NLS-1$

	private static final String OnlinePlayUrl = "OnlinePlayUrl"; //$NON-NLS-1$

	private static final String OnlinePlayName = "OnlinePlayName"; //$NON-NLS-1$

	private static final long CONNECT_TIME_OUT_MILLIS = 35000L;

	private String netInterface = null;

	private Request req;

	final static MyLogger logger = MyLogger.getLogger("MobileMusicMusicInfoActivity");

	private MusicDao mMusicDao;

	private String mContentId;
	private String mGroupCode;

	/**
	 * Message codes handled by mHandler; they share one what-space with the MSG_TYPE_* codes (10
	 * to 16), so every value must stay distinct or two switch cases would catch each other's
	 * messages.
	 */
	private final int REFRESH = 0;
	private final int RETURN = 1;
	private final int FAIL = 3;
	private final int SUCCESS = 4;
	private final int REGTONE = 5;
	private final int REGFAIL = 6;
	private final int REGSUCCESS = 7;
	private final int QUIT = 8;
	private final int GET_TONE_INFO_OK = 9;

	/**
	 * Set to true only when MSG_TYPE_INIT_OK arrives.
	 */
	boolean mIsInit = false;

	/**
	 * Membership codes stored by TransportListener through setMemberInfoCode and mapped to a label
	 * by getMember.
	 */
	public static final int NONMEMBER = 0;
	public static final int NORMALMEMBER = 1;
	public static final int HIGHMEMBER = 2;

	/**
	 * Item ids for the options menu; onCreateOptionsMenu adds only some of them, while
	 * onOptionsItemSelected handles most of them.
	 */
	public static final int MENU_ONLINE_PLAY = 0;
	public static final int MENU_DOWNLOAD_DCF = 1;
	public static final int MENU_DOWNLOAD_RINGTONE = 2;
	public static final int MENU_ADD_RINGTONE_TO_DOWNLOADLIST = 3;
	public static final int MENU_SET_TONE = 4;
	public static final int MENU_ONLINE_LIST = 5;
	public static final int MENU_SHOW_LOCAL_MUSIC = 6;
	public static final int MENU_MEMBER_AREA = 7;
	public static final int MENU_DOWNLOAD_LIST = 8;
	public static final int MENU_ORDER_ONLINE = 9;
	public static final int MENU_HELP = 10;
	public static final int MENU_LOCAL_LIST = 11;

	private final int MSG_DOWNLOAD_START = 100;
	private final int MSG_DOWNLOAD_FINISH = 101;
	private final int MSG_DOWNLOAD_PROGRESS = 102;
	private final int MSG_DOWNLOAD_FAILED = 103;
	private final int MSG_DOWNLOAD_CANCEL = 104;
	/**
	 * Public message codes for the init phase, posted by TransportListener and handled in
	 * mHandler.
	 */
	public static final int MSG_TYPE_INIT_FAIL = 10;
	public static final int MSG_TYPE_INIT_OK = 11;
	public static final int MSG_TYPE_INIT_CANCEL = 12;
	public static final int MSG_TYPE_OPEN_GPRS_OK = 13;
	public static final int MSG_TYPE_OPEN_GPRS_FAIL = 14;
	public static final int MSG_TYPE_CONNECT_TIME_OUT = 15;

	public static final int MSG_TYPE_FAIL = 16;

	/**
	 * Waiting dialog shown by the per-action requests; its cancel button cancels the running task
	 * but leaves the screen open.
	 */
	AlertDialog mWaitingDialog = null;

	private final int mTimeOut = 1000;
	public static final int REQUEST_CODE_OPEN_CONNECTION = 1;
	/**
	 * String of '0' and '1' flags from the content-info reply; null means the content has not
	 * loaded yet, which both onCreateOptionsMenu and onSubResume rely on.
	 */
	String control = null;
	/**
	 * Prompt text from the tone-info reply, shown by GET_TONE_INFO_OK.
	 */
	String mToneInfo = null;
	DownloadService m_ds = null;
	DownloadList m_list = null;
	boolean m_isBound = false;
	private PersistentDao m_pDao = null;

	/**
	 * Result of the last checkIfRingtoneHasDownload call, held in a field so the confirm dialog's
	 * OK handler can read and replace it.
	 */
	DownloadItem m_downloadItem = null;
	/**
	 * Resolved once when the class loads; the literal fallback is used only if the platform path
	 * comes back null.
	 */
	public static final String SDCARD = (Environment.getExternalStorageDirectory()
			.getAbsolutePath() == null) ? "/sdcard" : Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	public static final String LOCAL = (Environment.getDataDirectory().getAbsolutePath() == null) ? "/data"
			: Environment.getDataDirectory().getAbsolutePath();

	/**
	 * Directory chosen for a new ringtone download, SD storage first and internal storage when SD
	 * space is short.
	 */
	String m_storeDir = null;

	/**
	 * Text shown by the FAIL and MSG_TYPE_FAIL dialogs; the listeners set it before posting those
	 * messages.
	 */
	String mErrInfo = null;

	private Bundle extras;

	private Request mMobileMusicOrderOnlineMusicRequest;

	/**
	 * Loading dialog shown from onSubCreate until the first content reply; unlike mWaitingDialog,
	 * its cancel button also closes the screen.
	 */
	AlertDialog mAlertDialog;
	MobileMusicTransportService ts;
	private Listener ls;
	private TransportListener tls;
	/**
	 * Last content-info reply; the menu actions, SetTone, getToneInfo and the download code read
	 * ids, URLs and sizes from it, so they assume REFRESH has already run.
	 */
	Response response;
	private View mView;


	/**
	 * Set by onSubResume and cleared by onSubPause; the delayed menu opener checks it so the menu
	 * does not pop up over a screen that went to the background.
	 */
	boolean mIsActivityShowing = false;
	private boolean isDialogShowing;
	/**
	 * The one confirm or info dialog the activity currently owns; each builder dismisses the old
	 * one before replacing the reference, so only one is visible, and onSubResume checks it before
	 * opening the menu.
	 */
	AlertDialog confirmDialog = null;

	/**
	 * m_ds and m_list stay null and m_isBound false until the binder arrives, so any code that
	 * touches the download list needs the service connected first.
	 */
	private ServiceConnection m_connection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			m_ds = ((DownloadService.LocalBinder) service).getService();
			m_list = m_ds.getDownloadList();
			m_isBound = true;
		}

		public void onServiceDisconnected(ComponentName arg0) {
			m_ds = null;
			m_isBound = false;
		}
	};

	/**
	 * Needs the launching intent to carry extras, since getExtras() returns null otherwise; a
	 * missing TitleName leaves mTopic null and the title is filled in later by REFRESH.
	 */
	private void getContentDataFromIntent() {

		extras = getIntent().getExtras();
		mContentId = extras.getString(contentid);
		mGroupCode = extras.getString(groupcode);
		mTopic = extras.getString(TitleName);
		setTitle(mTopic);
	}

	/**
	 * Overwrites the shared user agent and platform version with fixed defaults, which the init
	 * request then reads.
	 */
	private void getDefaultUA() {
		InitServiceInfo.setUserAgent("OMSPhone");
		InitServiceInfo.PLATFORM_VERSION = "2.0";
	}

	/**
	 * Builds the title text followed by the member label in parentheses; a code other than the
	 * three known ones leaves the label empty, giving empty parentheses.
	 */
	final String getMember() {
		String str = "";
		switch (InitServiceInfo.getMemberInfoCode()) {
		case NONMEMBER:
			str = getText(R.string.non_member).toString();
			break;
		case NORMALMEMBER:
			str = getText(R.string.normal_member).toString();
			break;
		case HIGHMEMBER:
			str = getText(R.string.high_member).toString();
			break;
		default:
			break;
		}
		str = getText(R.string.title_music_info) + "(" + str + ")";
		return str;
	}

	/**
	 * Only the first element with the tag counts, and only its first child's value; no match, or
	 * an element with no children such as an empty tag, gives null.
	 */
	private String getValueByTag(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		if (nodes == null || nodes.getLength() == 0) {
			return null;
		}
		Node child = nodes.item(0).getFirstChild();
		return child == null ? null : child.getNodeValue();
	}

	/**
	 * Created with the activity on the main thread, so every case below runs there; the listeners
	 * only post codes and set fields, and the dialogs are built here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("MobileMusicMusicInfoActivity", "---handler msg.what: " + msg.what);
			switch (msg.what) {
			// Both the init failure and the connect time-out end the screen after a short toast.
			case MSG_TYPE_INIT_FAIL:
			case MSG_TYPE_CONNECT_TIME_OUT:
				try {
					mHandler.removeMessages(MSG_TYPE_CONNECT_TIME_OUT);
					Toast.makeText(MobileMusicMusicInfoActivity.this, R.string.connectfailtolocal,
							0).show();
					mAlertDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// finish() sits outside the try, so the screen closes even if dismissing the
				// loading dialog throws.
				finish();
				break;
			// After init succeeds the content-info request follows at once; the loading dialog
			// from onSubCreate stays up until Listener dismisses it.
			case MSG_TYPE_INIT_OK:
				mHandler.removeMessages(MSG_TYPE_CONNECT_TIME_OUT);
				mIsInit = true;
				refreshUI();
				sendGetContentInfoRequest();
				break;
			// Init reply carried an error or no member value; the dialog shows mErrInfo and its OK
			// button closes the screen, since nothing can load without init.
			case MSG_TYPE_FAIL:
				try {
					if (mAlertDialog.isShowing()) {
						mAlertDialog.dismiss();
					}

					// Each case dismisses the previous confirm dialog before building a new one,
					// so a later message replaces an earlier dialog instead of stacking on it.
					if (confirmDialog != null) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
					}
					confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this)
							.setMessage(mErrInfo).setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(android.R.string.ok, new OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {
									finish();
								}
							}).setCancelable(false).create();

					confirmDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Service start error; like the init failures, its only button closes the screen.
			case QUIT:
				try {
					if (confirmDialog != null) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
					}
					confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this)
							.setTitle(R.string.service_start_error_title)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(R.string.service_start_error_msg)
							.setPositiveButton(android.R.string.ok, new OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {
									finish();
								}
							}).setCancelable(false).create();

					confirmDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Copies the parsed song fields into the views; the title is replaced only when the
			// intent gave none.
			case REFRESH:
				mDescription.setText(Description);
				mArtistView.setText(artistName);
				mSongView.setText(songName);
				if (mTopic == null || mTopic.length() <= 0) {
					setTitle(getMember());
				}
				try {
					// Pops the menu open as soon as the data is shown, because the song actions
					// are offered only there; any exception is logged and ignored.
					openOptionsMenu();
				} catch (Exception e) {
					logger.e("get() Exception: ", e);
				}
				break;
			// The content could not be loaded or had no control flags, so the OK button closes the
			// screen.
			case RETURN:
				try {
					if (confirmDialog != null) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
					}

					confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this)
							.setTitle(R.string.getfail).setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(android.R.string.ok, new OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {
									finish();
								}
							}).setCancelable(false).create();
					confirmDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Failure of a single action: shows mErrInfo, and the empty OK handler leaves the
			// screen open so the user can try something else.
			case FAIL:
				try {

					if (confirmDialog != null) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
					}

					confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this)
							.setMessage(mErrInfo).setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(android.R.string.ok, new OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).setCancelable(false).create();
					confirmDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Shown when the set-tone reply carries the success message code.
			case SUCCESS: {
				try {
					if (confirmDialog != null) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
					}
					confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this)
							.setMessage(R.string.settonesuccess)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(android.R.string.ok, new OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).setCancelable(false).create();
					confirmDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			// Shows the tone prompt; OK continues with SetTone, No drops the flow.
			case GET_TONE_INFO_OK:

				try {
					if (confirmDialog != null) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
					}
					confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert).setMessage(mToneInfo)
							.setPositiveButton(android.R.string.ok, new OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {
									SetTone();
								}
							}).setNegativeButton(android.R.string.no, new OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).setCancelable(false).create();
					confirmDialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Posted when the set-tone reply says the user is not registered; OK sends the order
			// request through REGTone.
			case REGTONE: {
				try {
					if (confirmDialog != null) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
					}
					confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this)
							.setMessage(R.string.registertone)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok, new OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {
									REGTone();
								}
							}).setNegativeButton(android.R.string.no, new OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).setCancelable(false).create();
					confirmDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
				break;

			// Order failed or the order request failed outright; the flow ends here.
			case REGFAIL:
				try {
					if (confirmDialog != null) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
					}
					confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this)
							.setMessage(R.string.registerfail)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(android.R.string.ok, new OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).setCancelable(false).create();

					confirmDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// After a successful order, OK runs SetTone again, finishing the flow that REGTONE
			// interrupted.
			case REGSUCCESS:
				try {
					if (confirmDialog != null) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
					}
					confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this)
							.setMessage(R.string.registersuccess)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok, new OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {
									SetTone();
								}
							}).setCancelable(false).create();
					confirmDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Sends an order request for the current content id; requestType is left unchanged here, so a
	 * failure is handled according to whichever request set it last.
	 */
	public void REGOnline() {
		logger.v("REGOnline() ---> Enter");
		try {

			ts = MobileMusicTransportService.getInstance(MobileMusicMusicInfoActivity.this);
			ls = new Listener(MobileMusicMusicInfoActivity.this);
			ts.setListener(ls);
			ts.setTimeOut(20000);

			long timeinMillis = System.currentTimeMillis();
			// The same string goes into getRandKey and the "timestep" header, so both must come
			// from this one call.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = df.format(timeinMillis);

			mMobileMusicOrderOnlineMusicRequest = RequestBuilder
					.build(RequestType.REQ_TYPE_ORDER_ONLINE_MUSIC);
			mMobileMusicOrderOnlineMusicRequest.addParameter("contentid", mContentId);

			mMobileMusicOrderOnlineMusicRequest.addParameter("ua", ua);

			mMobileMusicOrderOnlineMusicRequest.addHeader("channel", "2378");

			mMobileMusicOrderOnlineMusicRequest.addHeader("mdn", InitServiceInfo.getMDN());
			mMobileMusicOrderOnlineMusicRequest.addHeader("mode", InitServiceInfo.getMode());

			// This three-argument getRandKey gets a null content id here, while SetTone passes the
			// content id and REGTone uses the two-argument form.
			String randkey = InitServiceInfo.getRandKey(InitServiceInfo.getMDN(), null, time);
			mMobileMusicOrderOnlineMusicRequest.addHeader("randkey", randkey);
			mMobileMusicOrderOnlineMusicRequest.addHeader("timestep", time);
			ts.sendRequest(mMobileMusicOrderOnlineMusicRequest);
			// The waiting dialog opens after the send call returns; Listener.taskCompleted or
			// taskFailed dismisses it.
			startWaitingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.v("REGOnline() ---> Exit");
	}

	/**
	 * Sends the tone order request; its reply is handled in Listener's ordertoneType branch, which
	 * posts REGSUCCESS or REGFAIL.
	 */
	public void REGTone() {
		logger.v("REGTone() ---> Enter");
		try {
			ts = MobileMusicTransportService.getInstance(MobileMusicMusicInfoActivity.this);
			ls = new Listener(MobileMusicMusicInfoActivity.this);
			ts.setListener(ls);

			// Local variable that hides the req field, so the field still holds the content-info
			// request.
			Request req = RequestBuilder.build(RequestType.REQ_TYPE_ORDER_TONE);
			long timeinMillis = System.currentTimeMillis();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = df.format(timeinMillis);

			req.addParameter("ua", ua);
			req.addHeader("channel", "2378");
			// Unlike SetTone, the key is built from the MDN and the timestamp only, and no content
			// id is sent.
			String key = InitServiceInfo.getRandKey(InitServiceInfo.getMDN(), time);

			req.addHeader("mdn", InitServiceInfo.getMDN());
			req.addHeader("mode", InitServiceInfo.getMode());
			req.addHeader("randkey", key);
			req.addHeader("timestep", time);
			// Set before sending, so taskFailed maps a failure of this request to REGFAIL.
			requestType = ordertoneType;
			ts.sendRequest(req);
			startWaitingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.v("REGTone() ---> Exit");

	}

	/**
	 * Asks the server to set the current song as the user's tone; the content id comes from
	 * response, so this runs only after the content-info reply, and any exception inside is
	 * printed and nothing else is shown.
	 */
	public void SetTone() {
		logger.v("SetTone() ---> Enter");
		try {

			ts = MobileMusicTransportService.getInstance(MobileMusicMusicInfoActivity.this);
			ls = new Listener(MobileMusicMusicInfoActivity.this);
			ts.setListener(ls);
			ts.setTimeOut(20000);

			Request req = RequestBuilder.build(RequestType.REQ_TYPE_SET_TONE);
			long timeinMillis = System.currentTimeMillis();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = df.format(timeinMillis);

			req.addParameter("ua", ua);

			req.addHeader("channel", "2378");

			// The same content id goes into the parameter and into the randkey together with the
			// timestamp that is sent as timestep.
			req.addParameter("contentid", response.getValueByTag(TAG_CONTENT_ID));
			String key = InitServiceInfo.getRandKey(InitServiceInfo.getMDN(),
					response.getValueByTag(TAG_CONTENT_ID), time);

			req.addHeader("mdn", InitServiceInfo.getMDN());
			req.addHeader("mode", InitServiceInfo.getMode());
			req.addHeader("randkey", key);
			req.addHeader("timestep", time);
			// Set before sending, so taskFailed turns a failure into the FAIL dialog with the
			// settonefail text.
			requestType = settoneType;
			ts.sendRequest(req);
			startWaitingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.v("SetTone() ---> Exit");

	}

	/**
	 * Needs the download service to be bound, because checkIfRingtoneHasDownload reads m_list and
	 * the OK handler uses m_ds, both set only in onServiceConnected.
	 */
	public void addRingToneToDownloadList() {

		m_downloadItem = checkIfRingtoneHasDownload();
		// Status 5 is the value checkIfRingtoneHasDownload gives entries made for files found on
		// disk; if such a file still exists, the user is offered the download tabs (tab 1) instead
		// of a second download.
		if (m_downloadItem != null && m_downloadItem.getStatus() == 5) {
			if (new File(m_downloadItem.getFileName()).exists()) {
				showQuestionDialog(R.string.add_download, R.string.download_has_done, true);
				return;
			}
		}

		// Confirm dialog whose message is the d1prompt text; the download starts only from its OK
		// button.
		confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this).create();

		confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// URL and file name are recomputed from response when the button is
						// pressed, matching what checkIfRingtoneHasDownload used.
						String url = response.getValueByTag("d1url");
						String filename = getRingtoneFileName(response.getValueByTag(TAG_TOPIC), url);
						if (m_downloadItem == null) {
							m_storeDir = InitServiceInfo.getSDRingtoneStoreDIR();
							logger.d("storeDir:" + m_storeDir);
							long sd_space = MusicUtils.getFreeSpace(SDCARD);
							logger.d("sd_space[2]:" + sd_space + ";Limitation:"
									+ MusicUtils.SD_SPACE_LIMITATION);
							// The free space is divided by 1024 before comparing with the limits,
							// so 5,242,880 becomes 5120; SD storage is tried first, then internal
							// storage, and when both fall short the no_space dialog ends the
							// attempt.
							if (sd_space / 1024 < MusicUtils.SD_SPACE_LIMITATION) {
								m_storeDir = InitServiceInfo.getLocalRingtoneStoreDIR();
								logger.d("storeDir2:" + m_storeDir);
								long local_space = MusicUtils.getFreeSpace(LOCAL);
								logger.d("local_space[2]:" + local_space + ";Limitation:"
										+ MusicUtils.LOCAL_SPACE_LIMITATION);
								if (local_space / 1024 < MusicUtils.LOCAL_SPACE_LIMITATION) {
									showConfirmDialog(R.string.no_space);
									return;
								}
							}
							// New entries get id -1 and status 4, with 0 in the slot where
							// checkIfRingtoneHasDownload passes an existing file's length; new
							// Long throws NumberFormatException if d1size is missing or not a
							// number, and that exception is not caught here.
							m_downloadItem = new DownloadItem(-1, 4, url,
									new Date().getTime(), m_storeDir + filename, response
											.getValueByTag(TAG_TOPIC), new Long(response
											.getValueByTag("d1size")), 0, -100,
									response.getValueByTag(TAG_CONTENT_ID), response
											.getValueByTag(TAG_GROUP_CODE), response
											.getValueByTag(TAG_ATTACH_ID));
							try {
								// Status 2 when the service reports a download already running, so
								// the item only joins the list; otherwise status 1, and the
								// download starts at once.
								if (m_ds.isDownloading()) {
									m_downloadItem.setStatus(2);
									m_list.addItem(m_downloadItem);
								} else {
									m_downloadItem.setStatus(1);
									m_list.addItem(m_downloadItem);
									m_ds.startDownloadTask(m_downloadItem);

								}
								// Opens the download screen on tab 0 after the item has been
								// added.
								Intent mIntent = new Intent(MobileMusicMusicInfoActivity.this,
										DownloadTabHostActivity.class);
								mIntent
										.putExtra(
												"oms.mmarket.mobilemusic.completeRunninglist.launchType",
												"oms.mmarket.mobilemusic.completeRunninglist.normal");
								mIntent.putExtra(
										"oms.mobilemusic.DownloadTabHostActivity.tabspec",
										0);
								startActivity(mIntent);
							} catch (PersistentException e) {
								showQuestionDialog(R.string.add_download,
										R.string.download_add_to_list_fail, false);
							}
						} else {
							// An entry for this file name is already in the list, though not both
							// in status 5 and present on disk, so no second entry is added.
							showQuestionDialog(R.string.add_download,
									R.string.download_add_dcf_to_list, false);
						}

					}
				});
		confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(android.R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		confirmDialog.setTitle(R.string.title_download);
		confirmDialog.setMessage(response.getValueByTag("d1prompt"));
		confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);
		// Not cancelable, so only the two buttons can close it.
		confirmDialog.setCancelable(false);

		try {
			confirmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks for the ringtone under the same file name in both storage places, in the download list
	 * first and then on disk.
	 */
	public DownloadItem checkIfRingtoneHasDownload() {
		DownloadItem item = null;
		String url = response.getValueByTag("d1url");
		String filename = getRingtoneFileName(response.getValueByTag(TAG_TOPIC), url);
		String filePath1 = InitServiceInfo.getSDRingtoneStoreDIR() + filename;
		File file1 = new File(filePath1);
		item = m_list.getItemByFileName(filePath1); // 查看SD上是否有同名的铃声文件和在下载列表中
		String filePath2 = InitServiceInfo.getLocalRingtoneStoreDIR() + filename;
		File file2 = new File(filePath2);
		DownloadItem item2 = m_list.getItemByFileName(filePath2); // 查看手机本地存储是否有同名的铃声文件和在下载列表中
		// Order: a list entry for the SD path, then one for the local path, then an SD file on
		// disk, then a local file; a file found on disk gets a new status-5 entry with its length
		// that is added to the list, and null is returned when none of the four match.
		if (item == null) {
			if (item2 != null) {
				// 手机本地存储中有同名铃声文件
				item = item2;
			} else if (file1.exists()) {
				// 同名铃声文件存在而同名铃声不存在
				item = new DownloadItem(-1, 5,
						url,
						new Date().getTime(),
						InitServiceInfo.getSDRingtoneStoreDIR() + filename,
						response.getValueByTag(TAG_TOPIC),
						new Long(response
								.getValueByTag("d1size")),
						file1.length(), -100, response
								.getValueByTag(TAG_CONTENT_ID),
						response.getValueByTag(TAG_GROUP_CODE),
						response.getValueByTag(TAG_ATTACH_ID));
				// A failure to store the entry is only printed; the item is still returned, so the
				// caller treats the file as present.
				try {
					m_list.addItem(item);
				} catch (PersistentException e) {
					e.printStackTrace();
				}
			} else if (file2.exists()) {
				// 手机本地存储中有同名铃声文件
				item = new DownloadItem(-1, 5,
						url,
						new Date().getTime(),
						InitServiceInfo.getLocalRingtoneStoreDIR() + filename,
						response.getValueByTag(TAG_TOPIC),
						new Long(response
								.getValueByTag("d1size")), file2
								.length(), -100, response
								.getValueByTag(TAG_CONTENT_ID),
						response.getValueByTag(TAG_GROUP_CODE),
						response.getValueByTag(TAG_ATTACH_ID));
				try {
					m_list.addItem(item);
				} catch (PersistentException e) {
					e.printStackTrace();
				}
			}
		}
		return item;
	}

	/**
	 * Topic plus the URL's text from its last dot, with both slash kinds turned into underscores;
	 * "Hello(Adele)" with ".../song.mp3" gives "Hello(Adele).mp3", a URL whose last dot is in the
	 * host gives a name like "Hello(Adele).com_song", and a URL with no dot makes substring(-1)
	 * throw.
	 */
	private String getRingtoneFileName(String topic, String url) {
		String name = topic + url.substring(url.lastIndexOf("."));
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Hands the DCF download details from response to DownloadDcfActivity, which does the download
	 * itself.
	 */
	public void downloadDcf() {

		Intent intent = new Intent(MobileMusicMusicInfoActivity.this, DownloadDcfActivity.class);

		intent.putExtra(TAG_CONTENT_ID, response.getValueByTag(TAG_CONTENT_ID));
		Log.e("Tunk",
				"------downloadDcf------contentID:"
						+ response.getValueByTag(TAG_CONTENT_ID));
		intent.putExtra(TAG_GROUP_CODE, response.getValueByTag(TAG_GROUP_CODE));

		intent.putExtra(TAG_TOPIC, response.getValueByTag(TAG_TOPIC));

		intent.putExtra(TAG_D2_PROMPT, response.getValueByTag(TAG_D2_PROMPT));
		// Parsed here so the extra is a long; a missing or non-numeric d2size throws
		// NumberFormatException before the activity starts.
		intent.putExtra(TAG_D2_SIZE,
				new Long(response.getValueByTag(TAG_D2_SIZE)).longValue());
		intent.putExtra(TAG_D2_URL, response.getValueByTag(TAG_D2_URL));

		intent.putExtra(TAG_ATTACH_ID, response.getValueByTag(TAG_ATTACH_ID));

		startActivity(intent);
	}

	/**
	 * Unlike the other action senders, this reads the user agent live and sends no mode, randkey
	 * or timestep headers.
	 */
	public void getToneInfo() {
		logger.v("getToneInfo() ---> Enter");
		try {
			ts = MobileMusicTransportService.getInstance(MobileMusicMusicInfoActivity.this);
			ls = new Listener(MobileMusicMusicInfoActivity.this);
			ts.setListener(ls);
			ts.setTimeOut(20000);

			Request mRequest = RequestBuilder.build(RequestType.REQ_TYPE_GET_TONE_INFO);
			mRequest.addParameter("contentid", response.getValueByTag(TAG_CONTENT_ID));
			mRequest.addParameter("ua", InitServiceInfo.getUserAgent());
			mRequest.addHeader("channel", "2378");
			mRequest.addHeader("mdn", InitServiceInfo.getMDN());
			// Set before sending, though taskFailed has no branch for this type, so a failure only
			// closes the waiting dialog.
			requestType = getToneInfo;
			ts.sendRequest(mRequest);
			startWaitingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.v("getToneInfo() ---> Exit");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		logger.v("onCreateOptionsMenu() ---> Enter");

		super.onCreateOptionsMenu(menu);
		// Returning false keeps the menu from showing until the content reply has set control.
		if (control == null) {
			logger.v("onCreateOptionsMenu(), control is null");
			Toast.makeText(MobileMusicMusicInfoActivity.this, R.string.pls_refresh_page, 0).show();
			return false;
		} else {
			logger.v("onCreateOptionsMenu(), control is: " + control);
			// Each position of control gates one entry: 0 online play, 1 set tone, 2 ringtone
			// download, 3 DCF download; "1010" shows online play and ringtone download. control
			// needs at least four characters, or substring throws.
			if (control.substring(0, 1).equals("1")) {
				menu.add(0, MENU_ONLINE_PLAY, 0, R.string.menu_onlineplaying1).setIcon(
						getResources().getDrawable(R.drawable.cmcc_toolbar_music_play));
			}
			if (control.substring(3, 4).equals("1")) {
				menu.add(0, MENU_DOWNLOAD_DCF, 0, R.string.menu_onlineplaying2).setIcon(
						getResources().getDrawable(R.drawable.cmcc_toolbar_music_download));
			}
			if (control.substring(2, 3).equals("1")) {
				menu.add(0, MENU_DOWNLOAD_RINGTONE, 0, R.string.menu_onlineplaying3).setIcon(
						getResources().getDrawable(R.drawable.cmcc_toolbar_music_ringtong));
			}
			if (control.substring(1, 2).equals("1")) {
				menu.add(0, MENU_SET_TONE, 0, R.string.menu_onlineplaying4).setIcon(
						getResources().getDrawable(R.drawable.cmcc_toolbar_music_colorring));
			}

			// These three entries appear whatever the flags say.
			menu.add(0, MENU_ONLINE_LIST, 0, R.string.online_playlist).setIcon(
					getResources().getDrawable(R.drawable.cmcc_toolbar_music_playlist));

			menu.add(0, MENU_DOWNLOAD_LIST, 0, R.string.main_onlinemenu_4).setIcon(
					getResources().getDrawable(R.drawable.cmcc_toolbar_group_dl));

			menu.add(0, MENU_HELP, 0, R.string.main_onlinemenu_8).setIcon(
					getResources().getDrawable(R.drawable.cmcc_toolbar_help));
		}

		logger.v("onCreateOptionsMenu() ---> Exit");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		// Records the song in history list 1, starts the player with that history, then reports
		// the play to the server in the background.
		case MENU_ONLINE_PLAY:

			mMusicDao = MusicDao.getInstance(this);
			HistoryItem historyItem = new HistoryItem();

			String topic = response.getValueByTag("topic");
			String contentID = response.getValueByTag("contentid");
			String artist, name;
			// Splits "Name(Artist)" at the last "(" and drops the final character as the closing
			// bracket; topic must be non-null, since this runs outside the try below.
			int index = topic.lastIndexOf("(");
			if (index != -1) {
				name = topic.substring(0, index);
				artist = topic.substring(index + 1, topic.length() - 1);
			} else {
				name = topic;
				artist = getText(R.string.nonartist).toString();
			}

			historyItem.setName(name);
			historyItem.setArtist(artist);
			historyItem.setContentID(contentID);

			String url = response.getValueByTag("purl");
			logger.d("Url with Proxy: " + url);
			historyItem.setUrl(url);
			historyItem.setCreateTime(new Date().getTime());

			try {
				ArrayList<MusicItem> list = new ArrayList<MusicItem>();
				// History list 1 is read here and also passed on as historyId, so the player sees
				// the same list.
				Cursor c = mMusicDao.getItemsFromHistory(1L);
				try {
				while (c.moveToNext()) {
					String cUrl, cName, cArtist;

					cUrl = c.getString(c.getColumnIndexOrThrow("url"));
					// Skips history entries with the same URL, ignoring case, so the current song
					// appears only once, at the end.
					if (url.equalsIgnoreCase(cUrl)) {
						continue;
					}
					cArtist = c.getString(c.getColumnIndexOrThrow("artist"));
					cName = c.getString(c.getColumnIndexOrThrow("name"));

					MusicItem musicItem = new MusicItem(-1L, cUrl, cName, cArtist, -1, "<unknown>",
							-1L);
					musicItem.contentID = c.getString(c
							.getColumnIndexOrThrow("contentid"));
					Log.e("Tunk", "------item contentID:" + musicItem.contentID);
					list.add(musicItem);
				}
				} finally {
					// The cursor is closed in finally, so it is released even if reading a column
					// throws.
					c.close();
				}
				// Appended last, so the position extra normally points at the new song.
				MusicItem musicItem = historyItem.generate();
				list.add(musicItem);
				mMusicDao.createHistoryItem(historyItem);

				Intent intent = new Intent(MobileMusicMusicInfoActivity.this,
						MobileMusicOnlinePlayingActivity.class);
				intent.putParcelableArrayListExtra("list", list);
				intent.putExtra("historyId", 1L);
				intent.putExtra("position", list.indexOf(musicItem));
				startActivity(intent);

				// The usage report runs on its own thread after the player starts, so playback
				// does not wait for it; it sets no listener of its own, so its reply goes to
				// whatever listener the transport service holds, and channel goes as a parameter
				// here rather than a header.
				Thread thread = new Thread() {
					public void run() {
						try {
							ts = MobileMusicTransportService
									.getInstance(MobileMusicMusicInfoActivity.this);
							Request request = RequestBuilder
									.build(RequestType.REQ_TYPE_USE_ONLINE_MUSIC);

							long timeinMillis = System.currentTimeMillis();
							SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
							String time = df.format(timeinMillis);

							String key = InitServiceInfo.getRandKey(InitServiceInfo.getMDN(),
									response.getValueByTag("contentid"), time);
							request.addHeader("mode",
									InitServiceInfo.getMode());
							request.addHeader("mdn",
									InitServiceInfo.getMDN());
							request.addHeader("timestep", time);
							request.addHeader("randkey", key);
							request.addParameter("ua", ua);
							request.addParameter("channel", "2378");
							request.addParameter("contentid", response
									.getValueByTag("contentid"));
							requestType = useonlineType;
							ts.sendRequest(request);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MENU_DOWNLOAD_DCF:
			downloadDcf();
			break;
		case MENU_DOWNLOAD_RINGTONE:
			// Checks the ringtone flag again before starting, in case the item is chosen while the
			// flag is '0'.
			if (this.control.substring(2, 3).equals("0")) {
				showConfirmDialog(R.string.no_ringtone_download);
			} else {
				addRingToneToDownloadList();
			}
			break;
		case MENU_ADD_RINGTONE_TO_DOWNLOADLIST:
			if (this.control.substring(2, 3).equals("0")) {
				showConfirmDialog(R.string.no_ringtone_download);
			} else {
				addRingToneToDownloadList();
			}
			break;
		case MENU_SET_TONE:
			getToneInfo();
			break;
		case MENU_LOCAL_LIST:
			Intent _intent = new Intent(this, PlaylistActivity.class);
			startActivity(_intent);
			break;
		case MENU_ONLINE_LIST:
			MusicUtils.StartPlayListActivity(this);
			break;
		case MENU_MEMBER_AREA:
			MusicUtils.StartMemberActivity(this);
			break;
		case MENU_DOWNLOAD_LIST:
			Intent mIntent = new Intent(this, DownloadTabHostActivity.class);
			mIntent.putExtra("oms.mmarket.mobilemusic.completeRunninglist.launchType",
					"oms.mmarket.mobilemusic.completeRunninglist.normal");
			startActivity(mIntent);
			break;
		case MENU_ORDER_ONLINE:
			MusicUtils.StartOrderOnlineActivity(this);
			break;
		case MENU_HELP:
			MusicUtils.StartHelpActivity(this);
			break;
		}
		return true;
	}

	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		logger.v("onSubCreate() ---> Enter");

		// Registered here and unregistered in onSubDestroy.
		ActivityRegistry.getInstance().register(this);

		setContentView(R.layout.mobilemusic_music_info);
		inflate = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		m_pDao = MusicDao.getInstance(this);

		getContentDataFromIntent();
		// m_ds and m_list remain null until onServiceConnected runs later, so nothing in this
		// method may use them.
		DownloadService.startService(this);
		bindService(new Intent(this, DownloadService.class), m_connection,
				Context.BIND_AUTO_CREATE);
		InitServiceInfo.prepareAllDir();

		mDescription = (TextView) findViewById(R.id.description);
		mArtistView = (TextView) findViewById(R.id.artist_name_value);
		mSongView = (TextView) findViewById(R.id.song_name_value);

		// Loading dialog for the init and content requests; it is built and shown before any
		// request is sent, because the listeners dismiss it.
		mView = inflate.inflate(R.layout.dialog_progress_circular, null);
		mMessageView = (TextView) mView.findViewById(R.id.text1);
		mMessageView.setText(R.string.load);

		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
		mAlertDialog.setView(mView);
		mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The screen closes only when cancelTask reports success; otherwise the
						// dialog closes and the request keeps running.
						if (ts.cancelTask()) {
							mHandler.removeMessages(MSG_TYPE_CONNECT_TIME_OUT);
							finish();
						}
					}
				});
		mAlertDialog.setCancelable(false);

		startDialog();

		View view1 = inflate.inflate(R.layout.dialog_progress_circular, null);
		TextView msg_view = (TextView) view1.findViewById(R.id.text1);
		msg_view.setText(R.string.load);

		// Built before sendInitRequest, because Listener dismisses it on every reply, including
		// the first content reply.
		mWaitingDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
				.setView(view1).setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								if (ts.cancelTask()) {
									mHandler.removeMessages(MSG_TYPE_CONNECT_TIME_OUT);
								}
							}
						}).setCancelable(false).create();

		// Sent last, after both dialogs exist, since the reply handlers touch them.
		sendInitRequest();
		logger.v("onSubCreate() ---> Exit");
	}

	@Override
	protected void onSubDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		// the service may not be connected yet
		if (m_ds != null) {
			// The listener is cleared before stopping the task, so no callback reaches this
			// destroyed screen.
			m_ds.setSingleDownloadTaskListener(null);
			m_ds.stopSingleDownloadTask();
		}
		// Open dialogs are dismissed so none outlives the destroyed window.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
		// Unbinds only when onServiceConnected has run, since m_isBound is set there.
		if (m_isBound) {
			unbindService(m_connection);
		}
	}

	@Override
	protected void onSubPause() {
		this.mIsActivityShowing = false;
	}

	/**
	 * Once content has loaded, the menu is reopened after 500 ms, which gives any dialog shown
	 * during resume time to appear first.
	 */
	@Override
	public void onSubResume() {
		this.mIsActivityShowing = true;
		if (control != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Opens the menu only if the screen is still showing and each of the three
					// dialogs is either null or not showing.
					if (mIsActivityShowing && (confirmDialog == null || confirmDialog != null
							&& !confirmDialog.isShowing())
							&& (mAlertDialog == null || mAlertDialog != null
									&& !mAlertDialog.isShowing())
							&& (mWaitingDialog == null || mWaitingDialog != null
									&& !mWaitingDialog.isShowing())) {
						openOptionsMenu();
					}
				}
			}, 500);
		}
	}

	@Override
	protected void onSubStart() {
		logger.v("onSubStart() ---> Enter");
		logger.v("onSubStart() ---> Exit");
	}

	@Override
	protected void onSubStop() {
		logger.v("onSubStop() ---> Enter");
		logger.v("onSubStop() ---> Exit");
	}

	/**
	 * Sends the content-info request through Listener; it opens no waiting dialog because the
	 * loading dialog from onSubCreate is still up.
	 */
	public void sendGetContentInfoRequest() {
		try {
			ts = MobileMusicTransportService.getInstance(this);
			ls = new Listener(this);
			ts.setListener(ls);
			ts.setTimeOut(20000);

			req = RequestBuilder.build(RequestType.REQ_TYPE_GET_CONTENT_INFO);
			req.addParameter(contentid, mContentId);
			req.addParameter(groupcode, mGroupCode);
			req.addParameter("ua", ua);
			req.addHeader("channel", "2378");
			// Set before sending, so a failure of this request is mapped to RETURN and closes the
			// screen.
			requestType = contentType;
			ts.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the init exchange; TransportListener rather than Listener gets the reply, since init
	 * results go into InitServiceInfo and the MSG_TYPE_* codes.
	 */
	public void sendInitRequest() {

		getDefaultUA();
		logger.i("Now we use UA: " + InitServiceInfo.getUserAgent());
		logger.i("Now we use ver: " + InitServiceInfo.PLATFORM_VERSION);

		try {
			ts = MobileMusicTransportService.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tls = new TransportListener(this);
		ts.setListener(tls);
		Request request = RequestBuilder.build(RequestType.REQ_TYPE_INIT_SERVICE);
		request.addParameter("flat", "8");
		request.addParameter("ua", InitServiceInfo.getUserAgent());
		request.addHeader("channel", "2378");
		request.addParameter("version", InitServiceInfo.PLATFORM_VERSION);
		ts.sendRequest(request);
	}

	/**
	 * Info dialog with a fixed title and the given message; its OK button only closes it.
	 */
	public void showConfirmDialog(int resid) {
		try {
			if (confirmDialog != null) {
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
			}
			confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this).create();
			confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(android.R.string.ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});
			confirmDialog.setTitle(R.string.tracks);
			confirmDialog.setMessage(getText(resid));
			confirmDialog.setIcon(android.R.drawable.ic_dialog_info);
			confirmDialog.setCancelable(false);
			confirmDialog.show();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Offers to open the download screen; OK with isCreateTab true selects tab 1, otherwise no tab
	 * extra is set and the screen opens on its default tab.
	 */
	public void showQuestionDialog(int title, int msg, final boolean isCreateTab) {
		if (confirmDialog != null) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
		}
		confirmDialog = new AlertDialog.Builder(MobileMusicMusicInfoActivity.this).create();
		confirmDialog.setTitle(title);

		try {
			confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);
			confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(android.R.string.ok),
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent mIntent = new Intent(MobileMusicMusicInfoActivity.this,
									DownloadTabHostActivity.class);
							mIntent
									.putExtra(
											"oms.mmarket.mobilemusic.completeRunninglist.launchType",
											"oms.mmarket.mobilemusic.completeRunninglist.normal");
							if (isCreateTab) {
								mIntent
										.putExtra(
												"oms.mobilemusic.DownloadTabHostActivity.tabspec",
												1);
							}
							startActivity(mIntent);

						}
					});

			confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(android.R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			confirmDialog.setMessage(getText(msg));
			confirmDialog.setCancelable(false);
			confirmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any exception from show(), such as when the activity window is gone, is printed instead of
	 * crashing the screen.
	 */
	public void startDialog() {
		try {
			mAlertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startWaitingDialog() {
		logger.v("startWaitingDialog() ---> Enter");
		try {
			mWaitingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.v("startWaitingDialog() ---> Exit");
	}

	/**
	 * Static nested class holding the activity explicitly; each sender creates a new one, so
	 * replies go to the activity that sent the request.
	 */
	public static class Listener implements TaskListener {

		final MobileMusicMusicInfoActivity activity;

		public Listener(final MobileMusicMusicInfoActivity act) {
			activity = act;
		}

		public void taskCancelled(Task method, Object result) {
		}

		public void taskCompleted(Task method, Object result) {
			logger.v("http taskCompleted() ---> Enter");

			// Both dialogs are dismissed whichever one is up; dismissing a dialog that is not
			// showing does nothing.
			activity.mAlertDialog.dismiss();
			activity.mWaitingDialog.dismiss();

			// Dispatch goes by the request type of the reply itself, not by requestType, so a
			// reply is handled even if another request was sent meanwhile.
			String request_type = ((Response) result).getRequest_type().toString();
			/**
			 * Get content information request .
			 */
			if (request_type.equals(contentType)) {
				logger.v("http taskCompleted(), handle get content info");
				Response response = (Response) result;
				activity.response = response;
				activity.Description = activity.response.getValueByTag("des");

				String topic = activity.response.getValueByTag(TAG_TOPIC);
				logger.i("############################  topic:" + topic);

				if (topic != null) {
					// "Hello(Adele)" has its last "(" at 5, giving songName "Hello" and artistName
					// substring(6, 11) "Adele"; without "(" the whole topic is the song and the
					// artist is the nonartist text, and a null topic leaves both fields as they
					// were.
					int index = topic.lastIndexOf("(");
					if (index != -1) {
						activity.songName = topic.substring(0, index);
						activity.artistName = topic.substring(index + 1, topic.length() - 1);
					} else {
						activity.songName = topic;
						activity.artistName = activity.getText(R.string.nonartist).toString();
					}
				}

				// A reply without control flags leads to RETURN and closes the screen, because the
				// menu could not be built without them.
				activity.control = activity.response.getValueByTag("control");
				if (null == activity.control) {
					logger.v(" String Control is null");
					activity.mHandler.removeMessages(activity.RETURN);
					activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.RETURN));
				} else {
					logger.v(" String Control is: " + activity.control);
					activity.mHandler.removeMessages(activity.REFRESH);
					activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.REFRESH));
				}
			}
			// A content reply also falls into the else branch below, where neither inner test
			// matches.
			if (request_type.equals(getToneInfo)) {
				Response response = (Response) result;
				activity.mToneInfo = response.getValueByTag("prompt");

				if (activity.mToneInfo != null) {
					activity.mHandler.removeMessages(activity.GET_TONE_INFO_OK);
					activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.GET_TONE_INFO_OK));
				} else {
					// FAIL shows mErrInfo as it stands, since this branch does not set it.
					activity.mHandler.removeMessages(activity.FAIL);
					activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.FAIL));
				}

			} else {
				if (request_type.equals(settoneType)) {
					/**
					 * Set-Tone request.
					 * */
					Response response = (Response) result;
					// A validation error ends handling at once with its own error text.
					if (response.getValueByTag("validerrorcode") != null) {
						activity.mErrInfo = response.getValueByTag("validerrorinfo");
						activity.mHandler.removeMessages(activity.FAIL);
						activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.FAIL));
						return;
					}

					// Checked in order: the success message code, then isuser "2" as failure with
					// messageinfo, then isuser "0" as not registered, which leads to REGTONE, and
					// anything else as failure with messageinfo.
					if (!(response.getValueByTag("messagecode") == null)
							&& response.getValueByTag("messagecode").equals("000000")) {
						activity.mHandler.removeMessages(activity.SUCCESS);
						activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.SUCCESS));

					} else if (!(response.getValueByTag("isuser") == null)
							&& response.getValueByTag("isuser").equals("2")) {
						activity.mErrInfo = response.getValueByTag("messageinfo");
						activity.mHandler.removeMessages(activity.FAIL);
						activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.FAIL));
					} else if (!(response.getValueByTag("isuser") == null)
							&& response.getValueByTag("isuser").equals("0")) {
						activity.mHandler.removeMessages(activity.REGTONE);
						activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.REGTONE));
					} else {
						activity.mErrInfo = response.getValueByTag("messageinfo");
						activity.mHandler.removeMessages(activity.FAIL);
						activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.FAIL));
					}

				}
				// Only a reply with no validation error and the success message code counts as a
				// successful order; every other reply is REGFAIL.
				if (request_type.equals(ordertoneType)) {
					/**
					 * OrderTone request.
					 */
					Response response = (Response) result;
					if (response.getValueByTag("validerrorcode") == null) {
						if (!(response.getValueByTag("messagecode") == null)
								&& response.getValueByTag("messagecode").equals("000000")) {
							activity.mHandler.removeMessages(activity.REGSUCCESS);
							activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.REGSUCCESS));
						} else {
							activity.mHandler.removeMessages(activity.REGFAIL);
							activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.REGFAIL));
						}
					} else {
						activity.mHandler.removeMessages(activity.REGFAIL);
						activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.REGFAIL));
					}

				}

				logger.v("http taskCompleted() ---> Exit");
			}

		}

		/**
		 * Picks the failure dialog from requestType, set by the sender; tone-info and usage
		 * failures only close the dialogs.
		 */
		public void taskFailed(Task method, Throwable exception) {
			activity.mAlertDialog.dismiss();
			activity.mWaitingDialog.dismiss();
			if (activity.requestType.equals(contentType)) {
				Message msgMessage = activity.mHandler.obtainMessage(activity.RETURN);
				activity.mHandler.removeMessages(activity.RETURN);
				activity.mHandler.sendMessage(msgMessage);
			}
			if (activity.requestType.equals(settoneType)) {
				activity.mErrInfo = activity.getText(R.string.settonefail).toString();
				Message msgMessage = activity.mHandler.obtainMessage(activity.FAIL);
				activity.mHandler.removeMessages(activity.FAIL);
				activity.mHandler.sendMessage(msgMessage);
			}
			if (activity.requestType.equals(ordertoneType)) {
				Message msgMessage = activity.mHandler.obtainMessage(activity.REGFAIL);
				activity.mHandler.removeMessages(activity.REGFAIL);
				activity.mHandler.sendMessage(msgMessage);
			}
		}

		public void taskProgress(Task method, long readBytes, long totalBytes) {
		}

		public void taskStarted(Task method) {
		}
	}

	/**
	 * Handles only the init reply; it fills InitServiceInfo and then either posts MSG_TYPE_INIT_OK
	 * or fails the screen through MSG_TYPE_FAIL.
	 */
	public static class TransportListener implements TaskListener {

		final MobileMusicMusicInfoActivity activity;

		public TransportListener(final MobileMusicMusicInfoActivity act) {
			activity = act;
		}

		@Override
		public void taskCancelled(Task method, Object result) {
		}

		@Override
		public void taskCompleted(Task method, Object result) {
			Response response = (Response) result;
			// A validation error skips storing any session values.
			if (response.getValueByTag("validerrorcode") != null) {
				activity.mErrInfo = response.getValueByTag("validerrorinfo");
				activity.mHandler.removeMessages(MSG_TYPE_FAIL);
				activity.mHandler.sendMessage(activity.mHandler.obtainMessage(MSG_TYPE_FAIL));
			} else {
				// These shared values, the MDN and mode included, are read by the later request
				// senders, so they must be stored before MSG_TYPE_INIT_OK triggers the content
				// request.
				InitServiceInfo.setSearchInfo((response.getValueByTag("searchinfo")));
				InitServiceInfo.setMDN((response.getValueByTag("mdn")));
				InitServiceInfo.setOrder((response.getValueByTag("order")));
				InitServiceInfo.setQqOrder((response.getValueByTag("qqorder")));
				InitServiceInfo.setPOST((response.getValueByTag("port")));
				InitServiceInfo.setOrderInfo((response.getValueByTag("orderinfo")));
				InitServiceInfo.setUpdateCode((response.getValueByTag("needupdate")));
				InitServiceInfo.setUpdateInfo((response.getValueByTag("updateinfo")));
				InitServiceInfo.setUpdateUrl((response.getValueByTag("updateurl")));
				// 服务器没有返回member时，弹出提示
				if (response.getValueByTag("member") == null
						|| "".equals(response.getValueByTag("member"))) {
					String errInfo = response.getValueByTag("validerrorinfo");
					activity.mErrInfo = errInfo;
					activity.mHandler.removeMessages(MSG_TYPE_FAIL);
					activity.mHandler.sendMessage(activity.mHandler.obtainMessage(MSG_TYPE_FAIL));
				} else {
					// parseInt throws NumberFormatException for non-numeric text; a number other
					// than 0, 1 or 2 leaves the previous member code in place.
					switch (Integer.parseInt(response.getValueByTag("member"))) {
					case 0:
						InitServiceInfo.setMemberInfoCode(0);
						break;
					case 1:
						InitServiceInfo.setMemberInfoCode(1);
						break;
					case 2:
						InitServiceInfo.setMemberInfoCode(2);
						break;
					default:
						break;
					}

					// Tells other screens listening for this action that the member state may have
					// changed, before the content load starts.
					Intent mIntent = new Intent("oms.mmarket.mobilemuisc.MobileMusicTabHostActivity.changetitle");
					activity.sendBroadcast(mIntent);
					Message msgMessage1 = activity.mHandler.obtainMessage(MSG_TYPE_INIT_OK);
					activity.mHandler.removeMessages(MSG_TYPE_INIT_OK);
					activity.mHandler.sendMessage(msgMessage1);
				}
			}
		}

		@Override
		public void taskFailed(Task method, Throwable exception) {
			// Any transport failure of the init request ends the screen through
			// MSG_TYPE_INIT_FAIL.
			Message msgMessage = activity.mHandler.obtainMessage(MSG_TYPE_INIT_FAIL);
			activity.mHandler.removeMessages(MSG_TYPE_INIT_FAIL);
			activity.mHandler.sendMessage(msgMessage);
		}

		@Override
		public void taskProgress(Task method, long readBytes, long totalBytes) {
		}

		@Override
		public void taskStarted(Task method) {
		}

	}

}
