/*
 * Callback for DownloadList changes, given an event code and the affected item, which may be null.
 */
package com.welrerio.panguso.mobilemusic.download;

public interface DownloadListListener {

	public void DownloadListChanged(int event,DownloadItem item);
}
