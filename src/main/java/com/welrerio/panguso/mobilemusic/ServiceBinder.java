/*
 * Calls made from another process arrive on binder threads, so they reach
 * MobileMusicPlayBackService outside its main thread; the binder keeps no state of its own. Most
 * methods call the service method of the same name, but some read service fields directly or fix
 * arguments.
 */
package com.welrerio.panguso.mobilemusic;

import java.util.List;

/**
 * The binder MobileMusicPlayBackService hands to its clients; each call goes straight to the
 * service.
 */
class ServiceBinder extends IMobileMusicPlaybackService.Stub {

	final MobileMusicPlayBackService service;

	ServiceBinder(MobileMusicPlayBackService svc) {
		service = svc;
	}

	public void openfile(String path) {
		// The false argument is fixed here; clients can not choose it.
		service.open(path, false);
	}

	public boolean openlist(List list, int position) {
		return service.openlist(list, position);
	}

	public List getCurrentList() {
		return service.getCurrentlist();
	}

	public int getCurrentPosition() {
		return service.getCurrentPosition();
	}

	public boolean isPlaying() {
		return service.isPlaying();
	}

	public boolean isLocal() {
		return service.isLocal();
	}

	/**
	 * True while the player is still getting the current song ready.
	 */
	public boolean isPrepared() {
		return service.isPrepareing;
	}

	public boolean getInitialized() {
		// Reads the player's flag directly: true from the first readiness report until a stop,
		// reset or error.
		return service.mPlayer.isInitialized();
	}

	public boolean getLyricPrePared() {
		return service.getLyricPrePared();
	}

	public void stop() {
		service.stop();
	}

	public void forceStop() {
		service.forceStop();
	}

	public void pause() {
		service.pause();
	}

	public void play() {
		service.play();
	}

	public void prev() {
		service.prev();
	}

	/**
	 * A user's "next" goes on from the last song to the first.
	 */
	public void next() {
		service.next(true, false);
	}

	public long duration() {
		return service.duration();
	}

	public long position() {
		return service.position();
	}

	public long seek(long pos) {
		return service.seek(pos);
	}

	public String getCurrentUrl() {
		return service.getCurrentUrl();
	}

	public String getCurrentName() {
		return service.getCurrentName();
	}

	public String getArtistName() {
		return service.getArtistName();
	}

	public String getAlbumName() {
		return service.getAlbumName();
	}

	public int getAlbumId() {
		return service.getAlbumId();
	}

	public String getPath() {
		return service.getPath();
	}

	public String getCurrentLyric() {
		return service.getCurrentLyric();
	}

	public void setCurrentLyric(String lyric) {
		service.setCurrentLyric(lyric);
	}

	public int getRepeatMode() {
		return service.getRepeatMode();
	}

	public void setRepeatMode(int repeatmode) {
		service.setRepeatMode(repeatmode);
	}

	public int getShuffleMode() {
		return service.getShuffleMode();
	}

	public void setShuffleMode(int shufflemode) {
		service.setShuffleMode(shufflemode);
	}
}
