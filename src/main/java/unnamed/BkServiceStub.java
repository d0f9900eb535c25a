/*
 * Service-side Binder base that decodes incoming transactions and calls the matching IBkService
 * method, which a subclass such as BkServiceImpl implements. Each case checks the interface token,
 * reads arguments in the order BkServiceProxy writes them and invokes the method. It then writes a
 * no-exception marker followed by any result. asInterface returns the local object in-process and
 * wraps a foreign binder in BkServiceProxy, so callers use one interface either way.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.welrerio.panguso.service.IBkService;
import com.welrerio.panguso.service.IBkServiceCallback;

/**
 * Base class for calling convenience
 */
public abstract class BkServiceStub extends Binder implements IBkService
{
    /**
     * Must equal the proxy's descriptor, because each case's enforceInterface compares it with the
     * token the proxy wrote.
     */
    private static final String DESCRIPTOR = "com.welrerio.panguso.service.IBkService";
    
    /**
     * Construct the stub at attach it to the interface.
     */
    public BkServiceStub()
    {
        // Attaching the descriptor makes queryLocalInterface return this object, so in-process
        // callers of asInterface skip Binder marshalling.
        this.attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Cast an IBinder object into an IBkService interface, generating
     * a proxy if needed.
     */
    public static IBkService asInterface(IBinder obj)
    {
    	IBkService result = null;
        if (obj == null)
        {
            result = null;
        }
        else
        {
	        // A non-null local interface means the caller shares this process. The instanceof
	        // check rejects a different type registered under the same descriptor.
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if ((iin != null) && (iin instanceof IBkService))
	        {
	            result = (IBkService)iin;
	        }
	        else
	        {
	            result = new BkServiceProxy(obj);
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
            // Answers the descriptor query without enforcing a token, so a client can learn the
            // interface name before calling anything.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                result = true;
                break;
            }
            case 1:
            {
                data.enforceInterface(DESCRIPTOR);
                IBkServiceCallback _arg0;
                // The callback arrives as a binder. From another process it is wrapped in a new
                // BkServiceCallbackProxy, and from this process it comes back as the original
                // object.
                _arg0 = BkServiceCallbackStub.asInterface(data.readStrongBinder());
                int _result = this.registerCallback(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                result = true;
                break;
            }
            case 2:
            {
                data.enforceInterface(DESCRIPTOR);
                IBkServiceCallback _arg0;
                _arg0 = BkServiceCallbackStub.asInterface(data.readStrongBinder());
                this.unregisterCallback(_arg0);
                reply.writeNoException();
                result = true;
                break;
            }
            case 3:
            {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0;
                // Reads the flag-then-Bundle encoding the proxy wrote. The priority int must be
                // read after it, because the fields sit in that order in the parcel.
                if ((0 != data.readInt()))
                {
                    _arg0 = Bundle.CREATOR.createFromParcel(data);
                }
                else
                {
                    _arg0 = null;
                }
                int _arg1;
                _arg1 = data.readInt();
                int _result = this.request(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                result = true;
                break;
            }
            case 4:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.cancelRequest(_arg0);
                reply.writeNoException();
                result = true;
                break;
            }
            case 5:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                Bundle _result = this.getInfo(_arg0);
                reply.writeNoException();
                // The result is sent as int 1 followed by the Bundle, or int 0 for null, which is
                // the form BkServiceProxy.getInfo reads back.
                if ((_result != null))
                {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else
                {
                    reply.writeInt(0);
                }
                result = true;
                break;
            }
            case 6:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                String _arg1;
                _arg0 = data.readString();
                _arg1 = data.readString();
                boolean _result = this.setInfo(_arg0, _arg1);
                reply.writeNoException();
                // The boolean goes over the wire as 1 or 0, since the proxy reads an int.
                reply.writeInt(((_result) ? (1) : (0)));
                result = true;
                break;
            }
            default:
                // Codes outside 1 to 6 and the descriptor query go to Binder's default handling.
                result = super.onTransact(code, data, reply, flags);
                break;
        }
        return result;
    }
}
