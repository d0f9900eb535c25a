/*
 * Lists the available skins with a marker on the selected one, applies a picked skin through
 * SkinController, and downloads a skin package from InitServiceInfo.getSkinUrl() on a background
 * thread. setSkinList rebuilds an in-memory cursor from mSkinList, and each row's position equals
 * its index there, so onListItemClick can look the item up directly. DownloadListener turns each
 * task event into a Message for MsgHandler, so the progress dialog is only touched from the
 * handler's thread. onSubCreate must create mSkinController before the first setSkinList, and the
 * handler, dialog and listener before any download button can be pressed. mIsShowing, kept by
 * pause and resume, decides whether the handler may dismiss the dialog.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.download.DownloadItem;
import com.welrerio.panguso.mobilemusic.download.DownloadTask;
import com.welrerio.panguso.mobilemusic.skin.SkinController;
import com.welrerio.panguso.mobilemusic.skin.SkinStyleItem;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActivityRegistry;

public class SkinActivity extends AbstractMusicListActivity {

    /**
     * Menu item id added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    public static final int MENU_DOWNLOAD_SKIN = 0;
    static final MyLogger logger = MyLogger.getLogger("SkinActivity");

    /**
     * Column names for ArrayListCursor, in the same order as the values addRow appends (index,
     * drawable id, name); SimpleCursorAdapter requires the "_id" column.
     */
    private static final String[] COLUMNS = { "_id", "icon", "title" }; //$NON-NLS-1$//$NON-NLS-2$
    private static final String[] FROM = { "icon", "title" }; //$NON-NLS-1$//$NON-NLS-2$
    /**
     * Paired with FROM by position: the icon column fills listicon1 and the title column fills
     * text1 of cmcc_list_2.
     */
    private static final int[] TO = { R.id.listicon1, R.id.text1 };

    /**
     * Index i holds the SkinStyleItem shown in list row i; setSkinList always puts the
     * default-skin placeholder at index 0.
     */
    private List mSkinList = new ArrayList();
    private SkinController mSkinController = null;
    /**
     * The download in progress, or null; the listener clears it on completion, cancel or failure,
     * and the cancel button and onSubDestroy act on it only while it is set.
     */
    DownloadTask mCurrentTask = null;
    AlertDialog mDownloadDialog = null;

    protected MsgHandler m_msgHanlder;

    private TextView m_text1View = null;
    private TextView m_text2View = null;
    private ProgressBar m_progress = null;

    /**
     * Wall-clock millis at taskStarted; setDownloadDialog subtracts it to get elapsed time for the
     * remaining-time estimate.
     */
    long m_startDownloadTime = 0;

    DownloadListener m_downloadListener = null;

    /**
     * True only between onSubResume and onSubPause.
     */
    boolean mIsShowing = false;

    public static class DownloadListener implements TaskListener {

        final SkinActivity activity;

        public DownloadListener(SkinActivity activity) {
            this.activity = activity;
        }

        @Override
        public void taskStarted(Task task) {
            // Recorded before the START message is posted, so the first dialog update already has
            // a start time to measure from.
            activity.m_startDownloadTime = System.currentTimeMillis();
            DownloadItem item = ((DownloadTask) task).getDownloadItem();
            String name = item.getShowName();
            long progress = item.getDownloadSize();
            long max = item.getFileSize();

            Message msg = activity.m_msgHanlder
                    .obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_START);
            // The message was just obtained and not yet sent, so this only drops older queued
            // START messages and leaves one pending.
            activity.m_msgHanlder
                    .removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_START);
            // The sizes travel in the message's int args; setDownloadDialog widens them back to
            // long.
            msg.arg1 = (int) progress;
            msg.arg2 = (int) max;
            msg.obj = name;
            activity.m_msgHanlder.sendMessage(msg);

        }

        @Override
        public void taskProgress(Task task, long current, long max) {
            String name = ((DownloadTask) task).getDownloadItem().getShowName();
            Message msg = activity.m_msgHanlder
                    .obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_PROGRESS);
            // Coalesces progress: if the handler falls behind, stale progress messages are
            // discarded and only the latest is shown.
            activity.m_msgHanlder
                    .removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_PROGRESS);
            msg.arg1 = (int) current;
            msg.arg2 = (int) max;
            msg.obj = name;
            activity.m_msgHanlder.sendMessage(msg);
        }

        @Override
        public void taskCompleted(Task task, Object result) {
            // Cleared first so the dialog's cancel button no longer acts on a finished task.
            activity.mCurrentTask = null;

            String localName = ((DownloadTask) task).getDownloadItem()
                    .getFileName();
            // Moves the finished file from localName + ".part" to localName before the list is
            // rebuilt, so the rebuilt list sees the final name.
            String tmpName = localName + ".part";
            File f = new File(tmpName);
            f.renameTo(new File(localName));
            logger.d("Rename to " + localName);

            Message msg = activity.m_msgHanlder
                    .obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_OK);
            // The OK case in MsgHandler ignores obj and just rebuilds the list.
            msg.obj = ((DownloadTask) task).getDownloadItem();
            activity.m_msgHanlder
                    .removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_OK);
            activity.m_msgHanlder.sendMessage(msg);
        }

        @Override
        public void taskCancelled(Task task, Object result) {

            Message msg = activity.m_msgHanlder
                    .obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_CANCEL);

            msg.obj = ((DownloadTask) task).getDownloadItem();
            activity.mCurrentTask = null;
            activity.m_msgHanlder
                    .removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_CANCEL);
            activity.m_msgHanlder.sendMessage(msg);
        }

        @Override
        public void taskFailed(Task task, Throwable exp) {
            exp.printStackTrace();

            Message msg = activity.m_msgHanlder
                    .obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_FAIL);

            // Unlike the other events, FAIL carries the task itself rather than its DownloadItem.
            msg.obj = task;
            activity.mCurrentTask = null;
            activity.m_msgHanlder
                    .removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_FAIL);
            activity.m_msgHanlder.sendMessage(msg);
        }

    }

    /**
     * Created in onSubCreate, so it handles messages on that thread's looper; every dialog and
     * list update from a download goes through here.
     */
    public static class MsgHandler extends Handler {

        public static final int MSG_TYPE_DOWNLOAD_CLIENT_OK = 10;
        public static final int MSG_TYPE_DOWNLOAD_CLIENT_FAIL = 11;
        /**
         * CANCEL has no case in handleMessage and falls to default; the cancel button shows its
         * own notice.
         */
        public static final int MSG_TYPE_DOWNLOAD_CLIENT_CANCEL = 12;
        public static final int MSG_TYPE_DOWNLOAD_CLIENT_START = 13;
        public static final int MSG_TYPE_DOWNLOAD_CLIENT_PROGRESS = 14;

        final SkinActivity activity;

        public MsgHandler(SkinActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
            // START fills the dialog and shows it; PROGRESS below only refreshes the already shown
            // dialog.
            case MSG_TYPE_DOWNLOAD_CLIENT_START:
                activity.setDownloadDialog((String) msg.obj, msg.arg1,
                        msg.arg2);
                activity.mDownloadDialog.show();
                break;
            case MSG_TYPE_DOWNLOAD_CLIENT_PROGRESS:
                activity.setDownloadDialog((String) msg.obj, msg.arg1,
                        msg.arg2);
                break;
            case MSG_TYPE_DOWNLOAD_CLIENT_OK:
                // The dialog is dismissed only while the activity is resumed.
                if (activity.mIsShowing) {
                	activity.mDownloadDialog.dismiss();
                }
                // Rebuilds the rows so the newly downloaded skin appears.
                activity.setSkinList();
                Toast.makeText(activity, R.string.download_skin_ok,
                        Toast.LENGTH_SHORT).show();

                break;
            case MSG_TYPE_DOWNLOAD_CLIENT_FAIL:
                if (activity.mIsShowing) {
                	activity.mDownloadDialog.dismiss();
                }
                activity.showConfirmDialog(android.R.drawable.ic_dialog_alert,
                        R.string.download_skin_fail);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Rebuilds mSkinList and the adapter: a placeholder named DEFAULT_SKIN_NAME with null
     * resources, then the controller's items. When the controller has none and a skin URL exists,
     * it offers a download while the list shows only the default row. Each row shows the selected
     * icon when its name equals getSelectedSkinStyle() ignoring case; e.g. items [A, B] with B
     * selected give rows 0 default (unselected), 1 A (unselected), 2 B (selected).
     */
    final void setSkinList() {
        mSkinList.clear();

        SkinStyleItem selectNoneItem = new SkinStyleItem();
        selectNoneItem.name = SkinController.DEFAULT_SKIN_NAME;
        selectNoneItem.playscreenbg = null;
        selectNoneItem.playlistbtn = null;
        selectNoneItem.repeatallbtn = null;
        selectNoneItem.repeatnonebtn = null;
        selectNoneItem.repeatallbtn = null;
        selectNoneItem.repeatonebtn = null;
        selectNoneItem.shuffleclosebtn = null;
        selectNoneItem.shuffleopenbtn = null;

        mSkinList.add(selectNoneItem);

        List skinList = mSkinController.getSkinItemList();

        if (skinList == null || skinList.isEmpty()) {
            if (InitServiceInfo.getSkinUrl() != null) {
                showDownloadSkinDialog();
            }            
        } else {
        	mSkinList.addAll(skinList);
        }
        
        ArrayList<ArrayList<Object>> sets = new ArrayList<ArrayList<Object>>();
        for (int i = 0; i < mSkinList.size(); i++) {

            String skinName = ((SkinStyleItem) mSkinList.get(i)).name;
            // Only the display text changes; the comparison below still uses the raw name.
            if (skinName.equalsIgnoreCase(SkinController.DEFAULT_SKIN_NAME)) {
                skinName = getString(R.string.default_skin);
            }
            if (mSkinController.getSelectedSkinStyle().equalsIgnoreCase(
                    ((SkinStyleItem) mSkinList.get(i)).name))
                addRow(sets, i, skinName, R.drawable.cmcc_list_selected_skin);
            else
                addRow(sets, i, skinName, R.drawable.cmcc_list_unselected_skin);
        }
        ArrayListCursor cursor = new ArrayListCursor(COLUMNS, sets);
        // A fresh adapter and cursor replace the old ones on every call.
        setListAdapter(new SimpleCursorAdapter(this, R.layout.cmcc_list_2,
                cursor, FROM, TO));
    }

    /**
     * Appends one row in COLUMNS order; the index becomes the Long "_id", so a row's id equals its
     * position in mSkinList.
     */
    private void addRow(ArrayList set, int index, String name, int resid) {
        ArrayList<Object> row = new ArrayList<Object>();
        row.add(Long.valueOf(index));
        row.add(Integer.valueOf(resid));
        row.add(name);
        set.add(row);
    }

    /**
     * Asks for confirmation; on OK the URL is read again, since it may have become null since the
     * dialog opened. The file name is the text after the last '/', e.g. ".../skins/blue.zip" gives
     * "blue.zip", saved under InitServiceInfo.Store_Skin_DIR, and a DownloadTask reporting to
     * m_downloadListener runs on a new thread.
     */
    private void showDownloadSkinDialog() {
        logger.v("showDownloadSkinDialog() ---> Enter");
        new AlertDialog.Builder(SkinActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.confirm_download_skin)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                String skinUrl = InitServiceInfo.getSkinUrl();
                                if (skinUrl == null) {
                                    Toast.makeText(SkinActivity.this,
                                            R.string.not_find_skin_url,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Without a '/', lastIndexOf returns -1 and the whole URL becomes
                                // the file name.
                                String fileName = skinUrl.substring(skinUrl
                                        .lastIndexOf("/") + 1);
                                logger.d("Skin Url is: " + skinUrl);
                                logger.d("Skin file name is: " + fileName);

                                DownloadItem item = new DownloadItem(-1L, 1,
                                        skinUrl,
                                        (new Date()).getTime(),
                                        InitServiceInfo.Store_Skin_DIR
                                                + fileName, fileName,
                                        -1000L, 0L, 0, "", "", "");
                                mCurrentTask = new DownloadTask(item,
                                        m_downloadListener);
                                // Runs the download off the UI thread; its events reach the UI
                                // only through m_downloadListener and the handler.
                                Thread downThread = new Thread(mCurrentTask);
                                downThread.start();
                            }

                        }).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancel does nothing beyond closing the dialog.
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                            }
                        }).show();
        logger.v("showDownloadSkinDialog() ---> Exit");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        item = menu.add(0, MENU_DOWNLOAD_SKIN, 0, R.string.download_skin_package);
        item.setIcon(getResources().getDrawable(R.drawable.cmcc_toolbar_download_now));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Position maps straight into mSkinList because setSkinList built the rows in list order.
        SkinStyleItem skinItem = (SkinStyleItem) mSkinList.get(position);
        // When setSkinStyle returns false, the user is offered a download instead.
        if (mSkinController.setSkinStyle(skinItem.name)) {
            setSkinList();
            Toast.makeText(SkinActivity.this, R.string.set_skin_ok,
                    Toast.LENGTH_SHORT).show();
        } else {
            showDownloadSkinDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_DOWNLOAD_SKIN:
            // Without a configured URL, the user gets a toast instead of a dialog whose OK would
            // fail the same check.
            if (InitServiceInfo.getSkinUrl() == null) {
                Toast.makeText(SkinActivity.this, R.string.not_find_skin_url,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            showDownloadSkinDialog();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * mSkinController must exist before setSkinList. The handler and listener are created after
     * it; that works because a download can begin only from a dialog button pressed later.
     */
    @Override
    protected void onSubCreate(Bundle icicle) {
        ActivityRegistry.getInstance().register(this);
        logger.v("onSubCreate() ---> Enter");
        setContentView(R.layout.mobilemusic_mainonlinelist);

        mSkinController = SkinController.getInstance(this);

        setTitle(R.string.change_skin);
        setSkinList();
        m_msgHanlder = new MsgHandler(this);

        mDownloadDialog = (new AlertDialog.Builder(this)).create();

        m_downloadListener = new DownloadListener(this);
        // Cancels the running task, if any, and shows a notice.
        mDownloadDialog.setButton(getText(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCurrentTask != null)
                            mCurrentTask.cancelTask();
                        showConfirmDialog(android.R.drawable.ic_dialog_info,
                                R.string.cancel_download_skin);
                    }

                });
        // Back cannot close it, so it closes only through its cancel button or the handler's
        // dismiss.
        mDownloadDialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // text1 comes from the app's ids, text2 and progress from android's, matching
        // dialog_progress_horizontal; setDownloadDialog writes into all three.
        View v = inflater.inflate(R.layout.dialog_progress_horizontal, null);
        mDownloadDialog.setView(v);
        m_text1View = (TextView) v.findViewById(R.id.text1);
        m_text2View = (TextView) v.findViewById(android.R.id.text2);
        m_progress = (ProgressBar) v.findViewById(android.R.id.progress);
        logger.v("onSubCreate() ---> Exit");
    }

    @Override
    protected void onSubDestroy() {
        // Listeners are detached before cancelling so no further events reach the destroyed
        // activity; queued messages are then dropped too.
        if (mCurrentTask != null) {
            mCurrentTask.setListener(null);
            mCurrentTask.setDownloadListener(null);
            mCurrentTask.cancelTask();
        }
        if (m_msgHanlder != null)
            m_msgHanlder.removeCallbacksAndMessages(null);
        ActivityRegistry.getInstance().unregister(this);
        super.onSubDestroy();
    }

    @Override
    protected void onSubPause() {
        super.onSubPause();
        mIsShowing = false;
    }

    @Override
    protected void onSubResume() {
        super.onSubResume();
        mIsShowing = true;
    }

    /**
     * name2 is bytes downloaded and name3 the total. A negative total becomes 1000, and the
     * downloaded count is clamped to the total. E.g. 512000 of 1024000 shows "500KB/1000KB"
     * (integer division by 1024); after 10000 ms elapsed, remaining = 10000 * 512000 / 512000 =
     * 10000 ms, formatted by MusicUtils.duration2String.
     */
    public void setDownloadDialog(String name1, long name2, long name3) {
        mDownloadDialog.setMessage(name1);
        long max = name3;
        if (max < 0) {
            max = 1000;
        }
        long downCount = name2;
        if (downCount > max) {
            downCount = max;
        }

        String text1 = String.valueOf(downCount / 1024) + "KB/" +  String.valueOf(max/1024) + "KB"; 
        m_text1View.setText(text1);
        m_progress.setMax((int) max);
        m_progress.setProgress((int) downCount);

        // remaining time = elapsed * (max - downCount) / downCount
        long t = System.currentTimeMillis() - m_startDownloadTime;

        long duration = 0;
        // Skips the division when nothing has been downloaded yet, leaving the estimate at 0.
        if (t > 0 && downCount > 0)
            duration = t * (max - downCount) / downCount;
        if (duration < 0)
            duration = 0;

        String text2 = MusicUtils.duration2String(duration);
        m_text2View.setText(text2);
    }

    /**
     * Shows a non-cancellable message whose OK button only closes it.
     */
    public void showConfirmDialog(int iconId, int messageId) {
        final AlertDialog dialog = new AlertDialog.Builder(SkinActivity.this)
                .create();
        dialog.setIcon(iconId);
        dialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        dialog.setMessage(getText(messageId));
        dialog.setCancelable(false);
        dialog.show();
    }

}
