/*
 * Holds one download's record (id, status, URL, time step, target file path, sizes and content
 * identifiers) and defines the order DownloadList sorts items in. Status codes drive that order:
 * lower codes sort first, and ties are broken by the time step. The COLUMN_INDEX constants are the
 * cursor positions DownloadList reads when it rebuilds items from the database, so they must match
 * the query's column order.
 */
package com.welrerio.panguso.mobilemusic.download;

public class DownloadItem implements Comparable {
    /**
     * A value for the type field, not a status code; it takes no part in sorting.
     */
    public final static int ITEM_TYPE_RINGTONE = -100;
    /**
     * Status codes; compareTo sorts by their numeric value, so RUNNING (1) comes ahead of
     * WAITING_HIGH (2), WAITING_LOW (3), PAUSED (4) and FINISHED (5).
     */
    public static final int PAUSED = 4;
    public static final int RUNNING = 1;
    public static final int WAITING_HIGH = 2;
    public static final int WAITING_LOW = 3;
    public static final int FINISHED = 5;
    private long m_itemId;
    private int m_status;
    private String m_url;
    /**
     * Secondary sort key within one status; compareTo decides which direction applies.
     */
    private long m_timestep;
    private String m_fileName;
    private String m_showName;
    /**
     * Total length in bytes; DownloadTask treats DownloadTask.FILE_LENGTH_UNKNOWN here as a signal
     * to ask the server for it.
     */
    private long m_fileSize;
    /**
     * Bytes already written to the .part file; DownloadTask updates it as data arrives.
     */
    private long m_downloadSize;
    private int m_type;
    private String m_contentid;
    private String m_groupcode;
    private String m_attachid;
    /**
     * Not a constructor argument: it starts at -1 and DownloadList.initFromDB sets it directly
     * from the song-id column.
     */
    public long m_songid;

    public DownloadItem(long itemId, int status, String url, long timestep,
            String filename, String showName, long filesize, long downloadSize,
            int type, String contentid, String GroupCode, String attachid) {
        m_itemId = itemId;
        m_status = status;
        m_url = url;
        m_timestep = timestep;
        m_fileName = filename;
        m_showName = showName;
        m_fileSize = filesize;
        m_downloadSize = downloadSize;
        m_type = type;
        m_contentid = contentid;
        m_groupcode = GroupCode;
        m_attachid = attachid;
        m_songid = -1;

    }

    /**
     * Orders by status first, then by time step. WAITING_LOW items run oldest first and every
     * other status newest first. For example, two WAITING_LOW items with time steps 100 and 200
     * order 100 then 200, while two PAUSED items with the same values order 200 then 100. This
     * item sorts before a null argument (result -1).
     */
    public int compareTo(Object obj) {
        int result = -1;
        if (obj == null)
            return result;

        // Any non-null argument is cast, so comparing with an object of another type throws
        // ClassCastException.
        DownloadItem item = (DownloadItem) obj;
        int itemStatus = item.getStatus();
        long itemTimestep = item.getTimeStep();
        if (this.getStatus() < itemStatus) {
            result = -1;
        } else if (this.getStatus() > itemStatus) {
            result = 1;
        } else {
            if (this.getStatus() == WAITING_LOW) {
                if (this.getTimeStep() < itemTimestep)
                    result = -1;
                else if (this.getTimeStep() > itemTimestep)
                    result = 1;
                else
                    result = 0;
            } else {
                if (this.getTimeStep() < itemTimestep)
                    result = 1;
                else if (this.getTimeStep() > itemTimestep)
                    result = -1;
                else
                    result = 0;
            }
        }

        return result;
    }

    public String getAttachId() {
        return m_attachid;
    }

    public String getContentId() {
        return m_contentid;
    }

    public long getDownloadSize() {
        return m_downloadSize;
    }

    public String getFileName() {
        return m_fileName;
    }

    public long getFileSize() {
        return m_fileSize;
    }

    public String getGroupCode() {
        return m_groupcode;
    }

    public long getItemId() {
        return m_itemId;
    }

    public String getShowName() {
        return m_showName;
    }

    public int getStatus() {
        return m_status;
    }

    public long getTimeStep() {
        return m_timestep;
    }

    public int getType() {
        return m_type;
    }

    public String getUrl() {
        return m_url;
    }

    public void setDownloadSize(long downloadSize) {
        m_downloadSize = downloadSize;
    }

    public void setFileSize(long fileSize) {
        m_fileSize = fileSize;
    }

    public void setItemId(long itemId) {
        m_itemId = itemId;
    }

    public void setShowName(String showName) {
        m_showName = showName;
    }

    public void setStatus(int status) {
        m_status = status;
    }

    public void setTimeStep(long timestep) {
        m_timestep = timestep;
    }

    @Override
    public String toString() {
        return m_showName;
    }

	/**
	 * Zero-based cursor column positions read by DownloadList.initFromDB; positions 0 to 11 follow
	 * the constructor's parameter order and 12 feeds m_songid.
	 */
	public static final int COLUMN_INDEX_ID 			= 0;   
	public static final int COLUMN_INDEX_STATUS 		= 1;   
	public static final int COLUMN_INDEX_URL 			= 2;   
	public static final int COLUMN_INDEX_TIMESTEP 		= 3;  
	public static final int COLUMN_INDEX_FILE_NAME 		= 4; 
	public static final int COLUMN_INDEX_SHOW_NAME 		= 5; 
	public static final int COLUMN_INDEX_FILE_SIZE 		= 6;
	public static final int COLUMN_INDEX_DOWNLOAD_SIZE 	= 7;
	public static final int COLUMN_INDEX_TYPE 			= 8;
	public static final int COLUMN_INDEX_CONTENT_ID 	= 9;
	public static final int COLUMN_INDEX_GROUP_CODE 	= 10;
	public static final int COLUMN_INDEX_ATTACH_ID 		= 11;
	public static final int COLUMN_INDEX_SONG_ID		= 12;    
 }
