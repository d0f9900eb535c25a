/*
 * Lists the completed downloads from the DownloadList singleton, sorted, and lets the user play
 * one, delete one or delete all. The activity registers as the list's listener in onResume and
 * clears it in onDestroy. Change callbacks go through MsgHandler, so refreshUI runs on the thread
 * that built the handler in onCreate, and a burst of changes collapses into one pending refresh.
 * Playing resolves the file path, checks that the file exists and, for .dcf files, that DRM rights
 * are valid, then finds the song by path in the DAO and opens the playing activity with a one-item
 * list.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.download.DownloadItem;
import com.welrerio.panguso.mobilemusic.download.DownloadList;
import com.welrerio.panguso.mobilemusic.download.DownloadListListener;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.player.MP3File;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.MusicDrmAgent;
import com.welrerio.panguso.mobilemusic.util.MusicItem;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.ActivityRegistry;

public class DownloadCompleteListActivity extends ListActivity implements
		DownloadListListener {

	final static int MENU_OPTION_ITEM_DEL_ALL = 0;
	final static int MENU_OPTION_ITEM_LOCAL_LIST = 1;
    
    final static int DIALOG_OPTION_ITEM_PLAY = 0;
    final static int DIALOG_OPTION_ITEM_DEL = 1;
	static final MyLogger logger= MyLogger.getLogger("DownloadCompleteListActivity");
	protected MsgHandler m_msgHanlder;
	DownloadList m_list = null;
	PersistentDao m_Dao = null;
	
	/**
	 * With no list yet there is nothing to show, and the current adapter is kept.
	 */
	final void refreshUI() {
		if (m_list == null) {
			return;
		}
		// status 5: finished downloads
		ArrayList<DownloadItem> res = m_list.getItemsByStatus(5);
		// Order comes from DownloadItem's own natural ordering.
		Collections.sort(res);
		// SimpleCursorAdapter needs an _ID column; each download's item id goes there and comes
		// back as the id argument of onListItemClick.
		String[] cols = { BaseColumns._ID, "icon", "showname"};
		ArrayList<ArrayList<Object>> masterList = new ArrayList<ArrayList<Object>>();
		String[] from = { "icon", "showname"};
		int[] to = { R.id.listicon1, R.id.text1};

		for (DownloadItem di : res) {
			ArrayList<Object> currentObjectRow = new ArrayList<Object>();
			currentObjectRow.add(Long.valueOf(di.getItemId()));
			// Every row shows the same finished-download icon, held as a drawable resource id that
			// the adapter binds to the image view.
			currentObjectRow.add(R.drawable.cmcc_list_music_finished);
			currentObjectRow.add(di.getShowName());
			masterList.add(currentObjectRow);
		}
		// Each row lists its values in the order of cols: id, icon, show name.
		ArrayListCursor silenceCursor = new ArrayListCursor(cols, masterList);
		SimpleCursorAdapter silentAdapter = new SimpleCursorAdapter(this,
				R.layout.cmcc_list_4, silenceCursor, from, to);
		setListAdapter(silentAdapter);
	}

	final void showConfirmDialog(int msgId){
		AlertDialog alertdialog=new AlertDialog.Builder(this).create();
		// The OK button only closes the message dialog.
		alertdialog.setButton(getText(android.R.string.ok),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}}
		);
   		alertdialog.setTitle(getText(R.string.tracks));
   		alertdialog.setMessage(getText(msgId));
   		alertdialog.show();
	}

	@Override
	public void DownloadListChanged(int changeType, DownloadItem item) {
		Message m = m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_LIST_CHANGE);
		// obtainMessage does not queue m, so this drops only older pending refreshes; three
		// changes before the handler runs give one refresh.
		m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_LIST_CHANGE);
		m_msgHanlder.sendMessage(m);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobilemusic_ranklist);
		ActivityRegistry.getInstance().register(this);
        m_msgHanlder = new MsgHandler(this);
		// The DAO supplies stored paths and song metadata for playback.
		m_Dao = MusicDao.getInstance(this);
		
		getIntent().getExtras();
		m_list = DownloadList.getInstance(this);
		refreshUI();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onOptionsMenuClosed(menu);
		menu.add(0, MENU_OPTION_ITEM_LOCAL_LIST, 0, R.string.local_playlist).setIcon(
        		getResources().getDrawable(R.drawable.cmcc_toolbar_music_playlist));
		menu.add(0, MENU_OPTION_ITEM_DEL_ALL, 0, R.string.download_delete_all).setIcon(
				getResources().getDrawable(android.R.drawable.ic_menu_delete));
		return true;
	}
	
    @Override
	public void onDestroy() {
    	ActivityRegistry.getInstance().unregister(this);
    	// The listener is cleared only if it is still this activity, so a listener set later by
    	// another screen is kept.
    	if (null != m_list && m_list.getListListener() == this) {
			m_list.setListListener(null);
		}
    	// A queued refresh must not touch this activity after it is destroyed.
    	m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_LIST_CHANGE);
    	super.onDestroy();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, final long id) {
    	
    	new AlertDialog.Builder(DownloadCompleteListActivity.this).setItems(R.array.download_complete_item_dialog, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				switch(which){
				case DIALOG_OPTION_ITEM_PLAY:
		            final Intent intent = new Intent(DownloadCompleteListActivity.this, MobileMusicOnlinePlayingActivity.class);
		            final ArrayList<MusicItem> localList = new ArrayList<MusicItem>();
		    		// id is the download item id placed in the _ID column by refreshUI.
		    		DownloadItem item = m_list.getItemById(id);
		    		final String showName = item.getShowName();
		    		String url = item.getFileName();
		    		int songid = (int)item.m_songid;
		    		logger.d("songid is:"+songid);
					// A song id of -1 means the download's own file name is used as the path.
					if(songid!=-1){
						int[] list=new int[1];
						list[0]=songid;
						Cursor ItemCursor=m_Dao.getSongs(list,null);
						// Unless the query returns exactly one row, the cursor is closed and url
						// stays the download's file name.
						if(null!=ItemCursor && ItemCursor.getCount()!=1){
							ItemCursor.close();
						}else if(null!=ItemCursor){
							ItemCursor.moveToFirst();
							url=ItemCursor.getString(ItemCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
							ItemCursor.close();
							logger.d("Get path from db is: "+url);							
						}
					}					
		    		final String message = showName+getText(R.string.will_get_rights);
		    		final File f = new File(url);
		    		logger.d("Path is: "+url);
		    		// break leaves the switch, so a missing file only shows the message.
		    		if(!f.exists()){
		    			showConfirmDialog(R.string.file_not_exist);
		    			break;
		    		}else{
		    			// For .dcf files with invalid rights, the user is offered the rights
		    			// screen instead of playback.
		    			if(url.endsWith(".dcf")){
			    			final MusicDrmAgent da = new MusicDrmAgent();
			    			if(!MusicDrmAgent.isDrmRightsValid(da.drQuery(f))){
			    				// The path is copied into a final local so the inner listener can
			    				// use it.
			    				final String url1=url;
			    				final AlertDialog alertdialog=new AlertDialog.Builder(DownloadCompleteListActivity.this).create();
				    			alertdialog.setButton(getText(android.R.string.ok),new DialogInterface.OnClickListener(){
				    				@Override
				    				public void onClick(DialogInterface dialog, int which) {
				    					// Any failure starting the rights screen is swallowed and
				    					// the dialog just closes.
				    					try{
				        	    			Intent intent = new Intent(DownloadCompleteListActivity.this, DownloadRightsActivity.class);
				        	    			intent.putExtra("url", url1);
				        	    			intent.putExtra("showname", showName);
				        	    			startActivity(intent);
				        	    		}catch(Exception e){
				        	    			
				        	    		}
				    				}});
				    			alertdialog.setButton2(getText(android.R.string.no), new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int id) {
			                        	// do nothing
			                        }
			            		});
			    				alertdialog.setTitle(R.string.tracks);
				    			alertdialog.setMessage(message);
				    			alertdialog.setIcon(android.R.drawable.ic_dialog_alert);
				    			alertdialog.show();
				    			// Leaving here stops playback until rights are obtained.
				    			break;
			    			}
				    	}
			    		
			    		// The resolved path must match a song row in the DAO, or an error dialog
			    		// is shown instead of playing.
			    		Cursor csr = m_Dao.getSongByUrl(url);
			    		if(csr!=null&&csr.getCount()>0){
			    			csr.moveToFirst();
			    			
			    			long songid1 = csr.getLong(csr.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				    		// The ARTIST column goes into songname, which becomes MusicItem's
				    		// fourth argument.
				    		String songname = csr.getString(csr.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				    		String albumname = csr.getString(csr.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
				    		int albumid = csr.getInt(csr.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			    			long duration = csr.getLong(csr.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
			    			int sdkVersion = MusicUtils.getSDKNumber();
			    			// Below SDK 4, for .mp3 files, the artist comes from the ID3v2 tag and
			    			// the duration from file length and bit rate; each division truncates
			    			// before the multiplications.
			    			if(sdkVersion < 4){
			    				try{
			    					logger.d("url:"+url);
			    					// only add for mp3 file
			    					String dataString = csr.getString(csr.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			    					if(dataString != null && dataString.toLowerCase().endsWith(".mp3")){
			    						MP3File mp3 = new MP3File(dataString);
				    					songname = mp3.getId3v2().tpe1();
				    					duration = (int)mp3.getLength()/mp3.getBitRate()*8*1000;
			    					}
			    				}catch(Exception e){
			    					e.printStackTrace();
			    				}
			    			}
			    			csr.close();			    			
			    			// The player gets a list holding only this song and starts at index 0.
			    			localList.add(new MusicItem(songid1,url,showName,songname,albumid,albumname,duration)); 
			    			intent.putParcelableArrayListExtra("list", localList);
					        intent.putExtra("position", 0);
					        startActivity(intent); 		
			    		}else{
			    			showConfirmDialog(R.string.service_start_error_msg);
			    		}				
					}
					break;
					
				case DIALOG_OPTION_ITEM_DEL:
					AlertDialog ad = new AlertDialog.Builder(
					DownloadCompleteListActivity.this).create();
					ad.setIcon(android.R.drawable.ic_dialog_alert);
					ad.setTitle(R.string.delete);
					ad.setMessage(getText(R.string.confirm_delete_item));
					ad.setButton(getText(android.R.string.ok),	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The item is removed by its captured id; the screen updates when the
							// list reports the change.
							m_list.removeItem(id);
						}
					});
					ad.setButton2(getText(android.R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					ad.show();
					break;
					
				default:
					break;
				}
			}
    	}).show();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = super.onOptionsItemSelected(item);
		if(item.getItemId() == MENU_OPTION_ITEM_DEL_ALL){
			// An empty list shows a toast rather than a confirmation dialog.
			if(m_list.getItemsByStatus(5).isEmpty()){
				Toast.makeText(this, getText(R.string.list_is_empty), 2000).show();
			}else{
				AlertDialog ad = new AlertDialog.Builder(
						DownloadCompleteListActivity.this).create();
				ad.setIcon(android.R.drawable.ic_dialog_alert);
				ad.setTitle(R.string.download_delete_all);
				ad.setMessage(getText(R.string.confirm_delete_all));
				ad.setButton(getText(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The completed set is read again at click time because downloads
								// may finish or be removed while the dialog is open.
								ArrayList<DownloadItem> inSet = m_list.getItemsByStatus(5);
								if(!inSet.isEmpty()){
									m_list.removeItems(inSet);	
								}
							}
						});
				ad.setButton2(getText(android.R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// do nothing
							}
						});
				ad.show();
			}
			
		}else if(item.getItemId() == MENU_OPTION_ITEM_LOCAL_LIST){
			Intent intent = new Intent(this, PlaylistActivity.class);
			startActivity(intent);
		}
		return res;
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// The rows are rebuilt from the current list before listening again, so the screen matches
		// the list when it returns to view.
		refreshUI();
		if (m_list != null) {
			m_list.setListListener(this);
		}		
	}
	
	/**
	 * Handles messages for UI refresh.
	 */
	public static class MsgHandler extends Handler {
		public static final int MSG_TYPE_DOWNLOAD_LIST_CHANGE = 1;
		/**
		 * The handler keeps a direct reference to its activity to call refreshUI.
		 */
		final DownloadCompleteListActivity activity;

		public MsgHandler(DownloadCompleteListActivity a) {
			super();
			activity = a;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_DOWNLOAD_LIST_CHANGE:
				// This runs on the handler's thread, which builds the adapter and sets it on the
				// list.
				activity.refreshUI();
				break;
			}
		}
	}
}
