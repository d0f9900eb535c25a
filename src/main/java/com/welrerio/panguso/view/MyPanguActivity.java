/*
 * Shows a grid of six icon-and-label entries and, on leaving, reports whether a channel setting
 * changed. onCreate reads isNewsChannel from the saved instance state, or from the
 * "TranscodeServer" preferences when there is none, then stores true there while this screen is
 * open. onAppStop builds the menu items and the grid adapter. openGprs, reached by the back key or
 * saveAndFinish, writes the remembered value back, returns result -1 (RESULT_OK) when markChanged
 * was called, and finishes.
 */
package com.welrerio.panguso.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;

import unnamed.ActivityRegistry;
import unnamed.IconTextItem;
import unnamed.MyPanguClickListener;
import unnamed.MyPanguItemClickListener;
import unnamed.SimpleListAdapter;
import unnamed.UserInfoManager;

public class MyPanguActivity extends BasicActivity {

	private GridView gridView = null;
	private View backButton = null;
    private ArrayList menuItems = new ArrayList(5);
	public UserInfoManager menu = null;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Set only by markChanged; when true, leaving returns RESULT_OK to the caller.
     */
    private boolean channelChanged = false;
    private boolean isNewsChannel = false;

	
	private AdapterView.OnItemClickListener itemClickListener = new MyPanguItemClickListener(this);

	private View.OnClickListener backClickListener = new MyPanguClickListener(this);

	/**
	 * Restores the isNewsChannel value read in onCreate, replacing the true written there, before
	 * finishing.
	 */
	private void openGprs() {
        if (channelChanged) {
            setResult(-1, null);
        }

        preferencesEditor.putBoolean("isNewsChannel", isNewsChannel);
        preferencesEditor.commit();
		finish();
	}

    public static void saveAndFinish(MyPanguActivity myPanguActivity) {
        myPanguActivity.openGprs();
    }

    /**
     * Ignores changed; it always sets and returns true.
     */
    public static boolean markChanged(MyPanguActivity myPanguActivity, boolean changed) {
        myPanguActivity.channelChanged = true;
        return true;
    }

    @Override
    public final void onAppStop() {
        super.onAppStop();
        // gridView must already be bound by onCreate, because the adapter and click listener are
        // attached to it here.
        this.menu = new UserInfoManager(this, getRequestQueue(), null);
        this.menuItems.add(new IconTextItem(R.drawable.mypangu_user, R.string.mypangu_user));
        this.menuItems.add(new IconTextItem(R.drawable.mypangu_faweibo, R.string.mypangu_faweibo));
        this.menuItems.add(new IconTextItem(R.drawable.mypangu_weiboaccount, R.string.mypangu_weiboaccount));
        this.menuItems.add(new IconTextItem(R.drawable.mypangu_fav, R.string.mypangu_fav));
        this.menuItems.add(new IconTextItem(R.drawable.mypangu_rss, R.string.mypangu_rss));
        this.menuItems.add(new IconTextItem(R.drawable.mypangu_book, R.string.mypangu_book));

        this.gridView.setAdapter(new SimpleListAdapter(this, this.menuItems));
        this.gridView.setOnItemClickListener(this.itemClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupBase(savedInstanceState, false);
        // 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.my_pangu);
        ActivityRegistry.getInstance().register(this);

        this.preferences = getSharedPreferences("TranscodeServer", 0);
        this.preferencesEditor = this.preferences.edit();
        
        this.isNewsChannel = savedInstanceState != null
                ? savedInstanceState.getBoolean("isNewsChannel", false)
                : preferences.getBoolean("isNewsChannel", false);
        // The value read above stays in isNewsChannel; the preferences hold true until openGprs
        // writes it back.
        preferencesEditor.putBoolean("isNewsChannel", true);
        preferencesEditor.commit();


        this.gridView = ((GridView) findViewById(R.id.gridview));
        this.backButton = findViewById(R.id.nav_back_btn);
        this.backButton.setOnClickListener(this.backClickListener);
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the value read in onCreate, not the temporary true in preferences, so a recreated
        // activity restores the original.
        outState.putBoolean("isNewsChannel", this.isNewsChannel);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; openGprs saves and finishes, and the key still reaches the
        // base handler.
        if (event.getKeyCode() == 4)
            openGprs();
        return super.onKeyDown(i, event);
    }

}
