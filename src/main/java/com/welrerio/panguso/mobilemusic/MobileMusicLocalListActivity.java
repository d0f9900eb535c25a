/*
 * Lists the local music categories and opens the matching browser for each one. onCreate builds
 * five fixed rows into an in-memory cursor shown through a SimpleCursorAdapter, and clicks
 * dispatch on the row position. The scan menu item shows a progress dialog and runs a media scan
 * of the SD card on a new thread. It then posts the elapsed time back to handler, which keeps the
 * dialog up for about a second at least before dismissing it and showing a toast.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import com.welrerio.panguso.mobilemusic.util.MediaScanner;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;

import java.util.ArrayList;

import unnamed.ActivityRegistry;

public class MobileMusicLocalListActivity extends AnimationListActivity {

	/**
	 * Each value is both a row's _id and its list position, so this order must match the addRow
	 * calls in onCreate.
	 */
	private static final int ALBUM = 0;
	private static final int ARTIST = 1;
	private static final int SONGS = 2;
	private static final int GENRE = 3;
	private static final int PLAYLIST = 4;

	private static final int SHOW_PROGRESS_DIALOG = 1;
	private static final int ITEM_SCAN = Menu.FIRST;
	private static final int ITEM_SHUFFLE = Menu.FIRST + 1;

	/**
	 * COLUMNS order must match the order in which addRow fills each row; FROM and TO map the icon
	 * and title columns onto the row layout's views.
	 */
	private static final String[] COLUMNS = new String[] { "_id", "icon", "title" };
	private static final String[] FROM = new String[] { "icon", "title" };
	private static final int[] TO = new int[] { R.id.listicon1, R.id.text1 };

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.mobilemusic_mainonlinelist);
		ActivityRegistry.getInstance().register(this);
		ArrayList<ArrayList<Object>> types = new ArrayList<ArrayList<Object>>();
		this.addRow(types, ALBUM, getText(R.string.album).toString(), R.drawable.cmcc_list_album);
		this.addRow(types, ARTIST, getText(R.string.artist).toString(), R.drawable.cmcc_list_artist);
		this.addRow(types, SONGS, getText(R.string.tracks).toString(), R.drawable.cmcc_list_music);
		this.addRow(types, GENRE, getText(R.string.genre).toString(), R.drawable.cmcc_list_style);
		this.addRow(types, PLAYLIST, getText(R.string.playlists).toString(), R.drawable.cmcc_list_playlist);

		ArrayListCursor playlists = new ArrayListCursor(COLUMNS, types);
		SimpleCursorAdapter typeAdapter = new SimpleCursorAdapter(this, R.layout.cmcc_list_2, playlists, FROM, TO);
		setListAdapter(typeAdapter);
	}

	/**
	 * Each row holds the _id as a Long, the drawable resource id as an Integer, then the label, in
	 * COLUMNS order.
	 */
	private void addRow(ArrayList list, int type, String val, int logo) {
		ArrayList<Object> tmp = new ArrayList<Object>();
		tmp.add(Long.valueOf(type));
		tmp.add(Integer.valueOf(logo));
		tmp.add(val);
		list.add(tmp);
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = null;
		// Switching on position rather than id works only while the row order equals the constant
		// values.
		switch (position) {
		case ARTIST:
			startArtistAlbum(ARTIST);
			break;
		case ALBUM:
			startArtistAlbum(ALBUM);
			break;
		case GENRE:
			intent = new Intent(this, GenreActivity.class);
			startActivity(intent);
			break;
		case SONGS:
			intent = new Intent(this, SongsBrowserActivity.class);
			intent.putExtra("title", getText(R.string.tracks));
			startActivity(intent);
			break;
		case PLAYLIST:
			intent = new Intent(this, PlaylistActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * ArtistAlbumActivity gets the category as the int extra "type", so one screen serves both
	 * artists and albums.
	 */
	private void startArtistAlbum(int type) {
		Intent intent = new Intent(this, ArtistAlbumActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ITEM_SCAN, 0, R.string.scan_media).setIcon(getResources().getDrawable(R.drawable.cmcc_toolbar_music_scan));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM_SCAN:
			showDialog(SHOW_PROGRESS_DIALOG);

			// The scan runs off the UI thread and measures its own duration in milliseconds,
			// passing it as arg1 so the handler can pad short scans.
			Thread t = new Thread() {
				public void run() {
					long s = System.currentTimeMillis();
					MediaScanner scanner = new MediaScanner(MobileMusicLocalListActivity.this);
					scanner.scanDirectories(new String[] { MobileMusicMusicInfoActivity.SDCARD }, "external");
					long e = System.currentTimeMillis();
					Message msg = handler.obtainMessage(MSG_SCAN_END);
					msg.arg1 = (int) (e - s);
					handler.sendMessage(msg);
				}
			};
			t.start();
			break;
		// Shuffle needs mounted external storage and at least one song from MusicDao; if either is
		// missing, a toast is shown and nothing starts.
		case ITEM_SHUFFLE:
			// Shuffle all the songs
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, getText(R.string.unmounted_sdcard_message), Toast.LENGTH_SHORT).show();
				break;
			}
			{
				Intent intent = new Intent(this, MobileMusicOnlinePlayingActivity.class);
				ArrayList<Parcelable> songs=MusicDao.getInstance(this).songsToArray();
				if(songs==null||songs.isEmpty()){
					Toast.makeText(this, R.string.no_notes, Toast.LENGTH_SHORT).show();
					break;
				}
				intent.putParcelableArrayListExtra("list", songs);
					// The whole song list goes to the player with position -1 rather than an index
					// into the list, and CLEAR_TOP reuses an existing player activity.
					int position=-1;
					intent.putExtra("position", position);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private static final int MSG_SCAN_END = 1;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_END:
				if (msg.arg1 < 1000) // 扫描时间太短，等一会在取消显示扫描动画
					try {
						// Example: a 300 ms scan sleeps 700 ms here, so the dialog stays up about
						// 1000 ms in all; this sleep blocks the handler's thread.
						Thread.sleep(1000 - msg.arg1);
					} catch (InterruptedException e) {
					}
				dismissDialog(SHOW_PROGRESS_DIALOG);
				CharSequence complete = getText(R.string.scan_complete);
				Toast.makeText(MobileMusicLocalListActivity.this, complete, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		View view = null;
		LayoutInflater inflate = null;
		switch (id) {
		case SHOW_PROGRESS_DIALOG:
			inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflate.inflate(R.layout.dialog_progress_circular, null);
			TextView t = (TextView) view.findViewById(R.id.text1);
			t.setText(getText(R.string.scan_media_msg));
			dialog = new AlertDialog.Builder(this).setView(view).create();
			break;
		}

		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
