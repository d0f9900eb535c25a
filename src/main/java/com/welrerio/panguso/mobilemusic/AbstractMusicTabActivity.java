/*
 * Base for the music player's tab screens. It starts and binds the playback service in onCreate
 * and, while resumed, listens for player broadcasts. Only two of the registered actions do
 * anything: each becomes a message on the Handler, which shows either the online-listening dialog
 * or the rights dialog. The final lifecycle methods call the onSub hooks after the framework call.
 * The service field stays null until the binding connects and afterBindService runs.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welrerio.panguso.R;

public abstract class AbstractMusicTabActivity extends TabActivity {
    private static final int ONLINE_LISTENING = 1;
    private static final int NO_RIGHTS = 2;
    protected AlertDialog dialog;           
    protected IMobileMusicPlaybackService service;
    
    /**
     * Created on the main thread, so the dialogs are built and shown there; a what value other
     * than the two codes is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ONLINE_LISTENING:
                    showListeningDialog();
                    break;
                case NO_RIGHTS:
                    showRightsDialog();
                    break;
            }
        }
    };
    
    /**
     * OK opens the purchase screen and the other button only closes the dialog; exceptions from
     * starting the activity are dropped.
     */
    final void showListeningDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                try {	
                    Intent it = new Intent(AbstractMusicTabActivity.this, OnlinePurchase.class);
                    startActivity(it);
                } catch (Exception e) {
                    
                }
            }
        });
        dialog.setButton2(getText(android.R.string.no), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        dialog.setTitle(R.string.tracks);
        dialog.setMessage(getText(R.string.stop_onlinelisten));
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }
    
    final void showRightsDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Reads the current URL and name from the service at click time, so a null service or a
        // failing call closes the dialog with nothing started.
        dialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String url = service.getCurrentUrl();
                    String name = service.getCurrentName();
                    Intent it = new Intent(AbstractMusicTabActivity.this, DownloadRightsActivity.class);
                    it.putExtra("url", url);
                    it.putExtra("showname", name);    
                    startActivity(it);
                } catch (Exception e) {
                    
                }
            }
        });
        dialog.setButton2(getText(android.R.string.no), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        
        // Stays null if the name lookup throws, giving a dialog with no message text.
        String msg = null;
        try {
            msg = service.getCurrentName()+getText(R.string.will_get_rights);
        } catch (Exception e) {
        }
        dialog.setMessage(msg);
        dialog.setTitle(R.string.tracks);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }
    
    protected ServiceConnection connection = new ServiceConnection(){
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set before afterBindService so the hook can use the service straight away.
            AbstractMusicTabActivity.this.service = IMobileMusicPlaybackService.Stub.asInterface(service);
            afterBindService();
        }

        public void onServiceDisconnected(ComponentName name) {
            
        }        
    };
    
    protected void afterBindService(){}
    
    protected BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions in the filter reach this receiver but do nothing here.
            if(action.equals("oms.mmarket.music.onlinelistener")){
                handler.sendEmptyMessage(ONLINE_LISTENING);
            }else if(action.equals("oms.mmarket.music.norights")){
                handler.sendEmptyMessage(NO_RIGHTS);
            }
        }        
    };
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSubCreate(savedInstanceState);
        // Started before binding because flags 0 do not create the service.
        MobileMusicPlayBackService.startService(this);
        bindService(new Intent(this, MobileMusicPlayBackService.class), connection, 0);
    }
    
    protected abstract void onSubCreate(Bundle savedInstanceState);
    
    protected void onSubDestroy(){}
    
    @Override
    protected void onDestroy() {        
        super.onDestroy();
        // The subclass hook runs before the unbind, while the binding is still in place.
        onSubDestroy();
        unbindService(connection);
    }
    
    @Override
    protected final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the dialogs can only be triggered while this
        // screen is in front.
        unregisterReceiver(receiver);
        onSubPause();
    }
    
    protected void onSubPause(){}
    
    @Override
    protected final void onResume() {
        super.onResume();
        IntentFilter f = new IntentFilter();
        f.addAction("oms.mmarket.music.playstatechanged");
        f.addAction("oms.mmarket.music.metachanged");
        f.addAction("oms.mmarket.music.playbackcomplete");
        f.addAction("oms.mmarket.music.preparecomplete");
        f.addAction("oms.mmarket.music.exception");
        f.addAction("oms.mmarket.music.bufferupdate");
        f.addAction("oms.mmarket.music.notsupport");
        f.addAction("oms.mmarket.music.onlinelistener");
        f.addAction("oms.mmarket.music.norights");
        // The filter is copied into a new IntentFilter before registering.
        registerReceiver(receiver, new IntentFilter(f));
        onSubResume();
    }
    protected void onSubResume(){}
    
    @Override
    protected final void onStart() {        
        super.onStart();
        onSubStart();
    }
    
    protected void onSubStart(){}
    
    @Override
    protected void onStop() {
        super.onStop();
        onSubStop();
    }
    
    protected void onSubStop(){}
}
