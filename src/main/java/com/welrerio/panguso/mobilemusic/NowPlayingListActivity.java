/*
 * Shows the playback service's current queue as a list and opens the player on the tapped track.
 * After the service is bound, and again on each resume, the activity fetches the queue and
 * rebuilds the adapter with updateMenu; a null queue finishes the activity. A tap sends the whole
 * queue and the tapped index to MobileMusicOnlinePlayingActivity, but only if
 * MusicUtils.isCanPlaying accepts that item's url. The nested adapter picks each row's icon by
 * comparing the row's path with the service's current url, and formats artist and duration text.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.MusicItem;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityRegistry;

public class NowPlayingListActivity extends AbstractMusicListActivity{
	private Cursor cursor;
	private int selectedPostion = -1;
	private long albumId;
    private long artistId;
    private long historyId;
    private long pid;
    
    /**
     * Menu ids start at Menu.FIRST and go up by one, so DELETE, PLAY and INFO stay distinct.
     */
    public static final int DELETE = Menu.FIRST;
    public static final int PLAY = DELETE + 1;
    public static final int INFO = PLAY + 1;

    /**
     * Paths ending with this suffix get the DRM icon in the adapter, unless that track is the one
     * playing.
     */
    public static final String DRM_SUFFIX = ".dcf";
    private static final String TAG = "NowPlayingListActivity+++++++++";
	
	/**
	 * Registration here is paired with the removal in onSubDestroy.
	 */
	protected void onSubCreate(Bundle icicle) {
        setContentView(R.layout.playlist_songs);
        setTitle(getText(R.string.nowplaying));
        ActivityRegistry.getInstance().addActivity(this);
    }

	/**
	 * Runs once the service connection exists. A null queue closes the screen instead of showing
	 * an empty list, and a RemoteException leaves the current list as it is.
	 */
	protected void afterBindService(){
        try {
        	List<MusicItem> list = service.getCurrentList();
            if(list == null) {
            	finish();
            	return;
            }
            updateMenu(list);
        }  catch (RemoteException ex) {
        }
    }

	@Override
	protected void onSubDestroy() {
		ActivityRegistry.getInstance().removeActivity(this);
		super.onSubDestroy();
	}

	/**
	 * Values are added in the order of the cols array in updateMenu (path, title, artist,
	 * duration), because ArrayListCursor reads each row by column position.
	 */
	private void addMenuItem(ArrayList<ArrayList<Object>> list,String path, String title, String artist, long duration) {
        ArrayList<Object> row = new ArrayList<Object>();
        row.add(path);
        row.add(title);
        row.add(artist);
        row.add(duration);
        list.add(row);
    }
	
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		start(position);

	}
	
	/**
	 * The index passed as "position" refers to the same queue sent as the "list" extra, so the
	 * player gets both the list and the track to start at. FLAG_ACTIVITY_CLEAR_TOP reuses a
	 * running player activity in the task and clears the activities above it.
	 */
	private void start(int newPosition){
		 Intent intent = new Intent(this, MobileMusicOnlinePlayingActivity.class);
         ArrayList<MusicItem> list = new ArrayList<MusicItem>();
         try{
             list = (ArrayList<MusicItem>) service.getCurrentList();
             intent.putParcelableArrayListExtra("list", list);
         } catch(RemoteException e){
         }
         intent.putExtra("position", newPosition);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         if(MusicUtils.isCanPlaying(list.get(newPosition).url,this)){
             startActivity(intent);
         }else{
             Toast.makeText(this, R.string.fail_to_play, Toast.LENGTH_SHORT).show();
         }		
	}
	
	/**
	 * The first item's id chooses the layout for the whole list. An id other than -1 gives four
	 * columns with a duration and cmcc_list_5; -1 gives three columns and cmcc_list_4. For
	 * example, two items with id -1 become the rows [url, name, artist] with no duration.
	 */
	private void updateMenu(List<MusicItem> list){
        Cursor mCursor;
        ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>();
        IconCursorAdapter adapter;
        if(list.get(0).id != -1) {
        	String[] cols = new String[] {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION
        	};
        	String[] from = new String[] {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION
        	}; 
        	// DATA is bound to the icon view, so the path reaches the binder's ImageView branch,
        	// where it is compared with the current url.
        	int[] to = new int[] {R.id.listicon1,R.id.text1,R.id.text2,R.id.text3 };
        	for(int i = 0; i < list.size(); i++){
        		addMenuItem(data, list.get(i).url, list.get(i).name, list.get(i).artist, list.get(i).duration);
        	}
        	mCursor = new ArrayListCursor(cols, data);
        	adapter = new IconCursorAdapter(this,this,R.layout.cmcc_list_5, mCursor, from, to);
        } else {
        	String[] cols = new String[] {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
        	};
        	String[] from = new String[] {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST
        	}; 
        	int[] to = new int[] {R.id.listicon1,R.id.text1,R.id.text2 };
        	for(int i = 0; i < list.size(); i++){
        		ArrayList<Object> row = new ArrayList<Object>();
        		row.add(list.get(i).url);
        		row.add(list.get(i).name);
        		row.add(list.get(i).artist);
        		data.add(row);
        	}
        	mCursor = new ArrayListCursor(cols, data);
        	adapter = new IconCursorAdapter(this,this,R.layout.cmcc_list_4, mCursor, from, to);
        }
        
        // A new adapter is set on every call, so returning to the screen redraws the playing-track
        // icon.
        setListAdapter(adapter);
	}
	
   /**
    * Repeats the refresh from afterBindService. The null check is needed because a resume can come
    * before the service is bound; in that case the list is built later in afterBindService.
    */
   protected void onSubResume() {
	   super.onSubResume();
        try {
            if (service != null) {
            	List<MusicItem> list = service.getCurrentList();
                if(list == null) {
                	finish();
                	return;
                }
                updateMenu(list);
            }
        } catch (RemoteException ex) {
        }
    }

   /**
    * In the ViewBinder, returning true means the view has been filled; returning false lets
    * SimpleCursorAdapter do its default text or image binding.
    */
   class IconCursorAdapter extends SimpleCursorAdapter {
	final NowPlayingListActivity activity;
	public IconCursorAdapter(NowPlayingListActivity activity,Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.activity = activity;
		setViewBinder(new ViewBinder() {	
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view instanceof ImageView) {
                    // Highlight the track currently playing; mark DRM files separately
                    ImageView iv = (ImageView) view;
                    String path = cursor.getString(columnIndex);
                    try {
                    	if (activity.service != null) {
                            // The playing icon needs three things: a non-null current url, an
                            // initialized service and an exact string match with this row's path.
                            // Without a service every row gets the plain icon.
                            if (activity.service.getCurrentUrl() != null
                                    && activity.service.getInitialized()
                                    && path.equals(activity.service.getCurrentUrl())) {
                                iv.setImageResource(R.drawable.cmcc_status_music);
                                Log.e("Tunk", "--1----setImageResource");
                            } else if (path.endsWith(NowPlayingListActivity.DRM_SUFFIX)) {
                            	iv.setImageResource(R.drawable.cmcc_list_drmmusic);
                            } else {
                            	iv.setImageResource(R.drawable.cmcc_list_music);
                            }
                        } else {
                        	iv.setImageResource(R.drawable.cmcc_list_music);
                        }
                    } catch (RemoteException e) {
                    	e.printStackTrace();
                    }
                    return true;
                }
                // The names checked below are the values of MediaStore's ARTIST and DURATION
                // constants, which also serve as this cursor's column names.
                String columnName = cursor.getColumnName(columnIndex);
                // A null artist shows a placeholder string. Any other artist returns false, so the
                // default binder shows the text as is.
                if("artist".equals(columnName)){
                	String run = cursor.getString(columnIndex);
                	if (run == null) {
                		((TextView) view).setText(R.string.nonartist);
                		return true;
                	} else {
                        return false;
                	}
                }
                if("duration".equals(columnName)) {
            		long millis = cursor.getLong(columnIndex);
            		StringBuffer time = new StringBuffer();
            		// Example: 185000 ms gives 3 minutes, shown as "03". Then (185000 % 60000) /
            		// 1000 = 5 seconds, shown as "05", so the text is "03:05". Minutes are not
            		// wrapped into hours: 3725000 ms shows as "62:05".
            		long minutes = millis /DateUtils.MINUTE_IN_MILLIS;
            		time.append(minutes < 10 ? "0" + minutes : minutes);
            		time.append(":");
            		long seconds = (millis % DateUtils.MINUTE_IN_MILLIS)/DateUtils.SECOND_IN_MILLIS;
            		time.append(seconds < 10 ? "0" + seconds : seconds);
                	// A duration of zero or less falls through to return false, so the default
                	// binder shows the raw cursor value instead of "00:00".
                	if (millis > 0) {
                		((TextView) view).setText(time.toString());
                		return true;
                	}
                }
                
                return false;
            }
        });
	}
   }

}
