/*
 * Lists the current user's Weibo accounts in two groups, bound and not yet bound, and lets the
 * user bind or unbind each one. openGprs empties the list, shows a progress dialog and asks the
 * WeiboHandler for the accounts through a callback, and rebuildAccountViews redraws both groups
 * from the public accounts field. The WeiboHandler is only created in onAppStop, so that must run
 * before openGprs, removeAccount or any rebuild that needs an icon load. pendingRequestId tracks
 * the one load or unbind request that can be cancelled, and loadingIcons tracks icon downloads per
 * site so none is started twice and all are cancelled in onDestroy. Coming back from the bind web
 * page (request code 1021) reloads the list.
 */
package com.welrerio.panguso.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;
import com.welrerio.panguso.view.common.WebviewActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.ActivityRegistry;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DataFetcher;
import unnamed.FileStore;
import unnamed.StringUtil;
import unnamed.UserInfo;
import unnamed.WeiboAccount;
import unnamed.WeiboAccountCallback;
import unnamed.WeiboHandler;
import unnamed.IconLoadCallback;
import unnamed.UnbindClickListener;
import unnamed.AccountClickListener;
import unnamed.WeiboAccountProgressCancelListener;
import unnamed.WeiboAccountFinishClickListener;
import unnamed.AccountOperationCallback;

public class MyPanguWeiboAccountActivity extends BasicActivity {
    private View navBackButton = null;
    private View addedAccountTitle = null;
    private View nonAddedAccountTitle = null;
    private ViewGroup addedAccountContainer = null;
    private ViewGroup nonAddedAccountContainer = null;
    /**
     * Read by rebuildAccountViews; openGprs replaces it with a new empty list before every load,
     * so rows from an earlier load do not stay on screen.
     */
    public ArrayList accounts = new ArrayList(5);
    public ProgressDialog progressDialog = null;
    private WeiboHandler weiboService = null;
    /**
     * -1 means no request is outstanding; otherwise it is the id returned by loadUserWeibo or
     * unbindWeibo, where a negative return means the request did not start.
     */
    private int pendingRequestId = -1;
    /**
     * Maps a site id to the Integer id of its running icon load; entries are only added in
     * rebuildAccountViews, and onDestroy cancels every one and clears the map.
     */
    public TreeMap loadingIcons = new TreeMap();
    private DialogInterface.OnCancelListener cancelListener = new WeiboAccountProgressCancelListener(this);
    private View.OnClickListener backClickListener = new WeiboAccountFinishClickListener(this);

    /**
     * Cancels any earlier request first so only one id needs tracking, then rebuilds with the
     * empty list, which hides both titles because both counts are zero, before starting the load.
     */
    public final void openGprs() {
        cancelPendingRequest();
        accounts = new ArrayList();
        rebuildAccountViews();
        showProgress(true, R.string.mypangu_weobo_loading);
        pendingRequestId = weiboService.loadUserWeibo(UserInfo.getUserId(getContentResolver()), new WeiboAccountCallback(this));
        // A negative id means the load never started, so no callback will close the dialog and it
        // is closed here.
        if (pendingRequestId < 0) {
            showProgress(false, -1);
        }

    }

    /**
     * The uid parameter is the user id joined to the site id with "@", e.g. user "42" and site "7"
     * give "42@7"; the path comes from the "weibo_bind" service entry, falls back to the shown
     * default, and is made absolute with serviceHost. A null account does nothing.
     */
    public final void startBinding(WeiboAccount account) {
        if (account != null) {
            String url = StringUtil.setUrlParam(AppConfig.getInstance(this).getServiceEntry("weibo_bind",
                    "/panguso/client/bangding.action"),
                    "uid",
                    UserInfo.getUserId(getContentResolver()) + "@" + account.siteId);
            url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(this).serviceHost);
            Intent intent = new Intent();
            intent.setClass(this, WebviewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", getString(R.string.mypangu_weibo_bind_title));
            intent.putExtra("do_transcode", false);
            // Request code 1021 is what onActivityResult checks to reload the list afterwards.
            startActivityForResult(intent, 1021);
        }
    }

    /**
     * The dialog is built once and reused while it exists, so messageId is only read when it is
     * created; hiding dismisses it and drops the reference so the next show builds a new one, and
     * callers pass -1 because hiding ignores messageId. Cancelling it runs cancelListener.
     */
    public final void showProgress(boolean show, int messageId) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(messageId));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(cancelListener);
            }
            progressDialog.show();
            // Set after show because the dialog builds its own content on its first show; this
            // replaces it with the app's layout.
            progressDialog.setContentView(R.layout.progress_dialog);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Sends the account's userId and siteId to unbindWeibo, and the callback gets the account
     * itself; as in openGprs, a negative id closes the dialog at once.
     */
    public final void removeAccount(WeiboAccount account) {
        showProgress(true, R.string.mypangu_weobp_processing);
        pendingRequestId = weiboService.unbindWeibo(account.userId, account.siteId, new AccountOperationCallback(this, account));
        if (pendingRequestId < 0) {
            showProgress(false, -1);
        }

    }

    /**
     * An account counts as added only when its userId is non-empty and equals the current user id:
     * with current user "42", userId "42" goes to the added group with a delete button and its
     * nickname shown, while a null, empty or "17" userId goes to the other group with an add
     * button and no nickname. A group's title is hidden when its count is zero.
     */
    public final void rebuildAccountViews() {
        int addedCount = 0;
        int nonAddedCount = 0;
        addedAccountContainer.removeAllViews();
        nonAddedAccountContainer.removeAllViews();
        String currentUserId = UserInfo.getUserId(getContentResolver());
        Iterator account = accounts.iterator();

        while (account.hasNext()) {
            WeiboAccount inflater = (WeiboAccount) account.next();
            boolean added = false;
            if (inflater.userId == null || inflater.userId.length() <= 0 || !currentUserId.equals(inflater.userId)) {
                ++nonAddedCount;
            } else {
                ++addedCount;
                added = true;
            }
            // A fresh row is inflated for every account because both containers were emptied
            // above.
            View itemView = View.inflate(this, R.layout.mypangu_weibo_list_item, null);
            if (added) {
                addedAccountContainer.addView(itemView, new LinearLayout.LayoutParams(-1, -2));
            } else {
                nonAddedAccountContainer.addView(itemView, new LinearLayout.LayoutParams(-1, -2));
            }
            ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
            TextView title = (TextView) itemView.findViewById(R.id.title);
            TextView subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            ImageView button = (ImageView) itemView.findViewById(R.id.button);
            Log.d("MyPanguWeiboAccountActivity", added + " add: " + inflater);
            title.setText(inflater.weiboName);
            subtitle.setText(inflater.nickname);
            // 0 is View.VISIBLE and 8 is View.GONE, so rows not yet added take no space for the
            // nickname.
            subtitle.setVisibility(added ? 0 : 8);
            button.setImageResource(added ? R.drawable.weibo_btn_delete : R.drawable.weibo_btn_add);
            Drawable inner = null;
            // The icon is first looked for in the file cached for this site id; when no bytes are
            // read or no drawable is made from them, the default icon is shown instead.
            String innerIconPath = inflater.siteId;
            byte[] iconBytes = null;
            if (this != null && innerIconPath != null) {
                iconBytes = FileStore.readFileBytes(WeiboAccount.getIconPath(this, innerIconPath));
            }

            if (iconBytes != null) {
                inner = AppUtils.createDrawable("a.png", iconBytes);
            }

            if (inner != null) {
                icon.setImageDrawable(inner);
            } else {
                // no cached icon: show the default one and start loading it unless a load is already running
                icon.setImageResource(R.drawable.weibo_default_icon);
                String iconUrl = inflater.iconUrl;
                String siteId = inflater.siteId;
                if (iconUrl != null && iconUrl.length() > 0 && siteId != null && siteId.length() > 0) {
                    Integer requestId = (Integer) loadingIcons.get(siteId);
                    if (requestId == null) {
                        int id = weiboService.loadSiteWeibo(iconUrl, siteId, new IconLoadCallback(this, siteId));
                        // Only started requests (id 0 or more) are recorded, so a failed start
                        // leaves the site free to try again on the next rebuild.
                        if (id >= 0) {
                            loadingIcons.put(siteId, new Integer(id));
                        }
                    } else {
                        Log.d("MyPanguWeiboAccountActivity", "icon already loading. siteId:" + siteId);
                    }
                }
            }

            // Added rows get the unbind handler and the others get the handler that starts
            // binding, each given this row's account.
            if (added) {
                button.setOnClickListener(new UnbindClickListener(this, this, inflater));
            } else {
                button.setOnClickListener(new AccountClickListener(this, inflater));
            }
        }

        addedAccountTitle.setVisibility(addedCount > 0 ? View.VISIBLE : View.GONE);
        nonAddedAccountTitle.setVisibility(nonAddedCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * This is where weiboService is created over the base class's request queue, and the first
     * load starts right after it.
     */
    @Override
    public final void onAppStop() {
        super.onAppStop();
        weiboService = new WeiboHandler(this, getRequestQueue());
        openGprs();
    }

    /**
     * The id is reset to -1 even when there is no queue, so a second call does nothing.
     */
    public final void cancelPendingRequest() {
        if (pendingRequestId >= 0) {
            DataFetcher rs = this.getRequestQueue();
            if (rs != null) {
                rs.cancel(pendingRequestId);
            }

            pendingRequestId = -1;
        }

    }

    /**
     * Any result code for 1021 reloads, so the list is redrawn whether the web page finished or
     * was backed out of.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1021 == requestCode) {
            Log.d("MyPanguWeiboAccountActivity", "act result");
            openGprs();
        }

    }

    /**
     * Only looks up views and sets the back button; the lists stay empty until onAppStop loads
     * them. Registering here pairs with the unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.setupBase(bundle, false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mypangu_weibo_list);
        ActivityRegistry.getInstance().register(this);
        navBackButton = findViewById(R.id.nav_back_btn);
        addedAccountTitle = findViewById(R.id.added_account_title);
        nonAddedAccountTitle = findViewById(R.id.nonadded_account_title);
        addedAccountContainer = (ViewGroup) findViewById(R.id.ll_added_account);
        nonAddedAccountContainer = (ViewGroup) findViewById(R.id.ll_notadded_account);
        navBackButton.setOnClickListener(backClickListener);
    }

    /**
     * Cancels the tracked request and every recorded icon load; the map is cleared even when there
     * is no queue to cancel on.
     */
    @Override
    protected void onDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        cancelPendingRequest();
        DataFetcher rs = getRequestQueue();
        if (rs != null && !loadingIcons.isEmpty()) {
            Set itemsSet = loadingIcons.entrySet();
            if (itemsSet != null && !itemsSet.isEmpty()) {
                Iterator iterator = itemsSet.iterator();

                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    Map.Entry entry = (Map.Entry) item;
                    Integer value = (Integer) entry.getValue();
                    rs.cancel(value.intValue());
                }
            }
        }

        loadingIcons.clear();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
