/*
 * Settings screen whose rows are on/off switches drawn as checkbox images. openGprs reads each
 * current value from UserInfo, SearchRecommendHelper or AppConfig and sets the matching image, and
 * also decides whether the voice row and the network section are shown. Each row's click listener
 * is a separate class given this activity; onCreate wires them and then calls openGprs once to
 * draw the initial state. openGprs only redraws from stored values and is public, so it can be run
 * again after a value changes.
 */
package com.welrerio.panguso.view;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import unnamed.SearchRecommendHelper;
import unnamed.AppConfig;
import unnamed.UserInfo;
import unnamed.ActivityRegistry;
import unnamed.SettingsFinishClickListener;
import unnamed.RelatedRecommendToggleListener;
import unnamed.VoiceRecommendToggleListener;
import unnamed.HistoryRecommendToggleListener;
import unnamed.NoOpClickListener2;
import unnamed.SyncToggleListener;
import unnamed.AutoRotateToggleListener;
import unnamed.CmwapToggleListener;

public class SettingActivity extends BasicActivity {
    private View navBackButton = null;
    private View recommendRelated = null;
    private ImageView recommendRelatedCheckbox = null;
    private View recommendSearch = null;
    private ImageView recommendSearchCheckbox = null;
    private View recommendHistory = null;
    private ImageView recommendHistoryCheckbox = null;
    private View hotinfoEnable = null;
    private View autologinEnable = null;
    private ImageView autologinEnableCheckbox = null;
    private View autolandscapeEnable = null;
    private ImageView autolandscapeEnableCheckbox = null;
    private View networkTitle = null;
    private View forceCmwapEnable = null;
    private ImageView forceCmwapEnableCheckbox = null;
    private View.OnClickListener navBackClickListener = new SettingsFinishClickListener(this);
    private View.OnClickListener recommendRelatedClickListener = new RelatedRecommendToggleListener(this);
    private View.OnClickListener recommendSearchClickListener = new VoiceRecommendToggleListener(this);
    private View.OnClickListener recommendHistoryClickListener = new HistoryRecommendToggleListener(this);
    private View.OnClickListener hotinfoClickListener = new NoOpClickListener2(this);
    private View.OnClickListener autologinClickListener = new SyncToggleListener(this);
    private View.OnClickListener autolandscapeClickListener = new AutoRotateToggleListener(this);
    private View.OnClickListener forceCmwapClickListener = new CmwapToggleListener(this);

    /**
     * A checkbox shows on exactly when its source returns true: auto login from UserInfo through
     * the content resolver, the three recommendation settings from SearchRecommendHelper, and
     * rotation and cmwap from AppConfig fields. Nothing is written back here.
     */
    public final void openGprs() {
        AppConfig config = AppConfig.getInstance(this);
        ContentResolver contentResolver = getContentResolver();
        autologinEnableCheckbox.setImageResource(UserInfo.isAutoLogin(contentResolver) ? R.drawable.account_checkbox_on : R.drawable.account_checkbox_off);
        recommendRelatedCheckbox.setImageResource(SearchRecommendHelper.isRelatedRecommendEnabled(this) ? R.drawable.account_checkbox_on : R.drawable.account_checkbox_off);
        recommendHistoryCheckbox.setImageResource(SearchRecommendHelper.isHistoryRecommendEnabled(this) ? R.drawable.account_checkbox_on : R.drawable.account_checkbox_off);
        recommendSearchCheckbox.setImageResource(SearchRecommendHelper.isVoiceRecommendEnabled(this) ? R.drawable.account_checkbox_on : R.drawable.account_checkbox_off);
        autolandscapeEnableCheckbox.setImageResource(config.autoRotate ? R.drawable.account_checkbox_on : R.drawable.account_checkbox_off);
        forceCmwapEnableCheckbox.setImageResource(config.useCmwap ? R.drawable.account_checkbox_on : R.drawable.account_checkbox_off);
        // GONE removes the voice row's space entirely when config.hasVoice is false; its checkbox
        // image is still set above.
        recommendSearch.setVisibility(config.hasVoice ? View.VISIBLE : View.GONE);
        // the network section is only shown on OMS devices below SDK level 8
        boolean b = false;
        // For example isOms true with sdkVersion 7 shows the network title and the cmwap row,
        // while sdkVersion 8 or isOms false hides both.
        if (config.isOms && config.sdkVersion < 8) {
            b = true;
        }
        networkTitle.setVisibility(b ? View.VISIBLE : View.GONE);
        forceCmwapEnable.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Every view field used by openGprs is looked up before it is called at the end, so moving
     * that call earlier would dereference null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupBase(savedInstanceState, false);
        // Feature 1 is FEATURE_NO_TITLE; Android requires window features to be requested before
        // setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.setting_list);
        ActivityRegistry.getInstance().register(this);
        navBackButton = findViewById(R.id.nav_back_btn);
        recommendRelated = findViewById(R.id.recommend_related);
        recommendRelatedCheckbox = (ImageView) findViewById(R.id.recommend_related_checkbox);
        recommendSearch = findViewById(R.id.recommend_search);
        recommendSearchCheckbox = (ImageView) findViewById(R.id.recommend_search_checkbox);
        recommendHistory = findViewById(R.id.recommend_history);
        recommendHistoryCheckbox = (ImageView) findViewById(R.id.recommend_history_checkbox);
        hotinfoEnable = findViewById(R.id.hotinfo_enable);
        findViewById(R.id.hotinfo_enable_checkbox);
        autologinEnable = findViewById(R.id.autologin_enable);
        autologinEnableCheckbox = (ImageView) findViewById(R.id.autologin_enable_checkbox);
        autolandscapeEnable = findViewById(R.id.autolandscape_enable);
        autolandscapeEnableCheckbox = (ImageView) findViewById(R.id.autolandscape_enable_checkbox);
        networkTitle = findViewById(R.id.network_title);
        forceCmwapEnable = findViewById(R.id.force_cmwap_enable);
        forceCmwapEnableCheckbox = (ImageView) findViewById(R.id.force_cmwap_enable_checkbox);
        navBackButton.setOnClickListener(navBackClickListener);
        recommendRelated.setOnClickListener(recommendRelatedClickListener);
        recommendSearch.setOnClickListener(recommendSearchClickListener);
        recommendHistory.setOnClickListener(recommendHistoryClickListener);
        hotinfoEnable.setOnClickListener(hotinfoClickListener);
        autologinEnable.setOnClickListener(autologinClickListener);
        autolandscapeEnable.setOnClickListener(autolandscapeClickListener);
        forceCmwapEnable.setOnClickListener(forceCmwapClickListener);
        openGprs();
    }

    /**
     * Unregistering pairs with the register in onCreate.
     */
    @Override
    protected void onDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        super.onDestroy();
    }
}
