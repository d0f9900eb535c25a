/*
 * Thin wrapper over android.util.Log that holds one fixed tag; debug and warn map to Log.d and
 * Log.w.
 */
package com.ixdara.drmagent1;

import android.util.Log;

/**
 * Logger of the DRM agent, writing to the Android log under the name of its class.
 */
public class Logger {
	private final String tag;

	/**
	 * The constructor is package-private, so code outside the package gets loggers through
	 * LogConfig.
	 */
	Logger(String tag) {
		this.tag = tag;
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

	public void warn(String msg) {
		Log.w(tag, msg);
	}
}
