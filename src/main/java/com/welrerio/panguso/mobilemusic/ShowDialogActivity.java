/*
 * Shows one of four modal alert dialogs, chosen by the "DIALOG_TYPE" string extra, in a title-less
 * activity that only hosts the dialog. None of the dialogs can be cancelled, so the activity ends
 * through a button: "no" buttons call finish(), and OK buttons open another activity or set a
 * ringtone through MusicDao before finishing. onCreate fills the song URL, name and file URL
 * fields from extras before the dialogs' click handlers read them. A missing or unknown type shows
 * nothing and leaves the activity open.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import unnamed.ActivityRegistry;

/**
 * ShowDialogActivity for showing some warning dialog for mobile music.
 * 
 */

public class ShowDialogActivity extends Activity {
    static final MyLogger logger = MyLogger.getLogger("ShowDialogActivity");

    private String dialog_type;

    /**
     * These default to empty strings and are replaced from extras only for the dialog type that
     * uses them.
     */
    String songUrl = "";

    String songName = "";
    
    String fileUrl = "";

    private void showListeningDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(android.R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // OK opens OnlinePurchase and then finishes; if startActivity throws, the
                        // exception is caught and this activity stays open.
                        Intent intent = new Intent(ShowDialogActivity.this, OnlinePurchase.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                    }
                }
            });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(android.R.string.no),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
        alertDialog.setTitle(R.string.tracks);
        alertDialog.setMessage(this.getText(R.string.stop_onlinelisten));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void showRightsDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(android.R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        logger.v("onServiceConnected()1 ---> " + songName);
                        Intent intent = new Intent(ShowDialogActivity.this, DownloadRightsActivity.class);
                        // Passes the song URL and name as the "url" and "showname" extras that
                        // DownloadRightsActivity receives.
                        intent.putExtra("url", songUrl);
                        intent.putExtra("showname", songName);
                        logger.i("onServiceConnected()1 ---> " + System.currentTimeMillis());
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                    }
                }
            });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(android.R.string.no),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
        // The message is the song name followed by the will_get_rights text.
        String message = songName + getText(R.string.will_get_rights);
        logger.v("onServiceConnected()3 ---> " + message);
        alertDialog.setMessage(message);
        alertDialog.setTitle(R.string.tracks);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }
    
    private void showSetRingToneDialog() {
        // Captured as final so the OK click handler can query the song and set the ringtone.
        final MusicDao instance = MusicDao.getInstance(this);
        
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(android.R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Cursor songCursor = instance.getSongByUrl(fileUrl);
                    // The ringtone is set only when exactly one row matches fileUrl; a null
                    // cursor, zero rows or several rows set nothing and show no toast, but the
                    // activity still finishes.
                    if (songCursor != null && songCursor.getCount()==1) {
                        songCursor.moveToFirst();
                        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has
                        // no "_id" column.
                        long setId = songCursor.getLong(songCursor.getColumnIndexOrThrow("_id"));
                        instance.setRingTone(setId);
                        Toast.makeText(ShowDialogActivity.this, ShowDialogActivity.this
                            .getText(R.string.setringtone_message), Toast.LENGTH_SHORT)
                            .show();
                    }
                    ShowDialogActivity.this.finish();
                }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(android.R.string.no),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
        alertDialog.setMessage(this.getText(R.string.download_rington_complete));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is set, which is why it comes
        // straight after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        ActivityRegistry.getInstance().register(this);
        // Each comparison calls equals on the literal, so a null type matches no branch and no
        // dialog appears.
        dialog_type = (String)getIntent().getStringExtra("DIALOG_TYPE");
        
        if ("ONLINE_LISTEN".equals(dialog_type)) {
            showListeningDialog();
        } else if ("NO_RIGHTS".equals(dialog_type)) {
            songUrl = (String)getIntent().getStringExtra("SONG_URL");
            songName = (String)getIntent().getStringExtra("SONG_NAME");
            
            showRightsDialog();
        } else if ("SET_RINGTONE".equals(dialog_type)) {
            fileUrl = (String)getIntent().getStringExtra("FILE_URL");
            showSetRingToneDialog();
        } else if ("DOWNLOAD_PAUSED".equals(dialog_type)) {
            showDownloadPausedDialog();
        }
    }
    
    @Override
    protected void onDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * The only dialog without a "no" button; OK finishes this activity and opens
     * DownloadTabHostActivity with the normal launch-type extra.
     */
    public void showDownloadPausedDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(ShowDialogActivity.this).create();
        alertDialog.setTitle(R.string.download_pause);
        try {
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                ShowDialogActivity.this.getText(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish() only marks the activity to close, so the startActivity call
                        // below still runs from this context.
                        finish();
                        Intent intent = new Intent(ShowDialogActivity.this, DownloadTabHostActivity.class);
                        intent.putExtra("oms.mmarket.mobilemusic.completeRunninglist.launchType",
                                "oms.mmarket.mobilemusic.completeRunninglist.normal");
                        startActivity(intent);
                    }
                });

            alertDialog.setMessage(ShowDialogActivity.this.getText(R.string.download_pause_in_list));
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            // An exception while setting up or showing the dialog is printed, and in that case the
            // activity stays open with no dialog.
            e.printStackTrace();
        }
    }
}
