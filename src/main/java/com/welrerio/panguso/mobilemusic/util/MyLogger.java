/*
 * Hands out one logger per class name from a static Hashtable cache. Each logger writes every
 * message to the Android log under one shared tag, prefixed with its class name, so output from
 * all classes can be filtered together and still traced to its source.
 */
package com.welrerio.panguso.mobilemusic.util;

import android.util.Log;

import java.util.Hashtable;

public class MyLogger {
	
	static final private String LOG_TAG = "[MMarketMusic]";
	
	static final private boolean sIsLoggerEnable = true;
	
	/**
	 * Cache keyed by the class name string, so every caller asking for the same name shares one
	 * instance.
	 */
	static private Hashtable loggerTable = new Hashtable();
	
	private String mClassName;
	
	private MyLogger(String className) {
		mClassName = className;
	}
	
	/**
	 * The first call for a name logs the creation, builds the logger and caches it; later calls
	 * return the cached instance without logging.
	 */
	static public MyLogger getLogger(String className) {
		MyLogger logger = (MyLogger) loggerTable.get(className);
		if (logger == null) {
			Log.v(LOG_TAG, "[MyLogger:] Create logger [" + className + "] ");
			logger = new MyLogger(className);
			loggerTable.put(className, logger);
		}
		return logger;
	}
	
	public void d(String msg) {
		Log.d(LOG_TAG, "[" + mClassName + ":] " + msg);
	}
	
	public void e(String msg) {
		Log.e(LOG_TAG, "[" + mClassName + ":] " + msg);
	}
	
	public void e(String msg, Throwable tr) {
		// The stack trace text goes after a newline, so the message line stays readable above it.
		Log.e(LOG_TAG, "[" + mClassName + ":] " + msg + "\n" + Log.getStackTraceString(tr));
	}
	
	public void i(String msg) {
		Log.i(LOG_TAG, "[" + mClassName + ":] " + msg);
	}
	
	public void i(String msg, Throwable tr) {
		Log.i(LOG_TAG, "[" + mClassName + ":] " + msg + "\n" + Log.getStackTraceString(tr));
	}
	
	public void v(String msg) {
	}
	
	public void w(String msg) {
		Log.w(LOG_TAG, "[" + mClassName + ":] " + msg);
	}
	
	public void w(String msg, Throwable tr) {
		Log.w(LOG_TAG, "[" + mClassName + ":] " + msg + "\n" + Log.getStackTraceString(tr));
	}
}
