/*
 * Client-side proxy that turns each service call into a Binder transaction on a remote binder.
 * Every method obtains two parcels and writes the interface token, then its arguments in a fixed
 * order. It calls transact with a code from 1 to 6, rethrows any remote exception, reads the
 * result, and recycles both parcels in finally. Codes and argument order must match
 * BkServiceStub.onTransact case by case, or the stub reads the wrong fields.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.welrerio.panguso.service.IBkService;
import com.welrerio.panguso.service.IBkServiceCallback;

/**
 * Class for interface implementation redirection
 */
final class BkServiceProxy implements IBkService
{
    /**
     * Must equal BkServiceStub's descriptor, because the stub's enforceInterface rejects a
     * transaction whose token differs.
     */
    private static final String DESCRIPTOR = "com.welrerio.panguso.service.IBkService";

    private IBinder remote;
    BkServiceProxy(IBinder remote)
    {
        this.remote = remote;
    }
    
    @Override
    public final IBinder asBinder()
    {
        return this.remote;
    }
    
    @Override
    public final int registerCallback(IBkServiceCallback callback) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The callback travels as its binder, or as null. The stub rebuilds it with
            // BkServiceCallbackStub.asInterface, which maps null back to null.
            _data.writeStrongBinder((((callback != null)) ? (callback
                            .asBinder()) : (null)));
            // Code 1 is handled by the stub's registerCallback case.
            this.remote.transact(1, _data,
                            _reply, 0);
            // readException rethrows an exception the remote side wrote into the reply. It must
            // come before reading the result, since the stub writes its no-exception marker ahead
            // of the result.
            _reply.readException();
            _result = _reply.readInt();
        }
        finally
        {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws; _result is only returned after a full success.
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    
    @Override
    public final void unregisterCallback(IBkServiceCallback callback)
            throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder((((callback != null)) ? (callback
                            .asBinder()) : (null)));
            // Code 2 is handled by the stub's unregisterCallback case.
            this.remote.transact(2, _data,
                            _reply, 0);
            _reply.readException();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    @Override
    public final int request(Bundle reqInfo, int priority) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            // A Bundle is encoded as int 1 followed by its contents, or int 0 for null. Stub case
            // 3 reads the flag the same way, then the priority int written next.
            if ((reqInfo != null))
            {
                _data.writeInt(1);
                reqInfo.writeToParcel(_data, 0);
            }
            else
            {
                _data.writeInt(0);
            }
            _data.writeInt(priority);
            this.remote.transact(3, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    
    @Override
    public final void cancelRequest(int request) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Code 4 carries only the request id. The service decides by its numeric range whether
            // the scheduler or the download manager cancels it.
            _data.writeInt(request);
            this.remote.transact(4, _data,
                            _reply, 0);
            _reply.readException();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    @Override
    public final Bundle getInfo(String key) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Bundle _result;
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(key);
            this.remote.transact(5, _data, _reply, 0);
            _reply.readException();
            // Mirrors stub case 5: a nonzero flag means a Bundle follows in the reply, zero means
            // the service returned null.
            if ((0 != _reply.readInt()))
            {
                _result = Bundle.CREATOR.createFromParcel(_reply);
            }
            else
            {
                _result = null;
            }
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    
    @Override
    public final boolean setInfo(String key, String value) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(key);
            _data.writeString(value);
            this.remote.transact(6, _data, _reply, 0);
            _reply.readException();
            // The stub sends the boolean as 1 or 0, so any nonzero int reads as true.
            _result = _reply.readInt() != 0;
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
