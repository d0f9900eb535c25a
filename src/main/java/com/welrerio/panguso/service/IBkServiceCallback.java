/*
 * Binder callback through which the service delivers event bundles to a registered client.
 */
package com.welrerio.panguso.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IBkServiceCallback extends IInterface {
    
	public abstract void onEvent(Bundle b) throws RemoteException;
}
