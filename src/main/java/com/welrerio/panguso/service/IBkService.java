/*
 * Binder interface for clients: register or unregister an event callback, submit or cancel request
 * bundles, and read or write named values in the same shape as BkService's getInfo and setInfo.
 */
package com.welrerio.panguso.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IBkService extends IInterface {
    
	public abstract int registerCallback(IBkServiceCallback cb) throws RemoteException;
	
	public abstract void unregisterCallback(IBkServiceCallback cb) throws RemoteException;
	
	public abstract int request(Bundle bundle, int timeout) throws RemoteException;
	
	public abstract void cancelRequest(int requestId) throws RemoteException;
	
	public abstract Bundle getInfo(String key) throws RemoteException;
	
	public abstract boolean setInfo(String key, String info) throws RemoteException;
}
