/*
 * Base for the music player's list screens. It starts and binds the playback service, and it
 * listens for player broadcasts. Each broadcast becomes a message on one Handler, which does the
 * UI work: dialogs, list redraw, screen refresh or finishing. The lifecycle methods are final or
 * wrap hooks, so subclasses put their work in onSubCreate, onSubResume and the other onSub hooks,
 * which run after the framework call. Two receivers live from onCreate to onDestroy, while the
 * player receiver lives only from onResume to onPause. The intent extras "scale" and "translate"
 * can turn off the selection and list-entry animations.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.app.ListActivity;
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
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrerio.panguso.R;

public abstract class AbstractMusicListActivity extends ListActivity implements AdapterView.OnItemSelectedListener {
    private static final int ONLINE_LISTENING = 1;
    private static final int NO_RIGHTS = 2;
    private static final int REFRESH_LIST = 3;
    private static final int UPDATE_SCREEN = 4;
    private static final int FINISH_ACTIVITY = 5;
    
    protected IMobileMusicPlaybackService service;
    private int mFirstVisiblePosition = 0;
    
    /**
     * Created on the main thread during construction, so every message is handled there; the
     * receivers only post a what code, which keeps all UI work in this one switch.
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
                case REFRESH_LIST:
                    getListView().invalidateViews();
                    break;
                case UPDATE_SCREEN:
                    // Re-runs the subclass resume hook so it can reload its data after media is
                    // unmounted.
                    onSubResume();
                    break;
                case FINISH_ACTIVITY:
                    finish();
                    break;
            }
        }
    };
    
    /**
     * OK opens the purchase screen and the other button only closes the dialog; any exception from
     * starting the activity is caught and dropped.
     */
    final void showListeningDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                try {	
                    Intent it = new Intent(AbstractMusicListActivity.this, OnlinePurchase.class);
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
    
    /**
     * OK reads the current track URL and name from the service and passes them as "url" and
     * "showname" to the rights download screen; if the service is not bound yet or a call throws,
     * nothing starts.
     */
    final void showRightsDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String url = service.getCurrentUrl();
                    String name = service.getCurrentName();
                    Intent it = new Intent(AbstractMusicListActivity.this, DownloadRightsActivity.class);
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
        // If getCurrentName throws, msg stays null and the dialog shows only its title and
        // buttons.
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
    
    /**
     * Fills the service field when binding completes, then calls afterBindService, the first point
     * where subclasses can use the service; until then the field is null.
     */
    protected ServiceConnection connection = new ServiceConnection(){
        public void onServiceConnected(ComponentName name, IBinder service) {
            AbstractMusicListActivity.this.service = IMobileMusicPlaybackService.Stub.asInterface(service);
            afterBindService();
        }

        public void onServiceDisconnected(ComponentName name) {
            
        }        
    };
    
    protected void afterBindService(){}
    
    protected BroadcastReceiver sdcardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the screen on the eject action unless the screen is a DownloadDcfActivity,
            // which stays open.
            if (intent.getAction().equals("oms.mmarket.music.sdcadeject") && !(AbstractMusicListActivity.this instanceof DownloadDcfActivity)) {
                handler.sendEmptyMessage(FINISH_ACTIVITY);
            }
        }
    };
    
    protected BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast action is attached as "action" data; UPDATE_SCREEN handling calls
            // onSubResume.
            Message msg = handler.obtainMessage();
            msg.what = UPDATE_SCREEN;
            Bundle data = new Bundle();
            data.putString("action", intent.getAction());
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };
    
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any action besides the two dialog actions, such as play state or metadata changes,
            // only redraws the visible rows.
            if(action.equals("oms.mmarket.music.onlinelistener")){
                handler.sendEmptyMessage(ONLINE_LISTENING);
            }else if(action.equals("oms.mmarket.music.norights")){
                handler.sendEmptyMessage(NO_RIGHTS);
            }else{
                handler.sendEmptyMessage(REFRESH_LIST);
            }
        }
    };
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before getListView below, so the list found is the one from the subclass's layout.
        onSubCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.content.Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry file URIs, so without the "file" scheme this filter would not
        // match them.
        filter.addDataScheme("file");
        registerReceiver(scanReceiver, filter);
        
        IntentFilter fp = new IntentFilter();
        fp.addAction("oms.mmarket.music.sdcadeject");
        registerReceiver(sdcardReceiver, fp);
        
        // The binding below uses flags 0, which does not create the service, so the service is
        // started first; the connection fires once it is running.
        MobileMusicPlayBackService.startService(this);
        bindService(new Intent(this, MobileMusicPlayBackService.class), connection, 0);
        
        Intent intent = getIntent();
        boolean scale = true;
        if(intent != null){
            // A missing intent or a missing extra both leave the selection zoom on.
            scale = intent.getBooleanExtra("scale", true);
        }
        ListView lv = getListView();
        if(lv != null && scale){
            lv.setOnItemSelectedListener(this);
        }
    }
    
    protected abstract void onSubCreate(Bundle savedInstanceState);
    
    protected void onSubDestroy(){}
    
    @Override
    protected void onDestroy() {        
        super.onDestroy();
        // Undoes the binding and the two receivers registered in onCreate; the player receiver was
        // already removed in onPause.
        unbindService(connection);
        unregisterReceiver(sdcardReceiver);
        unregisterReceiver(scanReceiver);
        onSubDestroy();
    }
    
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Each newly selected row shrinks from 120% to full size over 200 ms, scaled about its
        // top-left corner because no pivot is given.
        ScaleAnimation anim = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f);
        anim.setDuration(200);
        view.startAnimation(anim);
    }

    public void onNothingSelected(AdapterView parent) {
        
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so player broadcasts reach this screen only
        // while it is in front.
        unregisterReceiver(receiver);
        onSubPause();
        // Saved so onResume can scroll back; if row 12 was first on screen, it is put back at the
        // top.
        mFirstVisiblePosition = getListView().getFirstVisiblePosition();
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
        // The eject action is also in this filter, so while the screen is in front it reaches
        // receiver too and adds a REFRESH_LIST beside the finish from sdcardReceiver.
        f.addAction("oms.mmarket.music.sdcadeject");
        f.addAction("oms.mmarket.music.bufferupdate");
        f.addAction("oms.mmarket.music.notsupport");
        f.addAction("oms.mmarket.music.onlinelistener");
        f.addAction("oms.mmarket.music.norights");
        registerReceiver(receiver, new IntentFilter(f));
        // The subclass resume hook runs before the scroll is restored, so a reloaded adapter is in
        // place when the saved position is applied.
        onSubResume();
        getListView().setSelectionFromTop(mFirstVisiblePosition, 0);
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
    
    @Override
    public void setListAdapter(ListAdapter adapter) {
        boolean p = true;
        Intent i = getIntent();
        // For a failed "online" request the adapter is never set, and no animation is set up.
        if (i.getStringExtra("state") != null && i.getStringExtra("ServiceName") != null) {
            String state = i.getStringExtra("state");
            String serviceName = i.getStringExtra("ServiceName");
            if (state.equals("fail") && serviceName.equals("online"))
                return;
        }
        if(i != null){
            // Defaults to true, so only an explicit false extra turns off the entry animation.
            p = i.getBooleanExtra("translate", true);
        }
        if(p){
            AnimationSet set = new AnimationSet(true);

            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(200);
            set.addAnimation(animation);
            
            // Each row starts one of its own heights above its place (Y from -1.0 to 0 relative to
            // itself) and slides down while fading in.
            animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 
                0.0f,Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 
                0.0f
            );
            animation.setDuration(200);
            set.addAnimation(animation);

            // With a delay of 0.5, each row starts half an animation (100 ms) after the one before
            // it, so the third row starts at 200 ms.
            LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
            getListView().setLayoutAnimation(controller);
        }
        super.setListAdapter(adapter);
    }
}
