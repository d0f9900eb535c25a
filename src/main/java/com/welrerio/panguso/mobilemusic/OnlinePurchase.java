/*
 * Offers a two-row menu for ordering or cancelling a monthly online music subscription and sends
 * the chosen request to a server. A click checks the order state kept in InitServiceInfo and
 * either shows a toast or opens a confirmation dialog. On OK, orderOnline or returnOnline builds a
 * request with headers (mdn, mode, timestamp, a randkey made from mdn and timestamp, channel) and
 * a ua parameter, shows a progress dialog that can't be cancelled, and sends the request through
 * MobileMusicTransportService. The shared Listener dismisses that progress dialog and posts
 * SUCCESS or FAIL to mHandler. mHandler shows the result and, on success, stores the new order
 * state. The field type, set before sending, tells the handler which request the result belongs
 * to.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.transportservice.MobileMusicTransportService;
import com.welrerio.panguso.mobilemusic.transportservice.Request;
import com.welrerio.panguso.mobilemusic.transportservice.Request.RequestType;
import com.welrerio.panguso.mobilemusic.transportservice.RequestBuilder;
import com.welrerio.panguso.mobilemusic.transportservice.Response;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import unnamed.ActivityRegistry;

public class OnlinePurchase extends AbstractMusicListActivity {
	private Cursor mCursor;
	private LayoutInflater inflate;
	/**
	 * Values of Message.what that mHandler switches on.
	 */
	private final static int SUCCESS = 0;
	private final static int FAIL = 1;
	private TextView mMessageView;
	private View mView;
	/**
	 * One listener serves both requests; the type field tells their results apart.
	 */
	private Listener listener = new Listener();
	private MobileMusicTransportService ts;
	AlertDialog mAlertDialog;
	/**
	 * Holds "order" or "return", written by orderOnline and returnOnline and read in mHandler to
	 * choose the message and the new order state.
	 */
	String type;
	private AlertDialog mDialog;
	protected void onSubCreate(Bundle icicle) {
		
        ActivityRegistry.getInstance().addActivity(this);
		inflate = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		setTitle(getText(R.string.online_purchase));
		setContentView(R.layout.mobilemusic_memberapplication);
		updateMenu();
		// Built once and reconfigured on each click. Title, message and both buttons are set again
		// every time, so no setting from the other row is left over.
		mDialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.create();
    }

	protected void onSubDestroy() {
		ActivityRegistry.getInstance().removeActivity(this);
		super.onSubDestroy();
	}
	/**
	 * Values follow the cols order in updateMenu (_id, icon, title); the id is boxed as a Long for
	 * the _id column.
	 */
	private void addMenuItem(ArrayList<ArrayList<Object>> list, int id, String title, int icon) {
        ArrayList<Object> row = new ArrayList<Object>();
        row.add(Long.valueOf(id));
        row.add(Integer.valueOf(icon));
        row.add(title);
        list.add(row);
    }
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Positions follow the row order added in updateMenu: 0 is order, 1 is cancel.
		switch(position){
		case 0:
			// Order state "1" or "3" blocks ordering with a toast; any other value opens the
			// dialog. For example, after a successful cancel sets "2", ordering is offered again.
			if(InitServiceInfo.getOrder().equals("1")){
				Toast.makeText(this, getText(R.string.already_order), Toast.LENGTH_SHORT).show();
			}else if(InitServiceInfo.getOrder().equals("3")){
				Toast.makeText(this, getText(R.string.not_to_order), Toast.LENGTH_SHORT).show();
			}else{
				mDialog.setIcon(android.R.drawable.ic_dialog_info);
				mDialog.setTitle(R.string.online_month);
				mDialog.setMessage(getText(R.string.purchase_order));
				// This second setMessage replaces the first, so the dialog shows the text from
				// InitServiceInfo.getOrderInfo().
				mDialog.setMessage(InitServiceInfo.getOrderInfo());
				mDialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						orderOnline();
					}
				});
				mDialog.setButton2(getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				});
				mDialog.show();
			}
		break;
		case 1:
			// Cancelling is refused for states "0" and "2". State "1", set after a successful
			// order, opens the confirmation.
			if(InitServiceInfo.getOrder().equals("0") || InitServiceInfo.getOrder().equals("2")){
				Toast.makeText(this, getText(R.string.non_order), Toast.LENGTH_SHORT).show();
			}else{
				mDialog.setIcon(android.R.drawable.ic_dialog_info);
				mDialog.setTitle(R.string.online_month);
				mDialog.setMessage(getText(R.string.purchase_return));
				mDialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						returnOnline();
					}
				});
				mDialog.setButton2(getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				});
				mDialog.show();
			}
		break;
		}
	}

	public void orderOnline(){
		// A fresh progress view is inflated for each request, and mMessageView points into it.
		mView = inflate.inflate(R.layout.dialog_progress_circular, null);
		mMessageView = (TextView) mView.findViewById(R.id.text1);
		mMessageView.setText(getText(R.string.sending));
		type = "order";
		try {
			ts = MobileMusicTransportService.getInstance(this);
		} catch (Exception e) {
		}
		ts.setListener(listener);
		long nowMillis = System.currentTimeMillis();
		// A single timestamp string (14 digits, yyyyMMddHHmmss) is both sent as the timestep
		// header and used to compute randkey, so the two headers describe the same moment.
		String timeStep = new SimpleDateFormat("yyyyMMddHHmmss").format(nowMillis);
		String randkey = InitServiceInfo.getRandKey(InitServiceInfo.getMDN(), timeStep);
		final Request req = RequestBuilder.build(RequestType.REQ_TYPE_ORDER_ONLINE_MUSIC);
		req.addHeader("mdn", InitServiceInfo.getMDN());
		req.addHeader("mode", InitServiceInfo.getMode());
		req.addHeader("timestep", timeStep);
		req.addHeader("randkey", randkey);
		req.addHeader("channel", "2378");
		req.addParameter("ua", InitServiceInfo.getUserAgent());
		ts.sendRequest(req);
    	 // Can't be cancelled, so it stays until the Listener dismisses it when the task completes
    	 // or fails.
    	 mAlertDialog = new AlertDialog.Builder(this)
         .setView(mView).setIcon(android.R.drawable.ic_dialog_alert)
         .setCancelable(false).show();
	}
	
	public void returnOnline(){
		mView = inflate.inflate(R.layout.dialog_progress_circular, null);
		mMessageView = (TextView) mView.findViewById(R.id.text1);
		mMessageView.setText(getText(R.string.sending));
		type = "return";
		try {
			ts = MobileMusicTransportService.getInstance(this);
		} catch (Exception e) {
		}
		ts.setListener(listener);
		long nowMillis = System.currentTimeMillis();
		String timeStep = new SimpleDateFormat("yyyyMMddHHmmss").format(nowMillis);
		String randkey = InitServiceInfo.getRandKey(InitServiceInfo.getMDN(), timeStep);
		final Request req = RequestBuilder.build(RequestType.REQ_TYPE_CANCEL_ONLINE_MUSIC);
		req.addHeader("mdn", InitServiceInfo.getMDN());
		req.addHeader("mode", InitServiceInfo.getMode());
		req.addHeader("randkey", randkey);
		req.addHeader("timestep", timeStep);
		req.addHeader("channel", "2378");
		req.addParameter("ua", InitServiceInfo.getUserAgent());
    	 // The dialog is shown before sendRequest, so mAlertDialog already refers to this dialog
    	 // when the Listener dismisses it.
    	 mAlertDialog = new AlertDialog.Builder(this)
         .setView(mView).setIcon(android.R.drawable.ic_dialog_alert)
         .setCancelable(false).show();
		ts.sendRequest(req);
	}
	/**
	 * Both rows use _id 0; clicks are told apart by position, not id. The icon column holds a
	 * drawable resource id, which SimpleCursorAdapter's default binding loads into listicon1.
	 */
	public void updateMenu(){
		String[] cols = new String[] {
                "_id",
                "icon",
                "title"
        };
		ArrayList<ArrayList<Object>> playlistmeminfo = new ArrayList<ArrayList<Object>>();
		
		
		String[] from = new String[] {
                "icon",
                "title"
        };
		
      
        addMenuItem(playlistmeminfo, 0, getText(R.string.purchase_order).toString(),R.drawable.cmcc_list_orderonline);
        addMenuItem(playlistmeminfo, 0, getText(R.string.purchase_return).toString(),R.drawable.cmcc_list_cancel);
		
        int[] to = new int[] { R.id.listicon1, R.id.text1 };
        mCursor = new ArrayListCursor(cols, playlistmeminfo);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.cmcc_list_2, mCursor, from, to);
        setListAdapter(adapter);
	}
	
	/**
	 * Builds a new result dialog for each message. On SUCCESS it also stores order state "1" after
	 * an order and "2" after a cancel, which the click checks read the next time.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			AlertDialog getLevelDialog = new AlertDialog.Builder(OnlinePurchase.this)
				.create();
			switch(msg.what){
			case SUCCESS:
				getLevelDialog.setIcon(android.R.drawable.ic_dialog_alert);
				if(type.equals("order")){	
					getLevelDialog.setTitle(R.string.online_month);
					getLevelDialog.setMessage(getText(R.string.succee_to_order));
					InitServiceInfo.setOrder("1");
				}else{
					getLevelDialog.setTitle(R.string.online_month);
					getLevelDialog.setMessage(getText(R.string.success_to_return));
					InitServiceInfo.setOrder("2");
				}
				getLevelDialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				});
				getLevelDialog.show();
			break;
			case FAIL:
				getLevelDialog.setIcon(android.R.drawable.ic_dialog_alert);
				if(type.equals("order")){	
					getLevelDialog.setMessage(getText(R.string.fail_to_order));
				}else{
					getLevelDialog.setMessage(getText(R.string.fail_to_return));
				}
				getLevelDialog.setTitle(R.string.online_month);
				getLevelDialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				});
				getLevelDialog.show();
			break;
			}
		}
	};

	public class Listener implements TaskListener {

		public void taskCancelled(Task task, Object result) {
			
		}

		/**
		 * Success needs both an absent validerrorcode tag and a result of "1" or "2". Any
		 * validerrorcode, or another result such as "0", posts FAIL. In every branch the progress
		 * dialog is dismissed before the message is posted.
		 */
		public void taskCompleted(Task task, Object result) {
			Response resp = (Response) result;
			String validerrorcode = resp.getValueByTag("validerrorcode");
			String resultcode = null;
			if(validerrorcode == null){
				resultcode = resp.getValueByTag("result");
				if(resultcode.equals("1") || resultcode.equals("2")){
						mAlertDialog.dismiss();
						mHandler.sendMessage(mHandler.obtainMessage(SUCCESS));
				}else{
						mAlertDialog.dismiss();
						mHandler.sendMessage(mHandler.obtainMessage(FAIL));
				}
			}else{
				mAlertDialog.dismiss();
				mHandler.sendMessage(mHandler.obtainMessage(FAIL));
			
			}
			
		}
		

		/**
		 * A failed task is reported the same way as a rejected response, with the FAIL dialog.
		 */
		public void taskFailed(Task task, Throwable e) {
			mAlertDialog.dismiss();
	        mHandler.sendMessage(mHandler.obtainMessage(FAIL));
		}
		public void taskProgress(Task task, long max, long current) {
			
		}
		public void taskStarted(Task task) {
			
		}
	}

}
