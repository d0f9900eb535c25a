/*
 * Shows details of the song whose id arrives in the "sid" intent extra: title, artist, album,
 * duration, size and path from MusicDao, plus DRM constraint details for files ending in ".dcf".
 * onSubCreate fills the text views and sets albumId together with mAlbumIcon. afterBindService
 * later swaps in album artwork fetched through the bound service, scaled to the default icon's
 * size. It relies on mAlbumIcon being set whenever albumId is not -1, which holds because both are
 * assigned in the same branch.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.Intent;
import android.database.Cursor;
import android.drm.mobile1.DrmConstraintInfo;
import android.drm.mobile1.DrmRights;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.util.MusicDrmAgent;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ActivityRegistry;

public class SongInfoActivity extends AbstractMusicActivity {

    public static final String DRM_SUFFIX = ".dcf";
    
    /**
     * Default music icon; its bitmap size is the target size for the scaled album artwork.
     */
    private BitmapDrawable mAlbumIcon;
    /**
     * Stays -1 when no song row was found, and afterBindService then leaves the thumbnail
     * untouched.
     */
    private int albumId = -1;
    private long sid;
    @Override
    protected void afterBindService() {
            ImageView largeThumb = (ImageView) findViewById(R.id.thumb);
            if(albumId != -1 ){
                Bitmap bm = MusicUtils.getArtwork(this.mService, this, albumId);
                if(bm != null){
                    Bitmap bitmap = mAlbumIcon.getBitmap();
                    // Scales the artwork to the default icon's width and height so the thumbnail
                    // keeps one size.
                    bm = Bitmap.createScaledBitmap(bm, bitmap.getWidth(), bitmap.getHeight(), true);
                    BitmapDrawable bmDrawable = new BitmapDrawable(bm);
                    largeThumb.setImageDrawable(bmDrawable);
                }else{
                    largeThumb.setImageDrawable(mAlbumIcon);
                }
            }
    }

    @Override
    protected void onSubCreate(Bundle icicle) {
        setContentView(R.layout.songinfo);
        ActivityRegistry.getInstance().register(this);
        
        
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to -1 when the extra is missing; with no intent, sid keeps its field value
            // 0.
            sid = intent.getLongExtra("sid", -1);
        }

        // get the song cursor
        Cursor musicCaccursor = MusicDao.getInstance(SongInfoActivity.this).getSongs(new int[] { (int) sid }, null);

        // The id is narrowed to int for getSongs. Only the first row is read; with no row, no
        // field is filled.
        if (musicCaccursor != null && musicCaccursor.moveToFirst()) {
            albumId = musicCaccursor.getInt(musicCaccursor.getColumnIndexOrThrow("album_id")); 
            Bitmap bm = BitmapFactory.decodeResource(SongInfoActivity.this.getResources(), R.drawable.cmcc_mainmenu_icon_music);
            mAlbumIcon = new BitmapDrawable(bm);
            CharSequence title = musicCaccursor.getString(musicCaccursor
                    .getColumnIndexOrThrow("title"));
            setTitle(title.toString());
            
            TextView song_name = (TextView) findViewById(R.id.info_name);
            song_name.setText(getText(R.string.info_name) + ":" + title.toString());
            
            
            String artist = musicCaccursor
                    .getString(musicCaccursor.getColumnIndexOrThrow("artist"));
            
            TextView song_artist = (TextView) findViewById(R.id.info_artist);
            // The "<unknown>" placeholder is treated like null and replaced with the localized
            // unknown-artist text.
            if(artist != null && !artist.equalsIgnoreCase("<unknown>")){
                song_artist.setText(getText(R.string.info_artist) + ":" + artist);
            } else {
                song_artist.setText(getText(R.string.info_artist) + ":" + getText(R.string.unknown_artist_name));
            }
            
            String album = musicCaccursor
                    .getString(musicCaccursor.getColumnIndexOrThrow("album"));
            
            
            TextView song_album = (TextView) findViewById(R.id.info_album);
            if(album != null && !album.equalsIgnoreCase("<unknown>")){
                song_album.setText(getText(R.string.info_album) + ":" + album);
            } else {
                song_album.setText(getText(R.string.info_album) + ":" + getText(R.string.unknown_album_name));
            }
            
            long totalsec = musicCaccursor.getLong(musicCaccursor
                    .getColumnIndexOrThrow("duration"));
            
            TextView song_duration = (TextView)findViewById(R.id.info_duration);
            song_duration.setText(getText(R.string.info_duration) + ":" + MusicUtils.duration2String(totalsec));
            
            
            long filesize = musicCaccursor.getLong(musicCaccursor
                    .getColumnIndexOrThrow("_size"));
            
            TextView song_filesize = (TextView)findViewById(R.id.info_filesize);
            // Divides by 1000, e.g. 5,000,000 bytes shows "5000KB".
            song_filesize.setText(getText(R.string.info_filesize) + ":" + (filesize/1000) + "KB");
            
            
            TextView song_filepath = (TextView)findViewById(R.id.info_filepath);
            String filepath = musicCaccursor.getString(musicCaccursor
                    .getColumnIndexOrThrow("_data"));
            song_filepath.setText(getText(R.string.info_filepath) + ":" + filepath);
            
            // The same _data path, read again for the DRM check.
            String f = musicCaccursor.getString(musicCaccursor
                    .getColumnIndexOrThrow("_data"));
            
            if (f.endsWith(DRM_SUFFIX) )
            {
                MusicDrmAgent mda = new MusicDrmAgent();
                // A null result means no rights, which is shown in the count field instead of the
                // constraint details.
                DrmRights obj = mda.drQuery(new File(f));
                if (obj!=null)
                {
                   
                    DrmConstraintInfo info;
                    try {
                        info = obj.getConstraint(1);
                        int count = info.getCount();
                        long inter = info.getInterval();
                        Date expire = info.getEndDate();
                        Date start = info.getStartDate();
                        
                        TextView tv = (TextView) findViewById(R.id.drm_info_count);
                        // A count of -1 is shown as "no limit"; any other value is shown as the
                        // number, e.g. 3 shows "3".
                        CharSequence show = getText(R.string.drm_info_count) + ":" + ((-1==count)?getText(R.string.no_limit) : String.valueOf(count)) ;
                        tv.setText(show);
                        
                        // Start and end dates are formatted as yyyy-MM-dd HH:mm:ss in the default
                        // time zone; a null date is shown as "no limit".
                        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                        tv = (TextView) findViewById(R.id.drm_info_start_time);
                        show = getText(R.string.drm_info_start_time) + ":" + ((null==start)?getText(R.string.no_limit) : formatter.format(Long.valueOf(start.getTime()))) ;
                        tv.setText(show);

                        tv = (TextView) findViewById(R.id.drm_info_end_time);
                        show = getText(R.string.drm_info_end_time) + ":" + ((null==expire)?getText(R.string.no_limit) : formatter.format(Long.valueOf(expire.getTime()))) ;
                        tv.setText(show);
                        
                        tv = (TextView) findViewById(R.id.drm_info_interval);
                        // An interval of -1 is shown as "no limit", otherwise as the raw number.
                        show = getText(R.string.drm_info_interval) + ":" + ((-1L==inter)?getText(R.string.no_limit) : String.valueOf(inter)) ;
                        tv.setText(show);
                        
                    } catch (Exception e) {
                        // On any exception, fields already written keep their text and the rest
                        // stay unset.
                        e.printStackTrace();
                    }
                    
                   
                }
                else
                {
                    TextView tv = (TextView)findViewById(R.id.drm_info_count);
                    tv.setText(getText(R.string.no_rights_to_play));
                }
            }

        }
    }
    
    @Override
    protected void onSubDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        super.onSubDestroy();
    }

}
