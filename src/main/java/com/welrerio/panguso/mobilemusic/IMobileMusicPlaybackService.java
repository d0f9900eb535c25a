/*
 * Declares the playback service's calls, together with a minimal Stub that builds no Parcel proxy.
 * The service side extends Stub, whose constructor registers it under DESCRIPTOR. Clients pass the
 * IBinder from their connection to asInterface and then call the service object directly in the
 * same process. Every method declares RemoteException, so callers must handle it even for these
 * local calls.
 */
package com.welrerio.panguso.mobilemusic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Interface of the playback service, in the form of an AIDL interface. The service runs in the
 * application's own process, so Stub.asInterface hands out the service's local binder.
 */
public interface IMobileMusicPlaybackService extends IInterface {

	/**
	 * Binder side of the interface; MobileMusicPlayBackService returns one from onBind.
	 */
	public static abstract class Stub extends Binder implements IMobileMusicPlaybackService {
		/**
		 * The key under which attachInterface stores this binder; asInterface must query with the
		 * same string.
		 */
		private static final String DESCRIPTOR = "com.welrerio.panguso.mobilemusic.IMobileMusicPlaybackService";

		public Stub() {
			// After this, queryLocalInterface with DESCRIPTOR on this binder returns the stub
			// itself.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the interface behind the binder, or null when the binder is null or is not this
		 * process's playback service.
		 */
		public static IMobileMusicPlaybackService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder from another process, or one registered under another descriptor, gives
			// null here, and no proxy is built for it.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMobileMusicPlaybackService) {
				return (IMobileMusicPlaybackService) iin;
			}
			return null;
		}

		public IBinder asBinder() {
			// The stub is its own binder.
			return this;
		}
	}

	public void openfile(String path) throws RemoteException;

	public boolean openlist(List list, int position) throws RemoteException;

	public List getCurrentList() throws RemoteException;

	public int getCurrentPosition() throws RemoteException;

	public boolean isPlaying() throws RemoteException;

	public boolean isLocal() throws RemoteException;

	/** True while the service is still preparing a track. */
	public boolean isPrepared() throws RemoteException;

	/** True when the player holds a loaded track. */
	public boolean getInitialized() throws RemoteException;

	public boolean getLyricPrePared() throws RemoteException;

	public void stop() throws RemoteException;

	public void forceStop() throws RemoteException;

	public void pause() throws RemoteException;

	public void play() throws RemoteException;

	public void prev() throws RemoteException;

	public void next() throws RemoteException;

	public long duration() throws RemoteException;

	public long position() throws RemoteException;

	public long seek(long pos) throws RemoteException;

	public String getCurrentUrl() throws RemoteException;

	public String getCurrentName() throws RemoteException;

	public String getArtistName() throws RemoteException;

	public String getAlbumName() throws RemoteException;

	public int getAlbumId() throws RemoteException;

	public String getPath() throws RemoteException;

	public String getCurrentLyric() throws RemoteException;

	public void setCurrentLyric(String lyric) throws RemoteException;

	public int getRepeatMode() throws RemoteException;

	public void setRepeatMode(int repeatmode) throws RemoteException;

	public int getShuffleMode() throws RemoteException;

	public void setShuffleMode(int shufflemode) throws RemoteException;
}
