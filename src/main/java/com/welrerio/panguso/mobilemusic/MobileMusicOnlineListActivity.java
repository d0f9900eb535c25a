/*
 * Shows the online music home list, but only after a successful init-service handshake with the
 * server. On its first resume the activity shows a progress dialog and sends an init request
 * through the shared MobileMusicTransportService, with TransportListener registered to receive the
 * result. A completed task copies the response fields into InitServiceInfo and posts
 * MSG_TYPE_INIT_OK to MsgHandler, which sets is_init, builds the six-row list and may offer an
 * update. A failed task posts MSG_TYPE_INIT_FAIL, which cancels the task, closes the dialog and
 * broadcasts a switch to the local tab; onDestroy nulls m_listener so MsgHandler then drops queued
 * messages.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.transportservice.MobileMusicTransportService;
import com.welrerio.panguso.mobilemusic.transportservice.Request;
import com.welrerio.panguso.mobilemusic.transportservice.RequestBuilder;
import com.welrerio.panguso.mobilemusic.transportservice.Response;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MobileMusicOnlineListActivity extends AnimationListActivity {
	/**
	 * Menu item ids passed to menu.add in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected, so each value must stay distinct.
	 */
	public static final int MENU_ONLINE_LIST = 0;
	public static final int MENU_SEARCH = 1;
	public static final int MENU_MEMBER_AREA = 2;
	public static final int MENU_DOWNLOAD_LIST = 3;
	public static final int MENU_ORDER_ONLINE = 4;
	public static final int MENU_SEND_TO_FRIEND = 5;
	public static final int MENU_HELP = 6;
	public static final int MENU_ONLINE_UPDATE = 7;
	public static final int MENU_RECOMMEND_JOIN_CLUB = 8;
	public static final int MENU_SET_SKIN = 9;

	/**
	 * Membership levels compared with InitServiceInfo.getMemberInfoCode() and with the numeric
	 * "member" value of the init response.
	 */
	public static final int NONMEMBER = 0;
	public static final int NORMALMEMBER = 1;
	public static final int HIGHMEMBER = 2;

	public static final String MOBILEMUSIC_CONNECT_TYPE = "cmmm";
	/**
	 * Intent extra keys and groupcode values used by onListItemClick; the started activities look
	 * them up by these exact strings.
	 */
	private static final String TitleName = "TitleName";
	private static final String groupcode = "groupcode";
	private static final String ring = "ring";
	private static final String recommendation = "recommendation";
	private static final String musicshow = "musicshow";
	private static final String servicesong = "servicesong";
	private static final String online = "online";
	private static final String drmmusic = "drmmusic";
	public static final int REQUEST_CODE_OPEN_CONNECTION = 1;
    private static final long CONNECT_TIME_OUT_MILLIS = 1000 * 30;
	
	private View mView; 
	private LayoutInflater m_inflate;
	private TextView mMessageView;
	
	/**
	 * is_init turns true only when MsgHandler handles MSG_TYPE_INIT_OK, and onResume uses it to
	 * choose between rebuilding the list and sending init again; is_activityShow is true from
	 * onResume until onStop and decides whether the dialog is dismissed.
	 */
	boolean is_init = false;
	boolean is_activityShow = false;
	/**
	 * Holds whichever dialog was built last, the connect progress dialog or the update prompt, so
	 * every dismiss acts on that one.
	 */
	AlertDialog mAlertDialog;
	MsgHandler m_msgHandler;
	private TransportListener m_listener;
	MobileMusicTransportService m_ts;
	
	/**
	 * Each row's order must match COLUMN_NAMES in refreshUI: the id as a Long, then the icon
	 * resource as an Integer, then the title text.
	 */
	private void addRow(ArrayList result, int i, String s, int icon) {
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(i));
		row.add(Integer.valueOf(icon));
		row.add(s);
		result.add(row);
	}

	final void refreshUI() {
		logger.v("refreshUI() ---> Enter");
		// SimpleCursorAdapter needs an "_id" column, while PROJECTION binds only icon and title to
		// R.id.listicon1 and R.id.text1.
		String[] COLUMN_NAMES = { "_id", "icon", "title"};
		ArrayList resultList = new ArrayList();
		String[] PROJECTION = { "icon", "title" };
		
		// Row ids 0 to 5 equal list positions, and onListItemClick switches on position, so
		// reordering these rows needs the same change there.
		addRow(resultList, 0, getText(R.string.first_listen).toString(),R.drawable.cmcc_list_music_shoufa); 
		addRow(resultList, 1, getText(R.string.club_commend).toString(),R.drawable.cmcc_list_music_club);
		addRow(resultList, 2, getText(R.string.music_rank).toString(),R.drawable.cmcc_list_music_list);
		addRow(resultList, 3,getText(R.string.music_all).toString(),R.drawable.cmcc_list_music_all);
		addRow(resultList, 4, getText(R.string.onlinelistening).toString(),R.drawable.cmcc_list_playlist);
		addRow(resultList, 5,getText(R.string.download_all).toString(),R.drawable.cmcc_list_music_download);
		ArrayListCursor mcursor = new ArrayListCursor(COLUMN_NAMES,resultList);
		setListAdapter(new SimpleCursorAdapter(this,R.layout.cmcc_list_2, mcursor, PROJECTION, new int[] {R.id.listicon1, R.id.text1 }));
		
		// Closes the connect dialog only while the activity is visible; the list is rebuilt either
		// way.
		if (is_activityShow) {
			mAlertDialog.dismiss();
		}
		logger.v("refreshUI() ---> Exit");	
	}
	
	/**
	 * OK opens OnlineUpdateActivity and Cancel only closes the prompt; the message text comes from
	 * the updateinfo value stored by TransportListener.
	 */
	final void showUpdateDialog() {
		mAlertDialog = new AlertDialog.Builder(this)
		.setMessage(InitServiceInfo.getUpdateInfo())
		.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(MobileMusicOnlineListActivity.this, OnlineUpdateActivity.class);
				MobileMusicOnlineListActivity.this.startActivity(intent);
			}
		})
		.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
	
			}
		})
		.show();
	}
	
    private boolean isNeedSendRequest = false;
	static final MyLogger logger = MyLogger.getLogger("MobileMusicOnlineListActivity");

	// Reads the default UA and client version from the config file, falling back to built-in values.
	private void getDefaultUA(){
    	try{
    		// Any exception here, such as a missing file or malformed XML, lands in the catch
    		// block and applies the same fallback values.
    		File f = new File("/opl/etc/mobilemusic.xml");
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    		DocumentBuilder db = dbf.newDocumentBuilder();
    		InputStream is = new FileInputStream(f);
    		Document doc = db.parse(is);
    		Element ele = doc.getDocumentElement();  
    		
    		String ua = getValueByTag(ele, "MobileMusic_DefaultUA");
    		logger.i("ua from config file: " + ua);
    		
    		String ver = getValueByTag(ele, "MobileMusic_DefaultClientVersion");    		
    		logger.i("ver from config file: " + ver);
    		
    		// Both tags are required: if either is missing, both are replaced, so a configured UA
    		// without a version is discarded.
    		if(ua == null || ver == null){
    			ua = "OMSPhone";
    			ver = "2.0";
    		}
 		
    		InitServiceInfo.setUserAgent(ua);
    		InitServiceInfo.PLATFORM_VERSION = ver;
    	}catch (Exception e) {
    		logger.e("Get Default UA error: ", e);
    		InitServiceInfo.setUserAgent("OMSPhone");
    		InitServiceInfo.PLATFORM_VERSION = "2.0";
		}
    }

    
    /**
     * Returns the text of the first child node of the first element with this tag anywhere beneath
     * root, e.g. "X" for <MobileMusic_DefaultUA>X</MobileMusic_DefaultUA>; it returns null when no
     * such element exists or it has no children.
     */
    private String getValueByTag(Element root,String tag){
    	NodeList nl = root.getElementsByTagName(tag);
		if(nl == null || nl.getLength() == 0)
			return null;
		Node node = nl.item(0).getFirstChild();
		if(node == null){
			return null;
		}
		String value=node.getNodeValue();
		return value;
    }

	@Override
	protected void onCreate(Bundle icicle) {
		logger.v("onCreate() ---> Enter");
		super.onCreate(icicle);
		this.setContentView(R.layout.mobilemusic_mainonlinelist);
		// data base
		MusicDao.getInstance(this);
		// The handler must exist before onResume sends the init request, because the listener
		// callbacks post into it; created here with no looper argument, it binds to the main
		// thread's looper, so handleMessage may touch views.
		m_msgHandler = new MsgHandler(this);
		m_inflate = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );		
		logger.v("onCreate() ---> Exit");
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is built once; only the first four entries get icons.
		menu.add(0, MENU_ONLINE_LIST, 0, R.string.main_onlinemenu_1).setIcon(
				getResources().getDrawable(
						R.drawable.cmcc_toolbar_music_playlist));
		menu.add(0, MENU_SEARCH, 0, R.string.main_onlinemenu_2).setIcon(
						getResources().getDrawable(
								R.drawable.cmcc_toolbar_music_search));
		menu.add(0, MENU_MEMBER_AREA, 0, R.string.main_onlinemenu_3).setIcon(
				getResources().getDrawable(
						R.drawable.cmcc_toolbar_music_members));
		menu.add(0, MENU_DOWNLOAD_LIST, 0, R.string.main_onlinemenu_4).setIcon(
						getResources().getDrawable(
								R.drawable.cmcc_toolbar_group_dl));

		menu.add(0, MENU_ORDER_ONLINE, 0, R.string.main_onlinemenu_5);
			
		menu.add(0, MENU_SEND_TO_FRIEND, 0, R.string.main_onlinemenu_6);
		menu.add(0, MENU_HELP, 0, R.string.main_onlinemenu_8);
		menu.add(0, MENU_ONLINE_UPDATE, 0, R.string.online_update);	
		menu.add(0, MENU_RECOMMEND_JOIN_CLUB, 0, R.string.recom_join_club);
		menu.add(0, MENU_SET_SKIN, 0, R.string.change_skin);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	protected void onDestroy() {
		// Detaching from the shared transport service stops further callbacks into this activity,
		// and nulling m_listener makes MsgHandler ignore anything already queued.
		if (m_ts != null) {
			m_ts.setListener(null);
		}
		m_listener = null;
		super.onDestroy();
	}
	
	/**
	 * Position 0 opens the content list and positions 1 to 5 open the catalog list with a
	 * different groupcode; position 1 is refused for NONMEMBER with a toast and starts nothing.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = null;
        switch (position)
        {
        case 0:
        	intent = new Intent(MobileMusicOnlineListActivity.this, MobileMusicContentListActivity.class);
            intent.putExtra(groupcode, ring);
            intent.putExtra(TitleName, getText(R.string.first_listen));
            intent.putExtra("TitleId", R.string.first_listen);
            startActivity(intent);
            break;
        case 1:
        	if(InitServiceInfo.getMemberInfoCode() == NONMEMBER){
            	Toast.makeText(MobileMusicOnlineListActivity.this, R.string.none_club_member, Toast.LENGTH_SHORT).show();
            	return;
            }
        	intent = new Intent(MobileMusicOnlineListActivity.this, MobileMusicCatalogListActivity.class);
            intent.putExtra(groupcode, recommendation);
            intent.putExtra(TitleName, getText(R.string.club_commend));
            intent.putExtra("TitleId", R.string.club_commend);
            startActivity(intent);
            break;
        case 2:
        	intent = new Intent(MobileMusicOnlineListActivity.this, MobileMusicCatalogListActivity.class);
            intent.putExtra(groupcode, musicshow);
            intent.putExtra(TitleName, getText(R.string.music_rank));
            intent.putExtra("TitleId", R.string.music_rank);
            startActivity(intent);
            break;
        case 3:
			intent = new Intent(MobileMusicOnlineListActivity.this, MobileMusicCatalogListActivity.class);
	        intent.putExtra(groupcode, servicesong);
	        intent.putExtra(TitleName, getText(R.string.music_all));
	        intent.putExtra("TitleId", R.string.music_all);
	        startActivity(intent);
			break;
        case 4:
			intent = new Intent(MobileMusicOnlineListActivity.this, MobileMusicCatalogListActivity.class);
	        intent.putExtra(groupcode, online);
	        intent.putExtra(TitleName, getText(R.string.onlinelistening));
	        intent.putExtra("TitleId", R.string.onlinelistening);
	        startActivity(intent);
			break;
        case 5:
			intent = new Intent(MobileMusicOnlineListActivity.this, MobileMusicCatalogListActivity.class);
	        intent.putExtra(groupcode, drmmusic);
	        intent.putExtra(TitleName, getText(R.string.download_all));
	        intent.putExtra("TitleId", R.string.download_all);
	        startActivity(intent);
			break;
        default:
            break;
        }	
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ONLINE_LIST:
			MusicUtils.StartPlayListActivity(this);
			break;
		case MENU_SEARCH:
			startActivity(new Intent(this, MobileMusicSearchActivity.class));
			break;
		case MENU_MEMBER_AREA:
			MusicUtils.StartMemberActivity(this);
			break;
		case MENU_ORDER_ONLINE:
			MusicUtils.StartOrderOnlineActivity(this);
			break;
		case MENU_SEND_TO_FRIEND:
			MusicUtils.StartSendActivity(this);
			break;
		case MENU_HELP:
			MusicUtils.StartHelpActivity(this);
			break;
		case MENU_ONLINE_UPDATE:
			Intent intent1 = new Intent(this, OnlineUpdateActivity.class);
			startActivity(intent1);
			break;
		case MENU_DOWNLOAD_LIST:
			Intent intent = new Intent(this, DownloadTabHostActivity.class);
			// DownloadTabHostActivity receives this launch-type key and value pair.
			intent.putExtra("oms.mmarket.mobilemusic.completeRunninglist.launchType","oms.mmarket.mobilemusic.completeRunninglist.normal");
            startActivity(intent);
			break;
        case MENU_RECOMMEND_JOIN_CLUB:
        	Intent intent2 = new Intent(this, SendToFriendActivity.class);
        	// SendToFriendActivity receives the integer extra "type" set to 2000.
        	intent2.putExtra("type", 2000);
        	startActivity(intent2);
        	break;
		case MENU_SET_SKIN:
			Intent intent3 = new Intent(this, SkinActivity.class);
			startActivity(intent3);
			break;
		}
		// The super call runs for every item, including ids this switch already handled.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		is_activityShow = true;
		
		// Until init succeeds, every resume shows the dialog and resends the request; after a
		// failure, returning to this screen retries.
		if (this.is_init == true) {
			refreshUI();
		}
		else {
			showConnectDialog();
			sendInitRequest();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		is_activityShow = false;
	}
	
	
	/**
	 * The UA must be resolved before the request is built, because the parameters read
	 * InitServiceInfo; the listener is set before sendRequest so the result reaches this activity.
	 * An exception from getInstance is only printed.
	 */
	public void sendInitRequest(){	
		getDefaultUA();
		logger.i("Now we use UA: " + InitServiceInfo.getUserAgent());
		logger.i("Now we use ver: " + InitServiceInfo.PLATFORM_VERSION);
        try{
        	m_ts = MobileMusicTransportService.getInstance(this);
        }catch(Exception e){
        	e.printStackTrace();
        }

		m_listener = new TransportListener(this);
		m_ts.setListener(m_listener);
		
		Request req = RequestBuilder.build(Request.RequestType.REQ_TYPE_INIT_SERVICE); 
		// The init request carries "flat" as "8", the resolved user agent and the platform
		// version.
		req.addParameter("flat", "8");	
		req.addParameter("ua", InitServiceInfo.getUserAgent());
		req.addParameter("version", InitServiceInfo.PLATFORM_VERSION);

		m_ts.sendRequest(req);
	}
	
	/**
	 * A new dialog is built only when none is showing, so repeated calls do not stack dialogs,
	 * although the view is inflated on every call.
	 */
	public void showConnectDialog(){	
		mView = m_inflate.inflate(R.layout.dialog_progress_circular, null);
		mMessageView = (TextView)mView.findViewById(R.id.text1);	
		mMessageView.setText(R.string.load);	
		if(mAlertDialog == null || !mAlertDialog.isShowing()){
			mAlertDialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(mView)
			.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
				// Cancel stops the request, detaching the listener only when cancelTask reports
				// success, clears any pending timeout message and asks the tab host to show the
				// local tab.
				public void onClick(DialogInterface dialog, int whichButton) {
					if (m_ts != null) {
						if(m_ts.cancelTask()) {
							m_ts.setListener(null);							
						}
					}

					m_msgHandler.removeMessages(MsgHandler.MSG_TYPE_CONNECT_TIME_OUT);
					
					Intent intent = new Intent("oms.mmarket.mobilemuisc.MobileMusicTabHostActivity.changetab");
	                intent.putExtra("tab_type",
	                        "local_tab");
	                sendBroadcast(intent);
					return ;
				}
			})
			.create();
			// Not cancelable, so Back cannot close it; the Cancel button is the only way out while
			// loading.
			mAlertDialog.setCancelable(false);
			mAlertDialog.show();
		}
	}

	/**
	 * Turns posted result codes into UI steps; it holds the activity and reads its package-private
	 * fields directly.
	 */
	static class MsgHandler extends Handler {
        public static final int MSG_TYPE_INIT_FAIL = 0;
        public static final int MSG_TYPE_INIT_OK = 1;
        public static final int MSG_TYPE_INIT_CANCEL = 2;
        public static final int MSG_TYPE_OPEN_GPRS_FAIL = 4;
        public static final int MSG_TYPE_CONNECT_TIME_OUT = 5;   
        
        private final MobileMusicOnlineListActivity activity;
        
        MsgHandler(MobileMusicOnlineListActivity activity) {
        	this.activity = activity;
        }
		
		@Override
		public void handleMessage(Message msg) {
			logger.v("handleMessage() ---> Enter");
			logger.v("Message type: "+String.valueOf(msg.what));
			// A null m_listener means onDestroy has run, so every message type is dropped.
			if (activity.m_listener == null) return;
			switch(msg.what){ 
				case MSG_TYPE_INIT_OK:
					// The pending timeout is cleared before is_init is set and the list is built,
					// so a late timeout cannot undo a success.
					activity.m_msgHandler.removeMessages(MsgHandler.MSG_TYPE_CONNECT_TIME_OUT);
 					activity.is_init = true;
					activity.refreshUI();
			        // Only the update code "0" shows the prompt, and showUpdateDialog replaces
			        // mAlertDialog with the new dialog.
			        if (InitServiceInfo.getUpdateCode().equalsIgnoreCase("0")) {
			        	activity.showUpdateDialog();
			        }
					break;
				case MSG_TYPE_INIT_FAIL:
				// Failure and timeout share one path: clear the timeout, cancel the task, then
				// fall back to the local tab.
				case MSG_TYPE_CONNECT_TIME_OUT:
					activity.m_msgHandler.removeMessages(MsgHandler.MSG_TYPE_CONNECT_TIME_OUT);	
		            
	                if (activity.m_ts != null) {
	                	if(activity.m_ts.cancelTask()) {
	                		activity.m_ts.setListener(null);
	                	}
	                } 								
	                					
	                // The toast and dismiss run only while the activity is visible, but the
	                // tab-change broadcast is always sent.
	                if(activity.is_activityShow) {			
						Toast.makeText(activity, R.string.connectfailtolocal,Toast.LENGTH_SHORT).show();
						activity.mAlertDialog.dismiss();
					}
					
					Intent intent = new Intent("oms.mmarket.mobilemuisc.MobileMusicTabHostActivity.changetab");
	                intent.putExtra("tab_type",
                                    "local_tab");
	                activity.sendBroadcast(intent);
	                break;	
				default:
					break;
			}
			
			logger.v("handleMessage() ---> Exit");
		}
	};
	
	/**
	 * Receives transport callbacks for the init request; only completion and failure do anything,
	 * and both report back by posting to m_msgHandler.
	 */
	public static class TransportListener implements TaskListener {
		
		private final MobileMusicOnlineListActivity activity;
		
		public TransportListener(MobileMusicOnlineListActivity activity) {
			this.activity = activity;
		}
		
		public void taskStarted(Task task) {	
		}
		
		public void taskProgress(Task task, long transferredSize, long totalSize) {			
		}
		
		public void taskCompleted(Task task, Object obj) {
			// The result object is cast to Response, so the transport must deliver a Response for
			// this task.
			Response resp = (Response)obj;
            // Every value except itemcount is stored even when its tag is absent, which may
            // overwrite earlier values with null.
            InitServiceInfo.setSearchInfo(resp.getValueByTag("searchinfo"));
            InitServiceInfo.setMDN(resp.getValueByTag("mdn"));
            InitServiceInfo.setOrder(resp.getValueByTag("order"));
            InitServiceInfo.setQqOrder(resp.getValueByTag("qqorder"));
            InitServiceInfo.setPOST(resp.getValueByTag("port"));
            InitServiceInfo.setOrderInfo(resp.getValueByTag("orderinfo"));
            InitServiceInfo.setUpdateCode(resp.getValueByTag("needupdate"));
            InitServiceInfo.setUpdateInfo(resp.getValueByTag("updateinfo"));
            InitServiceInfo.setUpdateUrl(resp.getValueByTag("updateurl"));
            InitServiceInfo.setSkinUrl(resp.getValueByTag("url"));
            InitServiceInfo.setSkinVersion(resp.getValueByTag("name"));
            String itemcount = resp.getValueByTag("itemcount");
            if(itemcount != null){
            	logger.d("Item count: " + itemcount);
            	InitServiceInfo.ITEM_COUNT = itemcount;
            }
            
            // Integer.parseInt throws NumberFormatException when the member value is missing or
            // not a number, before the broadcast and the success message; numbers other than 0, 1
            // or 2 leave the stored code unchanged.
            int code = Integer.parseInt(resp.getValueByTag("member"));
            switch (code)
            {
			case NONMEMBER:
				InitServiceInfo.setMemberInfoCode(NONMEMBER);
				break;
			case NORMALMEMBER:
				InitServiceInfo.setMemberInfoCode(NORMALMEMBER);
				break;
			case HIGHMEMBER:
				InitServiceInfo.setMemberInfoCode(HIGHMEMBER);
				break;
			default:
				break;
            }
            
			// Asks the tab host to refresh its title before the list is shown.
			Intent intentTitle = new Intent("oms.mmarket.mobilemuisc.MobileMusicTabHostActivity.changetitle");
			activity.sendBroadcast(intentTitle);					
    		Message msg = activity.m_msgHandler.obtainMessage(MsgHandler.MSG_TYPE_INIT_OK);
    		// Removing any pending INIT_OK before sending keeps at most one such message queued.
    		activity.m_msgHandler.removeMessages(MsgHandler.MSG_TYPE_INIT_OK);
    		activity.m_msgHandler.sendMessage(msg);
		}
		
		public void taskFailed(Task task, Throwable ex) {			
            // Failure is reported only through MsgHandler, and the same remove-then-send step
            // keeps a single INIT_FAIL in the queue.
            Message msg = activity.m_msgHandler.obtainMessage(MsgHandler.MSG_TYPE_INIT_FAIL);
            activity.m_msgHandler.removeMessages(MsgHandler.MSG_TYPE_INIT_FAIL);
            activity.m_msgHandler.sendMessage(msg);
		}
			
		public void taskCancelled(Task task, Object obj) {
		}
		
	}

}
