/*
 * Keeps the in-memory list of download items as a process-wide singleton, mirrored in the database
 * through PersistentDao. The list is loaded once, when the singleton is first built, by reading
 * every row and sorting with DownloadItem.compareTo. After that, the add, remove and update
 * methods write to the database and then notify the one registered DownloadListListener with an
 * event code. Sorting happens only on load or through sortList, so newly added items sit at the
 * end. Lookups scan the list linearly, and duplicates are detected by file name, ignoring case.
 */
package com.welrerio.panguso.mobilemusic.download;

import android.content.Context;
import android.database.Cursor;

import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentException;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class DownloadList{

	/**
	 * Event codes passed to DownloadListChanged; REMOVE_ITEMS is sent with a null item because it
	 * covers a whole batch.
	 */
	public static final int DOWNLOAD_LIST_EVNET_ADD_ITEM 		= 1;
	public static final int DOWNLOAD_LIST_EVNET_REMOVE_ITEM 	= 2;
	public static final int DOWNLOAD_LIST_EVNET_UPDATE_ITEM 	= 3;
	public static final int DOWNLOAD_LIST_EVNET_REMOVE_ITEMS 	= 4;

	private static final MyLogger logger = MyLogger.getLogger("DownloadList");
	private static DownloadList m_instance = null;

    private Context m_ctx;
	/**
	 * Raw list of DownloadItem; getList hands out this same object, so callers see and can change
	 * the live contents.
	 */
	private ArrayList m_list;
	/**
	 * Only one listener is held; setListListener replaces any earlier one.
	 */
	private DownloadListListener m_listener = null;
	
	private PersistentDao pDao;

	/**
	 * Builds the instance on the first call with that context and returns the same one afterwards;
	 * later context arguments are ignored.
	 */
	public static DownloadList getInstance(Context m_ctx){

		if(m_instance==null){
			m_instance = new DownloadList(m_ctx);
		}

		return m_instance;
	}

	private DownloadList(Context mctx){

		m_list = new ArrayList();
        // The DAO must be set before initFromDB, which reads through it.
        pDao = MusicDao.getInstance(mctx);
		initFromDB();
	}

	/**
	 * Rebuilds m_list from every stored row and always returns true. An empty result closes the
	 * cursor and returns early, leaving the list empty.
	 */
	private boolean initFromDB(){
		logger.v("initFromDB() ---> Enter");

        Cursor cursor = pDao.queryDownloadList(null);

		m_list.clear();

		if(cursor.getCount()==0){
            cursor.close();
			return true;
		}

		cursor.moveToFirst();

        DownloadItem item = null;

		logger.v("Item count: "+cursor.getCount());
		while(!cursor.isAfterLast()){

			long itemId = cursor.getLong(DownloadItem.COLUMN_INDEX_ID);
			int intStatus = cursor.getInt(DownloadItem.COLUMN_INDEX_STATUS);
			String url = cursor.getString(DownloadItem.COLUMN_INDEX_URL);
			long timestep = cursor.getLong(DownloadItem.COLUMN_INDEX_TIMESTEP);
			String fileName = cursor.getString(DownloadItem.COLUMN_INDEX_FILE_NAME);
			String showName = cursor.getString(DownloadItem.COLUMN_INDEX_SHOW_NAME);
			long fileSize = cursor.getLong(DownloadItem.COLUMN_INDEX_FILE_SIZE);
			long downloadSize = cursor.getLong(DownloadItem.COLUMN_INDEX_DOWNLOAD_SIZE);
			int type = cursor.getInt(DownloadItem.COLUMN_INDEX_TYPE);
			String contentid = cursor.getString(DownloadItem.COLUMN_INDEX_CONTENT_ID);
			String GroupCode = cursor.getString(DownloadItem.COLUMN_INDEX_GROUP_CODE);
			String attachid = cursor.getString(DownloadItem.COLUMN_INDEX_ATTACH_ID);

			item = new DownloadItem(itemId,intStatus,url,timestep,fileName,showName,fileSize,downloadSize,type,contentid,GroupCode,attachid);
			// The song id is not a constructor parameter, so it is copied in after construction.
			item.m_songid = cursor.getLong(DownloadItem.COLUMN_INDEX_SONG_ID);
			logger.v("/n");
			logger.v("Item id: "+item.getItemId());
			logger.v("Item showName: "+item.getShowName());
			logger.v("Item url: "+item.getUrl());
			logger.v("/n");
			m_list.add(item);

			cursor.moveToNext();
		}

        cursor.close();

		// Puts running items first and waiting items in their queue order.
		sortList();

		logger.v("initFromDB() ---> Exit");
		return true;
	}

	/**
	 * If any item has the same file name, ignoring case, this returns that item's id, inserts
	 * nothing and fires no event. Otherwise the database insert runs first, so the new row id can
	 * be stored on the item before it is appended. If the insert throws, the list stays unchanged.
	 */
	public long addItem(DownloadItem item)  throws PersistentException{
		logger.v("addItem() ---> Enter");

		// Check if exists
		for(DownloadItem i: (ArrayList<DownloadItem>)m_list){
			if(i.getFileName().equalsIgnoreCase(item.getFileName())){
				logger.v("Item has existed ---> Just return");
				return i.getItemId();
			}
		}

		// Update list
		long itemID = add2DB(item);
		item.setItemId(itemID);
		m_list.add(item);
		if(m_listener!=null){
			m_listener.DownloadListChanged(DOWNLOAD_LIST_EVNET_ADD_ITEM, item);
		}

		logger.v("Add item id: "+itemID);
		logger.v("addItem() ---> Exit");
		return itemID;
	}

	// Return task which is not completed.
	public ArrayList getAllNonCompleteItems(){
		// Every status except FINISHED counts, PAUSED included.
		ArrayList completeList = new ArrayList();

		for(DownloadItem item: (ArrayList<DownloadItem>)m_list){
			if(item.getStatus()!=DownloadItem.FINISHED)
				completeList.add(item);
		}
		return completeList;
	}

	/**
	 * Unlike addItem and isItemInList, this match is case-sensitive; it returns null when nothing
	 * matches.
	 */
	public DownloadItem getItemByFileName(String filename){
		for(DownloadItem item: (ArrayList<DownloadItem>)m_list){
			if(item.getFileName().equals(filename))
				return item;
		}
		return null;
	}

	/**
	 * Returns the first item with that id, or null.
	 */
	public DownloadItem getItemById(long id){
		for(DownloadItem item: (ArrayList<DownloadItem>)m_list){
			if(item.getItemId()==id)
				return item;
		}
		return null;
	}

	public ArrayList getItemsByStatus(int status){
		ArrayList oList = new ArrayList();
		for(DownloadItem item: (ArrayList<DownloadItem>)m_list){
			if(item.getStatus()==status)
				oList.add(item);
		}
		return oList;
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public ArrayList getList(){
		return m_list;
	}

	public DownloadListListener getListListener(){
		return m_listener;
	}

	public boolean isItemInList(DownloadItem item){

		for(DownloadItem i: (ArrayList<DownloadItem>)m_list){
			if(i.getFileName().equalsIgnoreCase(item.getFileName())){
				return true;
			}
		}

		return false;
	}

	/**
	 * The row is deleted by id even when no item with that id is held in memory. In that case the
	 * method returns false and the listener receives a null item.
	 */
	public boolean removeItem(long id){
		boolean remove = false;

		DownloadItem item = getItemById(id);
		removeFromDB(id);
		remove = m_list.remove(item);
		if(m_listener!=null){
			m_listener.DownloadListChanged(DOWNLOAD_LIST_EVNET_REMOVE_ITEM, item);
		}
		return remove;
	}

	/**
	 * Removes each given item from memory and deletes its row, then sends a single REMOVE_ITEMS
	 * event. An empty list does nothing. The method returns true whatever was actually removed.
	 */
	public boolean removeItems(ArrayList list){
		Iterator iter = list.iterator();
		DownloadItem current = null;
		if (!list.isEmpty()) {
			while (iter.hasNext()) {
				current = (DownloadItem) iter.next();
				m_list.remove(current);
				removeFromDB(current.getItemId());
			}
			if (m_listener != null) {
				m_listener.DownloadListChanged(
						DOWNLOAD_LIST_EVNET_REMOVE_ITEMS, null);
			}
		}
		return true;
	}
	
	public void setListListener(DownloadListListener listener){
		m_listener = listener;
	}
	
	/**
	 * Needed after statuses or time steps change, because nothing else keeps the list sorted.
	 */
	public void sortList(){
		Collections.sort(m_list);
	}
	
	/**
	 * Writes the item's fields to its row and notifies the listener, returning the DAO's result.
	 * The in-memory list is neither touched nor resorted, so the change shows in memory only if
	 * the passed object is the one the list holds.
	 */
	public int updateItem(DownloadItem item) throws PersistentException{
		int number = update2DB(item);
		if(m_listener!=null){
			m_listener.DownloadListChanged(DOWNLOAD_LIST_EVNET_UPDATE_ITEM, item);
		}
		return number;
	}
	

	//***************************************************
	// DB Opt
	//***************************************************

	private long add2DB(DownloadItem item)  throws PersistentException{
        return pDao.createDownloadItem(item);
	}

	private void removeFromDB(long id){
        pDao.deleteDownloadItem(id);
	}

	private int update2DB(DownloadItem item){
        return pDao.updateDownloadItem(item);
	}

}
