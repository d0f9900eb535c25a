/*
 * Marshals each onEvent call into a Parcel and sends it through the remote binder; asBinder
 * returns that same binder.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.welrerio.panguso.service.IBkServiceCallback;

/**
 * Proxy side of IBkServiceCallback, for a callback that lives in another process. It sends code 1
 * with a 0/1 null marker and the Bundle, as BkServiceCallbackStub reads them.
 */
final class BkServiceCallbackProxy implements IBkServiceCallback
{
    private static final String DESCRIPTOR = "com.welrerio.panguso.service.IBkServiceCallback";

    private IBinder remote;

    BkServiceCallbackProxy(IBinder remote)
    {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder()
    {
        return this.remote;
    }

    @Override
    public final void onEvent(Bundle b) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        try
        {
            // The interface token must come first, so the receiving side can check the descriptor
            // before reading.
            _data.writeInterfaceToken(DESCRIPTOR);
            // A null Bundle writes only 0; otherwise 1 comes before the Bundle's contents, so the
            // reader knows whether a Bundle follows.
            if ((b != null))
            {
                _data.writeInt(1);
                b.writeToParcel(_data, 0);
            }
            else
            {
                _data.writeInt(0);
            }
            // The stub writes no reply for code 1, so the call is one-way.
            this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
            // The Parcel is recycled even if transact throws.
            _data.recycle();
        }
    }
}
