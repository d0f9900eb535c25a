/*
 * Runs one search request through the shared MobileMusicTransportService and shows its items as a
 * list. onSubCreate registers a Listener, sends the request and shows a progress dialog. The
 * Listener takes the first outcome, dismisses the dialog and posts REFRESH, EMPTY or RETURN to
 * mHandler. mHandler then builds the list, or shows an error dialog that closes the screen.
 * mContents holds the results, and a row's _id is its index there. Cancel and onSubDestroy detach
 * the listener, so late answers are dropped.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.transportservice.Content;
import com.welrerio.panguso.mobilemusic.transportservice.MobileMusicTransportService;
import com.welrerio.panguso.mobilemusic.transportservice.Request;
import com.welrerio.panguso.mobilemusic.transportservice.Request.RequestType;
import com.welrerio.panguso.mobilemusic.transportservice.RequestBuilder;
import com.welrerio.panguso.mobilemusic.transportservice.Response;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityRegistry;

/**
 * Songs found for the "searchcontent" extra (a preset keyword or the user's text), one page from
 * searchcontent.aspx. A row opens the song's details.
 */
public class MobileMusicSearchResultListActivity extends AbstractMusicListActivity {

    /**
     * Intent extra and request parameter keys; contentid is also the tag read out of each item's
     * link.
     */
    private static final String searchcontent = "searchcontent";
    private static final String SongContentid = "contentid";
    private static final String SongGroupcode = "groupcode";
    private static final String TitleName = "TitleName";

    /**
     * Message codes for mHandler: list the results, show the failure dialog, or show the
     * no-results dialog.
     */
    private final int REFRESH = 0;
    private final int RETURN = 1;
    private final int EMPTY = 2;

    MobileMusicTransportService transportService;
    private Listener listener;
    List<Content> mContents;
    AlertDialog mAlertDialog;

    /**
     * Created with the activity on the main thread, so messages posted by the listener run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH:
                updateMenu();
                break;
            case RETURN:
            case EMPTY:
                // Both error cases show a dialog that cannot be cancelled and whose only button
                // closes the screen.
                new AlertDialog.Builder(MobileMusicSearchResultListActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(msg.what == EMPTY ? R.string.non_search : R.string.getfail)
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).setCancelable(false).show();
                break;
            default:
                break;
            }
        }
    };

    final void updateMenu() {
        String[] cols = new String[] { "_id", "icon", "title" };
        ArrayList rows = new ArrayList();
        for (int i = 0; i < mContents.size(); i++) {
            ArrayList row = new ArrayList();
            // The _id is the index into mContents, which onListItemClick uses to find the Content
            // again.
            row.add(Long.valueOf(i));
            row.add(Integer.valueOf(R.drawable.cmcc_list_music));
            row.add(mContents.get(i).topic);
            rows.add(row);
        }
        setListAdapter(new SimpleCursorAdapter(this, R.layout.cmcc_list_2, new ArrayListCursor(cols, rows),
                new String[] { "icon", "title" }, new int[] { R.id.listicon1, R.id.text1 }));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // id is the _id set in updateMenu, so it indexes mContents directly.
        Content content = mContents.get((int) id);
        Intent it = new Intent(this, MobileMusicMusicInfoActivity.class);
        it.putExtra(SongGroupcode, content.groupcode);
        // The content id is taken from the item's link by MusicUtils.parseUrlTagValue under the
        // contentid tag.
        it.putExtra(SongContentid, MusicUtils.parseUrlTagValue(content.link, SongContentid));
        it.putExtra(TitleName, content.topic);
        startActivity(it);
    }

    @Override
    protected void onSubCreate(Bundle savedInstanceState) {
        ActivityRegistry.getInstance().register(this);
        setContentView(R.layout.mobilemusic_ranklist);
        setTitle(getText(R.string.music_seach));

        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.dialog_progress_circular, null);
        ((TextView) view.findViewById(R.id.text1)).setText(getText(R.string.load));

        transportService = MobileMusicTransportService.getInstance(this);
        listener = new Listener();
        // Set before sendRequest, so the request's outcome can reach this Listener.
        transportService.setListener(listener);
        transportService.setTimeOut(20 * 1000);
        Request req = RequestBuilder.build(RequestType.REQ_TYPE_GET_SEARCH_CONTENT_LIST);
        // The keyword is passed on as given, null included; only the first page is requested.
        req.addParameter(searchcontent, getIntent().getStringExtra(searchcontent));
        req.addParameter("pageno", "1");
        req.addParameter("itemcount", InitServiceInfo.ITEM_COUNT);
        req.addParameter("ua", InitServiceInfo.getUserAgent());
        transportService.sendRequest(req);

        // Back cannot dismiss the progress dialog; its cancel button detaches the listener,
        // cancels the task and closes the screen.
        mAlertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        transportService.setListener(null);
                        transportService.cancelTask();
                        finish();
                    }
                }).setCancelable(false).show();
    }

    @Override
    protected void onSubDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        // listener is cleared once an outcome arrives, so the transport is detached here only
        // while a request is still open.
        if (listener != null) {
            transportService.setListener(null);
            listener = null;
        }
        // Drops pending REFRESH or error messages, so no list or dialog is built after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onSubDestroy();
    }

    public class Listener implements TaskListener {

        public void taskCompleted(Task task, Object data) {
            // Callbacks to a listener that is no longer current are ignored, and clearing the
            // field makes each Listener handle a single outcome.
            if (listener != this) return;
            listener = null;
            mAlertDialog.dismiss();
            // Only a null list counts as no results; an empty list still goes to REFRESH and shows
            // an empty list.
            mContents = ((Response) data).getListByTag("item", Content.class);
            mHandler.sendEmptyMessage(mContents == null ? EMPTY : REFRESH);
        }

        public void taskFailed(Task task, Throwable error) {
            if (listener != this) return;
            listener = null;
            mAlertDialog.dismiss();
            // Any failure shows the getfail dialog, which closes the screen.
            mHandler.sendEmptyMessage(RETURN);
        }

        /**
         * Cancellation, progress and start are not acted on.
         */
        public void taskCancelled(Task task, Object data) {
        }

        public void taskProgress(Task task, long value, long total) {
        }

        public void taskStarted(Task task) {
        }
    }
}
