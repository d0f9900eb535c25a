/*
 * Loads a catalog list and shows each entry as a row; tapping an entry opens a content list or
 * another copy of this screen for a sub-catalog. onSubCreate builds a request from a group code or
 * a URL in the intent, sends it through the shared transport service and shows a progress dialog.
 * The Listener dismisses that dialog and posts REFRESH or RETURN to mHandler, which was created
 * with the activity and so updates the list or shows the failure dialog on that thread. The parsed
 * Response is kept in a field and re-read for rows and clicks.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.transportservice.CatalogItem;
import com.welrerio.panguso.mobilemusic.transportservice.MobileMusicTransportService;
import com.welrerio.panguso.mobilemusic.transportservice.Request;
import com.welrerio.panguso.mobilemusic.transportservice.Request.RequestType;
import com.welrerio.panguso.mobilemusic.transportservice.RequestBuilder;
import com.welrerio.panguso.mobilemusic.transportservice.Response;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityRegistry;

/** Lists the catalog entries loaded from the server */
public class MobileMusicCatalogListActivity extends AbstractMusicListActivity  {

    private static final String TAG = "MobileMusicRankListSubActivity+++++++";

    public static final int REQUEST_CODE_OPEN_CONNECTION = 6;
    
    private TextView mMessageView;
    
    String mTitleName;

	private static final String UserAgent = "nokia7610";
	
    private static final String ServiceId = "85";
    
    private Bundle extras;
    
    /**
     * Extra keys for the next screen: url is read back in onSubCreate, and TitleName gives the
     * title when no TitleId extra is present.
     */
    private static final String url="url";

    private static final String groupcode="groupcode";  
    
    private static final String TitleName="TitleName";
    
    private String mGroupcode;
    
	private LayoutInflater inflate;
    
    private View mView;
    
    /**
     * Message codes for mHandler: REFRESH rebuilds the list, RETURN shows the failure dialog.
     */
    private final int REFRESH = 0;
	
    private final int RETURN = 1;
	
	private final int mTimeOut = 1000;
	
	private String mUrl = "";

	private String netInterface = null;
    
    /** Menu identifier */
    public static final int MENU_ONLINE_LIST = 0;
    /** Menu identifier */
    public static final int MENU_SEARCH = 1;
    /** Menu identifier */
    public static final int MENU_MEMBER_AREA = 2;
    /** Menu identifier */
    public static final int MENU_DOWNLOAD_LIST = 3;
    /** Menu identifier */
    public static final int MENU_ORDER_ONLINE = 4;
    /** Menu identifier */
    public static final int MENU_SEND_TO_FRIEND = 5;
    /** Menu identifier */
    public static final int MENU_HELP = 6;
    
    private Cursor mCursor;
        
    /**
     * Callbacks compare themselves with this field, so once onSubDestroy nulls it, any late
     * callback is ignored.
     */
    private Listener listener;
    
    /**
     * Set by taskCompleted; updateMenu and onListItemClick re-parse its items, so both need a
     * completed response.
     */
    Response response;
    
    MobileMusicTransportService transportService;
    
    private Request req;
    
    AlertDialog mAlertDialog;
    
    /** update menu display */
    final void updateMenu() {

    	List<CatalogItem> items = response.getListByTagAndAttribute("item", CatalogItem.class);
    	
        String[] cols = new String[] { "_id", "icon", "title"};

        ArrayList rows = new ArrayList();
        String[] from = new String[] {
            "icon", "title",
        };
        int[] to = new int[] {
        		R.id.listicon1, R.id.text1
        };
        
        // Each row's _id is the item's list index, so a click's id leads back to the same item;
        // three items give ids 0, 1 and 2.
        for (int i = 0; i < items.size(); i++) {
            addMenuItem(rows, i, items.get(i).title);
        }
        mCursor = new ArrayListCursor(cols, rows);

        ListAdapter adapter =new SimpleCursorAdapter(this, R.layout.cmcc_list_2, mCursor,  from,to);
        
        setListAdapter(adapter);
    }

    /**
     * Every row gets the same music icon; the values follow the column order of cols in
     * updateMenu.
     */
    private void addMenuItem(ArrayList list, int id, String name) {
        ArrayList content = new ArrayList();
        content.add(Long.valueOf(id));
        content.add(Integer.valueOf(R.drawable.cmcc_list_music));
        content.add(name);

        list.add(content);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        List<CatalogItem> items = response.getListByTagAndAttribute("item", CatalogItem.class);
        mUrl = (items.get((int)id)).url;
        Intent intent = null;
        // Type "0" opens a content list. Any other type reopens this screen with the entry's url
        // and title but no groupcode, so that copy requests the catalog at the url and takes its
        // title from TitleName.
        if (items.get((int)id).catalogtype.equals("0")) {
        	intent =new Intent(this,MobileMusicContentListActivity.class);
        } else {
        	intent = new Intent(this,MobileMusicCatalogListActivity.class);
        }
        intent.putExtra(url, mUrl); 
        intent.putExtra(TitleName, items.get((int)id).title);
        
        startActivity(intent);

    }
   
    protected void onSubCreate(Bundle savedInstanceState) {
        ActivityRegistry.getInstance().register(this);
        setContentView(R.layout.mobilemusic_ranklist);
        extras = getIntent().getExtras();
        // A TitleId extra names a string resource; without one, the default -1 makes the title
        // come from TitleName, as onListItemClick supplies.
        int titleId = extras.getInt("TitleId", -1);
		if (-1 == titleId) {
			setTitle(extras.getString("TitleName"));
		} else {
			setTitle(this.getText(titleId));
		}
		
		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The dialog body is inflated here so its message text can be set before the dialog is
		// shown.
		mView = inflate.inflate(R.layout.dialog_progress_circular, null);

		mMessageView = (TextView) mView.findViewById(R.id.text1);
		mMessageView.setText(this.getText(R.string.load));
		
		mGroupcode = extras.getString(groupcode); 
		try { 
			transportService = MobileMusicTransportService.getInstance(this);

			listener = new Listener();
			transportService.setListener(listener);
			transportService.setTimeOut(20*1000);

            req = RequestBuilder.build(RequestType.REQ_TYPE_GET_CATALOG_LIST);
			
	        // A group code takes precedence; without one, the request goes to the url passed in
	        // the intent.
	        if (null == mGroupcode) { 
	        	req.setUrl(extras.getString("url"));
	        } else {
	        	req.addParameter("groupcode", mGroupcode);        	
	        }		

            req.addParameter("ua", InitServiceInfo.getUserAgent());
			
			// Sending returns before the reply, which arrives through the Listener.
			transportService.sendRequest(req);
		} catch (Exception e) {
			// A failure while building or sending is only printed; the progress dialog below still
			// appears.
			e.printStackTrace();       
		} 
		
        // Not cancelable by back or outside taps, so only its cancel button or a listener callback
        // closes it.
        mAlertDialog = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setView(mView)        
		.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						transportService.setListener(null);
						transportService.cancelTask();
						finish();
					}
				}).setCancelable(false).show();
    }
    
    Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs on the activity's thread, so the list adapter can be replaced here.
			case REFRESH:
				if (null != mTitleName) {
					setTitle(mTitleName);
				}
				updateMenu();
				break;
			case RETURN: 
				// Its only button closes this screen.
				new AlertDialog.Builder(MobileMusicCatalogListActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.getfail)
				.setNegativeButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).setCancelable(false).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
    protected void onSubDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        transportService.setListener(null);
        listener = null;
        // Clears queued REFRESH or RETURN messages so none runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onSubDestroy();
    }

    public class Listener implements TaskListener {

        public void taskCompleted(Task task, Object data) {
        	// Ignores callbacks from a listener that is no longer current.
        	if (listener != this) return;
        	
        	mAlertDialog.dismiss();
        	
        	response = (Response) data;
     
        	List<CatalogItem> items = response.getListByTagAndAttribute("item", CatalogItem.class);
        	
            // A missing or empty item list is handled like a failure.
            if (items == null || items.isEmpty()) {
            	
            	Message msg = mHandler.obtainMessage(RETURN);
    			// msg is not queued yet, so this removes only earlier messages of the same code,
    			// leaving one pending.
    			mHandler.removeMessages(RETURN);
    			mHandler.sendMessage(msg);

            } else {
            	
            	Message msg = mHandler.obtainMessage(REFRESH);
    			mHandler.removeMessages(REFRESH);
    			mHandler.sendMessage(msg);
            }        
        }
        
    	public void taskFailed(Task task, Throwable error) {
    		if (listener != this) return;
    		mAlertDialog.dismiss();
    		Message msg = mHandler.obtainMessage(RETURN);
    		mHandler.removeMessages(RETURN);
    		mHandler.sendMessage(msg);
    	}


    	/**
    	 * Cancel, progress and start need no handling here.
    	 */
    	public void taskCancelled(Task task, Object data) {
    	}

    	public void taskProgress(Task task, long value, long total) {
    	}

    	public void taskStarted(Task task) {
    	}
    }
}
