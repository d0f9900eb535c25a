/*
 * Shows one page of content items from the transport service in a list, with first, previous, next
 * and last buttons and a go-to-page dialog. onSubCreate builds a content-list request from the
 * intent's group code or url, sends it and shows a progress dialog. The Listener stores the
 * response, parses its page count and posts REFRESH or RETURN to mHandler. REFRESH sets the button
 * states and page label and calls updateMenu, which rebuilds the list from the response's "item"
 * entries. Page moves set currentpage before each request and keep the old value in
 * tempcurrentpage, so a cancelled load can restore it; tapping a row opens a detail screen for
 * that item.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.DialerKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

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

public class MobileMusicContentListActivity extends AbstractMusicListActivity {
    private static final String TAG = "MobileMusicFirstListeningListActivity";

    /** key in intent and request parameter for the groupcode */
    private static final String groupcode = "groupcode";
    /** key in intent to get title name */
    private static final String TitleName = "TitleName";

    /**
     * Ids for the options menu; onCreateOptionsMenu adds the items and onOptionsItemSelected
     * switches on them.
     */
    public static final int MENU_ITEM_MULTI_PROCESS = 0;
    public static final int MENU_ITEM_GOTO = 1;

    /**
     * Static, so every instance of this activity shares the last tapped row index.
     */
    private static int clickedIndex;

    /**
     * Base timeout unit; onSubCreate multiplies it by 20, giving 20000, the same value
     * ReadPageInfo passes directly.
     */
    private static final int mTimeOut = 1000;

    /** response of this request */
    Response response;

    private Bundle extras;

    /**
     * Set once in onSubCreate; the listener is set on it again before each page request.
     */
    MobileMusicTransportService transportService;
    /**
     * Listener callbacks compare themselves to this field and return early if it differs, so
     * clearing it in onSubDestroy silences late results.
     */
    private Listener listener;

    /**
     * Extra keys read by the detail activity that startOnlineListening opens.
     */
    private final String SongContentid = "contentid";
    private final String SongGroupcode = "groupcode";
    /**
     * Message codes for mHandler: REFRESH redraws the page, RETURN shows the failure dialog.
     */
    private final int REFRESH = 0;
    private final int RETURN = 1;

    private LayoutInflater inflate;
    private View mView;

    /**
     * Page shown before the latest navigation; it is passed to ReadPageInfo so that cancelling the
     * load can put currentpage back.
     */
    int tempcurrentpage;

    TextView mPageInfoView;

    private String mgroupcode;
    private Request req;
    private Cursor mCursor;

    private TextView mMessageView;
    AlertDialog mAlertDialog;

    /**
     * Page requested by the first load in onSubCreate.
     */
    private String PageNo = "1";

    private String ItemCount ="10";

    /**
     * One-based page number. Navigation changes it before the response arrives.
     */
    int currentpage = 1;

    /**
     * Parsed from the response's "pagecount". It stays 0 until the first response, and the page
     * buttons do nothing while it is 0.
     */
    int pagetotalcount;

    //获取二级列表数据的全局变量。
    private String mUrl = "";

    private String ServiceId = "85";

    /**
     * Set when any item on a built page has attachtypeid "5". Nothing here sets it back to false.
     * It decides whether the multi-process menu item is added.
     */
    private boolean mIsMusicContent = false;
    /**
     * Number field of the go-to-page dialog, read by its confirm button.
     */
    EditText m_mdnText;

    Button firstPageButton;
    Button nextPageButton;
    Button prevPageButton;

    Button lastPageButton;
    /**
     * Created during activity construction, so its messages run on the main thread and may touch
     * views that the transport callbacks may not.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    // With one page, every navigation button is off. Otherwise the ends decide.
                    // Example: 5 pages on page 5 enables first and prev only; on page 3, all four
                    // are enabled.
                    if (pagetotalcount == 1) {
                        firstPageButton.setEnabled(false);
                        nextPageButton.setEnabled(false);
                        prevPageButton.setEnabled(false);
                        lastPageButton.setEnabled(false);
                    } else {
                        if (currentpage == 1) {
                            firstPageButton.setEnabled(false);
                            prevPageButton.setEnabled(false);
                            nextPageButton.setEnabled(true);
                            lastPageButton.setEnabled(true);
                        } else if (currentpage == pagetotalcount) {
                            firstPageButton.setEnabled(true);
                            prevPageButton.setEnabled(true);
                            nextPageButton.setEnabled(false);
                            lastPageButton.setEnabled(false);
                        } else {
                            firstPageButton.setEnabled(true);
                            nextPageButton.setEnabled(true);
                            prevPageButton.setEnabled(true);
                            lastPageButton.setEnabled(true);
                        }
                    }
                    // The label uses the raw "pagecount" string, e.g. "3/5".
                    final String Info = currentpage + "/" + response.getValueByTag("pagecount");
                    mPageInfoView.setTextSize((float) 15.0);
                    mPageInfoView.setText(Info);
                    // Rebuilds the list rows from the response that was just stored.
                    updateMenu();

                    break;
                case RETURN:
                    // The dialog cannot be cancelled; its only button finishes the activity.
                    new AlertDialog.Builder(MobileMusicContentListActivity.this)
                            .setTitle(R.string.getfail).setIcon(android.R.drawable.ic_dialog_alert)
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).setCancelable(false).show();

                    break;

                default:
            }
        }
    };

    /** add an menu item to song menu */
    private void addMenuItem(ArrayList data, int id, String name, String group) {
        // Values follow the cursor columns _id, icon, title, text: the group string fills "text",
        // and _id is the item's index in the response.
        ArrayList NameItem = new ArrayList();
        NameItem.add((long) id);
        NameItem.add(R.drawable.cmcc_list_music);
        NameItem.add(name);
        NameItem.add(group);
        data.add(NameItem);
    }

    private void addMenuItemText(ArrayList data, int id, String name) {
        // Same as addMenuItem without the "text" column, for the two-column projection.
        ArrayList NameItem = new ArrayList();
        NameItem.add((long) id);
        NameItem.add(R.drawable.cmcc_list_music);
        NameItem.add(name);
        data.add(NameItem);
    }

    /**
     * Lets the user type a page number and loads it if it is in range.
     */
    private void showGotoPageDialog() {
        AlertDialog m_AlertDalog;
        m_AlertDalog = new AlertDialog.Builder(this).create();
        LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view;
        view = factory.inflate(R.layout.goto_page, null);
        m_AlertDalog.setView(view);
        m_mdnText = (EditText) view.findViewById(R.id.page_num);
        m_mdnText.setInputType(InputType.TYPE_CLASS_NUMBER);
        m_mdnText.setKeyListener(DialerKeyListener.getInstance());
        // Clears the field so each dialog opens empty.
        m_mdnText.setText(null);
        m_AlertDalog.setButton(getText(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String strPageNo = m_mdnText.getText().toString();
                int intPageNo;
                try {
                    // Empty or non-numeric input throws here; the toast is shown and nothing is
                    // loaded.
                    intPageNo = Integer.valueOf(strPageNo);
                } catch (Exception e) {
                    Toast.makeText(MobileMusicContentListActivity.this, R.string.invalid_pageno, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only 1..pagetotalcount is accepted. Example: with 5 pages, entering 7 or 0 shows
                // the toast.
                if (strPageNo == null || strPageNo.length() == 0 || intPageNo > pagetotalcount || intPageNo <= 0) {
                    Toast.makeText(MobileMusicContentListActivity.this, R.string.invalid_pageno, Toast.LENGTH_SHORT).show();
                } else if (intPageNo != currentpage) {
                    tempcurrentpage = currentpage;
                    currentpage = intPageNo;
                    ReadPageInfo(String.valueOf(currentpage), tempcurrentpage);
                }
            }
        });

        // The cancel button does nothing more than close the dialog.
        m_AlertDalog.setButton2(getText(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        m_AlertDalog.setTitle(R.string.goto_page);
        m_AlertDalog.show();

    }

    /** update content of song menu */
    final void updateMenu() {
        // Shows a dialog that finishes the activity when the response has no "item" list;
        // otherwise it fills the list adapter.
        boolean isTopic = false;
        List<Content> contents = response.getListByTag("item", Content.class);
        if (contents == null) {
            // 服务器交互正常，但是没有数据。
            new AlertDialog.Builder(MobileMusicContentListActivity.this)
                    .setTitle(R.string.non_search).setIcon(android.R.drawable.ic_dialog_info)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .setCancelable(false).show();
            return;
        } else {
            // The first item alone decides the row format: if its topic contains "(", every row is
            // split into a name and a link.
            if (contents.get(0).topic.lastIndexOf("(") != -1) {
                isTopic = true;
            }
        }
        if (isTopic) {
            String[] projection = new String[]{"_id", "icon", "title", "text"};
            ArrayList data = new ArrayList();
            String[] listCols = new String[]{"icon", "title", "text"};
            int[] ids = new int[]{R.id.listicon1, R.id.text1, R.id.text2};
            for (int i = 0; i < contents.size(); i++) {
                // A type id of "5" marks the page as music content and enables the multi-process
                // menu item.
                if (contents.get(i).attachtypeid.equalsIgnoreCase("5")) {
                    mIsMusicContent = true;
                }
                int pos = contents.get(i).topic.lastIndexOf("(");
                final String topicName;
                final String topicLink;
                if (pos != -1) {
                    // Takes the text between the last "(" and the final character. Example:
                    // "Hits(g12)" gives pos 4, link "g12" (substring 5 to 8), name "Hits". A topic
                    // without "(" keeps its full text and a null link.
                    topicLink = contents.get(i).topic.substring(pos + 1, contents.get(i).topic.length() - 1);
                    topicName = contents.get(i).topic.substring(0, pos);
                } else {
                    topicLink = null;
                    topicName = contents.get(i).topic;
                }
                addMenuItem(data, i, topicName, topicLink);
            }
            // The in-memory cursor feeds SimpleCursorAdapter, which maps the icon, title and text
            // columns onto the row views.
            mCursor = new ArrayListCursor(projection, data);
            final ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.cmcc_list_4, mCursor, listCols, ids);
            setListAdapter(adapter);
        } else {
            // Plain topics use the same row layout without the second text column.
            String[] projection = new String[]{"_id", "icon", "title"};
            ArrayList data = new ArrayList();
            String[] listCols = new String[]{"icon", "title"};
            int[] ids = new int[]{R.id.listicon1, R.id.text1};
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i).attachtypeid.equalsIgnoreCase("5")) {
                    mIsMusicContent = true;
                }
                addMenuItemText(data, i, contents.get(i).topic);
            }
            mCursor = new ArrayListCursor(projection, data);
            final ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.cmcc_list_4, mCursor, listCols, ids);
            setListAdapter(adapter);
        }
    }

    /** request the given page and show a progress dialog until it arrives */
    public void ReadPageInfo(final String LoadPageNo, final int page) {
        // Builds the same request as onSubCreate for page LoadPageNo. page is the previous page,
        // restored if the user cancels.
        transportService.setListener(listener);
        transportService.setTimeOut(20000);
        req = RequestBuilder.build(Request.RequestType.REQ_TYPE_GET_CONTENT_LIST);
        // The url is used only when the intent gave no group code.
        if (mgroupcode == null) {
            req.setUrl(mUrl);
        } else {
            req.addParameter(groupcode, mgroupcode);
        }
        req.addParameter("pageno", LoadPageNo);
        req.addParameter("itemcount", InitServiceInfo.ITEM_COUNT);
        req.addParameter("ua", InitServiceInfo.getUserAgent());
        transportService.sendRequest(req);

        // A new progress dialog replaces mAlertDialog; the Listener dismisses whichever one is
        // current.
        mView = inflate.inflate(R.layout.dialog_progress_circular, null);
        mMessageView = (TextView) mView.findViewById(R.id.text1);
        mMessageView.setText(getText(R.string.load));

        mAlertDialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info).setView(mView)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling a page change keeps the activity open and puts currentpage
                        // back to the page still on screen.
                        recovercurrentpage(page);
                        transportService.cancelTask();
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * The multi-process item appears only if mIsMusicContent is already set when this runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // multi-process
        if (mIsMusicContent) {
            menu.add(0, MENU_ITEM_MULTI_PROCESS, 0, R.string.multi_process).setIcon(getResources().getDrawable(R.drawable.cmcc_toolbar_group));
        }

        menu.add(0, MENU_ITEM_GOTO, 0, R.string.goto_page).setIcon(getResources().getDrawable(R.drawable.cmcc_toolbar_switch));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // clickedIndex is static. startOnlineListening reads it for the content id, so it must be
        // set before that call.
        clickedIndex = (int) id;
        startOnlineListening(clickedIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_GOTO:
                showGotoPageDialog();
                break;
            case MENU_ITEM_MULTI_PROCESS:
                Intent it = new Intent(MobileMusicContentListActivity.this, MultiProcessListActivity.class);
                // Hands the raw response content to the multi-process screen.
                it.putExtra(MultiProcessListActivity.TAG_XML_RAWDATA, response.getContent());
                startActivity(it);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** music content items listener class */
    public class Listener implements TaskListener {

        public void taskCancelled(Task task, Object arg1) {
        }

        public void taskCompleted(Task task, Object result) {
            // Ignores results once this listener is no longer the active one, e.g. after
            // onSubDestroy.
            if (listener != this) return;
            mAlertDialog.dismiss();
            // The response is stored before parsing, so RETURN handling and later clicks see the
            // newest result.
            response = (Response) result;
            try {
                // A missing or non-numeric "pagecount" throws, and the failure dialog is posted
                // instead of REFRESH.
                pagetotalcount = Integer.parseInt(response.getValueByTag("pagecount"));
                mHandler.sendMessage(mHandler.obtainMessage(REFRESH));
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendMessage(mHandler.obtainMessage(RETURN));
            }
        }

        public void taskFailed(Task task, Throwable arg1) {
            if (listener != this) return;
            mAlertDialog.dismiss();
            // Pending RETURN messages are removed before this one is sent, so repeated failures
            // queue one dialog.
            Message msg = mHandler.obtainMessage(RETURN);
            mHandler.removeMessages(RETURN);
            mHandler.sendMessage(msg);
        }

        public void taskProgress(Task task, long arg1, long arg2) {
        }

        public void taskStarted(Task task) {
        }
    }

    /**
     * Wires the page buttons, reads the title and group code or url from the intent, and sends the
     * first page request with a progress dialog.
     */
    @Override
    protected void onSubCreate(Bundle savedInstanceState) {
        ActivityRegistry.getInstance().register(this);
        setContentView(R.layout.mobilemusic_onlinelisteninglist);
        inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        firstPageButton = (Button) findViewById(R.id.firstpage);
        nextPageButton = (Button) findViewById(R.id.nextpage);
        prevPageButton = (Button) findViewById(R.id.prevpage);
        lastPageButton = (Button) findViewById(R.id.lastpage);

        mPageInfoView = (TextView) findViewById(R.id.pageinfo);
        mPageInfoView.setGravity(Gravity.CENTER);

        firstPageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each page button is ignored before the first response (pagetotalcount 0) or when
                // already at its target end. It saves the old page and then requests the new one.
                if (pagetotalcount != 0 && currentpage != 1) {
                    tempcurrentpage = currentpage;
                    currentpage = 1;
                    ReadPageInfo(String.valueOf(currentpage), tempcurrentpage);
                }
            }
        });
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (pagetotalcount != 0 && currentpage != pagetotalcount) {
                    tempcurrentpage = currentpage;
                    currentpage = currentpage + 1;
                    ReadPageInfo(String.valueOf(currentpage), tempcurrentpage);
                }
            }
        });
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (pagetotalcount != 0 && currentpage != 1) {
                    tempcurrentpage = currentpage;
                    currentpage = currentpage - 1;
                    ReadPageInfo(String.valueOf(currentpage), tempcurrentpage);
                }
            }
        });
        lastPageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (pagetotalcount != 0 && currentpage != pagetotalcount) {
                    tempcurrentpage = currentpage;
                    currentpage = pagetotalcount;
                    ReadPageInfo(String.valueOf(currentpage), tempcurrentpage);
                }
            }
        });

        // get parameters from intent
        extras = getIntent().getExtras();

        // A title resource id takes precedence; without one, the TitleName string is used.
        int titleId = extras.getInt("TitleId", -1);
        if (titleId == -1) {
            setTitle(extras.getString(TitleName));
        } else {
            setTitle(getText(titleId));
        }

        mgroupcode = extras.getString(groupcode);

        //获取并设置二级列表url。
        mUrl = extras.getString("url");
        // Any exception here stops the rest of the setup and is only printed.
        try {
            transportService = MobileMusicTransportService.getInstance(this);
            listener = new Listener();
            transportService.setListener(listener);
            transportService.setTimeOut(20 * mTimeOut);
            mView = inflate.inflate(R.layout.dialog_progress_circular, null);
            mMessageView = (TextView) mView.findViewById(R.id.text1);
            mMessageView.setText(getText(R.string.load));
            req = RequestBuilder.build(Request.RequestType.REQ_TYPE_GET_CONTENT_LIST);
            if (mgroupcode == null) {
                req.setUrl(mUrl);
            } else {
                req.addParameter(groupcode, mgroupcode);
            }
            req.addParameter("pageno", PageNo);
            req.addParameter("itemcount", InitServiceInfo.ITEM_COUNT);
            req.addParameter("ua", InitServiceInfo.getUserAgent());

            transportService.sendRequest(req);
            mAlertDialog = new AlertDialog.Builder(MobileMusicContentListActivity.this).
                    setIcon(android.R.drawable.ic_dialog_info).setView(mView)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancelling the first load detaches the listener, stops the task and
                            // closes the screen, since there is no page to fall back to.
                            transportService.setListener(null);
                            transportService.cancelTask();
                            finish();
                        }
                    })
                    .setCancelable(false).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSubDestroy() {
        // Clearing both the service listener and the field makes late callbacks return early.
        // Removing handler messages stops queued REFRESH or RETURN from touching views after
        // destroy.
        ActivityRegistry.getInstance().unregister(this);
        transportService.setListener(null);
        listener = null;
        mHandler.removeCallbacksAndMessages(null);
        super.onSubDestroy();
    }

    /**
     * Used by the progress dialog's cancel button to undo the optimistic page change.
     */
    public void recovercurrentpage(int page) {
        currentpage = page;
    }

    public void startOnlineListening(int ID) {
        // Reads the items again from the current response. ID is the row's _id, which updateMenu
        // set to the item's index, so it indexes this list directly.
        final List<Content> contents = response.getListByTag("item", Content.class);
        final Intent it;
        it = new Intent(this, MobileMusicMusicInfoActivity.class);
        // ID and clickedIndex hold the same value when called from onListItemClick. Both index the
        // items of the current response.
        it.putExtra(SongGroupcode, contents.get(ID).groupcode);
        // The content id is the value tagged "contentid" in the item's link, parsed by MusicUtils.
        it.putExtra(SongContentid, MusicUtils.parseUrlTagValue(contents.get(clickedIndex).link, SongContentid));
        it.putExtra(TitleName, contents.get(ID).topic);

        startActivity(it);

    }

}
