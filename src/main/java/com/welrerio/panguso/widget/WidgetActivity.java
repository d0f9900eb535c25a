/*
 * Overlay activity, launched for one widget instance, that hosts a search bar. onCreate reads the
 * widget id and size flag from the launching intent, and onAppStop builds the SearchBarHandler and
 * refills it with the keyword saved for that widget. While the activity is resumed, the widget's
 * own view is hidden through WidgetRenderer. On pause, the typed query is stored under "cur_kw",
 * the view is shown again and the widget is re-rendered. A submitted keyword opens MainActivity
 * with the widget's current tab and closes this activity.
 */
package com.welrerio.panguso.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;
import com.welrerio.panguso.view.mainactivity.MainActivity;

import unnamed.CloseClickListener;
import unnamed.NoOpClickListener4;
import unnamed.SearchBarHandler;
import unnamed.SearchFocusHandler;
import unnamed.SearchResultCallback;
import unnamed.WidgetRenderer;
import unnamed.WidgetSettings;
import unnamed.WidgetTabController;
import unnamed.WidgetTextCallback;

public class WidgetActivity extends BasicActivity {
    /**
     * -1 means the launching intent had no widget id; onCreate logs that case as an error.
     */
    private int widgetId = -1;
    private boolean bigWidget = false;
    
    private View mainWindow = null;
    private View widgetLayout = null;    
    /**
     * Null until onAppStop runs, so onPause and onActivityResult check it before use.
     */
    public SearchBarHandler searchController = null;
    public WidgetTabController contentHelper = null;
    
    private Handler handler = new SearchFocusHandler(this);    
    private SearchResultCallback callback = new WidgetTextCallback(this);
    
    /**
     * Returns the widget id read in onCreate, or -1 if none was given.
     */
    public final int openGprs() {
        return widgetId;
    }

    /**
     * A null or empty keyword is ignored and the activity stays open.
     */
    public final void startMainWithKeyword(String keyword) {
        if (keyword == null || keyword.length() <= 0) return;
        
        // The default "" + '0' is the string "0", used when this widget has no stored tab.
        String curTab = WidgetSettings.getSetting(this, widgetId, "cur_tab", "" + '0');
        Intent intent = new Intent(WidgetActivity.this, MainActivity.class);
        intent.putExtra("st", curTab);
        intent.putExtra("kw", keyword);
        startActivity(intent);    
        
        // Finishing leads to onPause, which saves the query and shows the widget view again.
        finish();
    }
    
    @Override
    public final void onAppStop() {
        Log.d("WidgetActivity", "onServiceConnected");
        super.onAppStop();
        // The callback and the constant 2 go straight to SearchBarHandler; each call replaces any
        // earlier controller.
        searchController = new SearchBarHandler(this, callback, 2);
        
        String kw = WidgetSettings.getSetting(this, widgetId, "cur_kw", "");
        if (kw != null && kw.length() > 0) {
            searchController.setSearchText(kw);
        }        
        
        // Posts message 1 to the SearchFocusHandler 460 ms later, after the search bar exists.
        handler.sendEmptyMessageDelayed(1, 460);        
    }    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // Results that arrive before onAppStop has built the search bar are not forwarded.
        if (searchController != null) {
            searchController.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data); 
    } 
    
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme is set before setContentView, so the layout is inflated with the
        // WidgetActivity style.
        setTheme(R.style.WidgetActivity);
        setContentView(R.layout.widget_activity);
        
        Intent intent = getIntent();
        if (intent != null) {
            widgetId = intent.getIntExtra("widgetid", -1);
            bigWidget = intent.getBooleanExtra("big_widget", false);
        }
        
        // A missing id is only logged; the views are still built.
        if (-1 == widgetId) {
            Log.e("WidgetActivity", "Invalid widgetId: " + widgetId);
        }
        
        mainWindow = this.findViewById(R.id.mainwindow);
        widgetLayout = this.findViewById(R.id.widget_ll);        
        contentHelper = new WidgetTabController(this);
        
        Log.d("WidgetActivity", "frame: " + mainWindow);
        
        
        // Giving the inner layout its own listener makes it consume its own taps, so only taps
        // outside it reach the outer window's listener.
        mainWindow.setOnClickListener(new CloseClickListener(this));
        widgetLayout.setOnClickListener(new NoOpClickListener4(this));     

    }

    @Override
    protected void onDestroy() {
        Log.d("WidgetActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("WidgetActivity", "onPause");
        if (searchController != null) {
            // Saving the query here lets onAppStop refill the search bar for the same widget id
            // next time.
            WidgetSettings.putSetting(this, widgetId, "cur_kw", searchController.getQuery());
        }
        // Shows the widget view again, reversing the hide done in onResume, then re-renders it.
        WidgetRenderer.showView(this, widgetId, bigWidget);
        WidgetRenderer.updateWidget(this, AppWidgetManager.getInstance(this), widgetId, bigWidget);
        
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("WidgetActivity", "onResume");
        // Hides the widget view for as long as this overlay is in front.
        WidgetRenderer.hideView(this, widgetId, bigWidget);
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.d("WidgetActivity", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("WidgetActivity", "onStop");
        super.onStop();
    }
}
