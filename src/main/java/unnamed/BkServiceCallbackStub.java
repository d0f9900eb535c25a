/*
 * Delivers callback events to this process over Binder. A subclass supplies onEvent, the
 * constructor registers the object under its descriptor, and onTransact unpacks each incoming
 * event parcel and calls onEvent with it. asInterface turns a raw IBinder into an
 * IBkServiceCallback. It returns the local object when the binder lives in this process and a
 * BkServiceCallbackProxy otherwise. The service stub uses it to rebuild callbacks that clients
 * pass in.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.welrerio.panguso.service.IBkServiceCallback;

/**
 * Class for convenience of callback invoking
 */
public abstract class BkServiceCallbackStub extends Binder implements IBkServiceCallback
{
    /**
     * Senders write this string as the interface token, and enforceInterface in onTransact
     * compares it against that token, so both sides must use the same value.
     */
    private static final String DESCRIPTOR = "com.welrerio.panguso.service.IBkServiceCallback";
    
    /**
     * Construct the stub at attach it to the interface.
     */
    public BkServiceCallbackStub()
    {
        // Attaching the descriptor lets queryLocalInterface on this binder return the object
        // itself, which is how asInterface skips the proxy in-process.
        this.attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Cast an IBinder object into an IBkServiceCallback interface, generating
     * a proxy if needed.
     */
    public static IBkServiceCallback asInterface(IBinder obj)
    {
    	IBkServiceCallback result = null;
        if (obj == null)
        {
            result = null;
        }
        else
        {
	        // queryLocalInterface yields non-null only for a binder in this process that attached
	        // the same descriptor. The instanceof check also rejects another type registered under
	        // that name.
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if ((iin != null) && (iin instanceof IBkServiceCallback))
	        {
                result = (IBkServiceCallback) iin;
	        }
	        else
	        {
	            result = new BkServiceCallbackProxy(obj);
	        }	        
        }
        return result;
    }
    
    /**
     * Override function: Return current destination object instance
     */
    @Override
    public IBinder asBinder()
    {
        return this;
    }
    
    /**
     * Override function:
     * Override this function to process data while transact(sending/receiving) binder conversation
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
    	boolean result = false;
        switch (code)
        {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                result = true;
                break;
            }
            // Code 1 carries one event: an int flag, then the Bundle only when the flag is
            // nonzero. A zero flag delivers null to onEvent. Nothing is written to the reply.
            case 1:
            {
                data.enforceInterface(DESCRIPTOR);
                Bundle response;
                if ((0 != data.readInt()))
                {
                    response = Bundle.CREATOR.createFromParcel(data);
                }
                else
                {
                    response = null;
                }
                this.onEvent(response);
                result = true;
                break;
            }
            default:
                // Other codes fall back to Binder's own handling, whose return value is passed on
                // unchanged.
                result = super.onTransact(code, data, reply, flags);
                break;
        }
        return result;
    }
}
