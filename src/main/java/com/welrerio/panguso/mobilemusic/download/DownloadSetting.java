/*
 * One shared instance over one SharedPreferences file. The getters fall back to "0:0" and false
 * when nothing is stored, and each setter commits at once, so any later reader sees the change.
 */
package com.welrerio.panguso.mobilemusic.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The timed-download setting, kept in the app's preferences: whether downloads run between a start
 * and an end time, both "hour:minute" without padding (e.g. "9:5").
 */
public class DownloadSetting {

	private static final String PREFS_NAME = "download_setting";
	private static final String KEY_START_TIME = "start_time";
	private static final String KEY_END_TIME = "end_time";
	private static final String KEY_TIMING_DOWNLOAD = "timing_download";
	private static final String DEFAULT_TIME = "0:0";

	private static DownloadSetting m_instance = null;

	private final SharedPreferences m_prefs;

	public static DownloadSetting getInstance(Context ctx) {
		if (m_instance == null) {
			// Keeping the application context stops the shared instance from holding on to an
			// activity that was passed in.
			m_instance = new DownloadSetting(ctx.getApplicationContext());
		}
		return m_instance;
	}

	private DownloadSetting(Context ctx) {
		// Mode 0 is Context.MODE_PRIVATE.
		m_prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
	}

	public String getStartTime() {
		return m_prefs.getString(KEY_START_TIME, DEFAULT_TIME);
	}

	public String getEndTime() {
		return m_prefs.getString(KEY_END_TIME, DEFAULT_TIME);
	}

	public void setTime(String startTime, String endTime) {
		// Both times are written in one commit and stored as given, without checks.
		m_prefs.edit().putString(KEY_START_TIME, startTime).putString(KEY_END_TIME, endTime).commit();
	}

	public boolean isTimingDownload() {
		return m_prefs.getBoolean(KEY_TIMING_DOWNLOAD, false);
	}

	public void setTimingDownload(boolean timing) {
		m_prefs.edit().putBoolean(KEY_TIMING_DOWNLOAD, timing).commit();
	}
}
