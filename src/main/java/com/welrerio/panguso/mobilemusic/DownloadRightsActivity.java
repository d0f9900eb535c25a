/*
 * Shows the DRM policies offered for one local song file and lets the user request rights under a
 * chosen policy. On create it reads the file path and title from the intent extras. It then either
 * sends an init request (when no MDN is stored) or goes straight to a policy request. Each network
 * step puts its own TaskListener on the shared transport service. The listeners mostly report back
 * by posting MsgHandler messages, whose cases dismiss the waiting dialog, fill the list, or show
 * results. Granted rights trigger a media scan and, after the user confirms, playback of the file.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.drm.mobile1.DrmRights;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.player.ID3V2;
import com.welrerio.panguso.mobilemusic.player.MP3File;
import com.welrerio.panguso.mobilemusic.transportservice.DRMPolicyItem;
import com.welrerio.panguso.mobilemusic.transportservice.MobileMusicTransportService;
import com.welrerio.panguso.mobilemusic.transportservice.Request;
import com.welrerio.panguso.mobilemusic.transportservice.Request.DrmReqType;
import com.welrerio.panguso.mobilemusic.transportservice.Request.PolicyReqType;
import com.welrerio.panguso.mobilemusic.transportservice.Request.RequestType;
import com.welrerio.panguso.mobilemusic.transportservice.RequestBuilder;
import com.welrerio.panguso.mobilemusic.transportservice.Response;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MusicDrmAgent;
import com.welrerio.panguso.mobilemusic.util.MusicItem;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityRegistry;

public class DownloadRightsActivity extends AbstractMusicListActivity {

  /**
   * Member codes compared against the parsed "member" tag in LoginTransportListener.taskCompleted.
   */
  public static final int HIGHMEMBER = 2;

  public static final int NONMEMBER = 0;

  public static final int NORMALMEMBER = 1;

  public static final int ONLINE_LOGIN_FAIL = 101;

  public static final int ONLINE_LOGIN_OK = 100;

  public static final int REQUEST_CODE_OPEN_CONNECTION = 1;

  public static final int REQUEST_ONLINE_LOGIN = 99;

  /**
   * Intent extra keys read in onSubCreate; TAG_URL holds the song file path and TAG_SHOW_NAME the
   * title.
   */
  public static final String TAG_SHOW_NAME = "showname";

  public static final String TAG_URL = "url";

  static final MyLogger logger = MyLogger.getLogger("DownloadRightsActivity");

  /**
   * Created in getRights; getDrmRights reads it, so getRights must have run first.
   */
  MusicDrmAgent m_drmAgent;

  /**
   * Shared transport instance; each request first replaces its listener, so only the listener set
   * last receives the callback.
   */
  MobileMusicTransportService m_ts;

  /**
   * Path of the song file: read as the DCF file for its CID and RO request, looked up in the DAO
   * after success, and broadcast for a media scan.
   */
  String m_url;

  /**
   * Most recent waiting dialog; the handler cases and the policy listener dismiss it.
   */
  AlertDialog m_waitingDialog;

  private LayoutInflater m_inflate;

  private String m_showname;

  private String netInterface = null;

  /**
   * Memo from a refused rights reply; appended to the failure toast and then reset to null.
   */
  String m_errDes = null;

  protected MsgHandler m_msgHanlder;

  /**
   * True between onSubResume and onSubStop; the policy-failure alert is only shown while this is
   * true.
   */
  boolean is_activityShow = false;

  private TransportListener m_listener;

  /**
   * Policy reply kept so refreshUI can read its "policy" items on the handler thread.
   */
  Response m_policyResp = null;

  private RightsListener rightsListener;

  private TransportListener m_transportListener = null;

  private LoginTransportListener l_transportListener = null;

  /**
   * Set in getRights and used by the OK button of showConfirmDialog when playback starts.
   */
  PersistentDao m_Dao = null;

  /**
   * Builds and sends the rights request for one policy pid, with the reply going to
   * RightsListener. It relies on m_drmAgent and rightsListener having been created by getRights.
   */
  public void getDrmRights(long pid) {
    m_ts.setListener(rightsListener);
    // 30 * 1000 = 30000 ms, longer than the 20 s used for the policy request.
    m_ts.setTimeOut(30 * 1000);

    // mdn
    String mdn = InitServiceInfo.getMDN();

    // timestep
    long timeStep = System.currentTimeMillis();

    // mode
    String mode = InitServiceInfo.getMode();

    // CID
    File f = new File(m_url);
    // CID from the DRM file is sent as the contentid parameter and is also an input to randKey.
    String CID = m_drmAgent.getDcfCid(f);

    // RO_REQ
    String roReq = m_drmAgent.getRoReq(f);

    // timeStep
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    // Fourteen digits from year down to seconds in the local time zone; the same string feeds
    // randKey and the timestep header, so both must come from this one value.
    String timeStepStr = sdf.format(timeStep);

    // randkey
    String randKey = InitServiceInfo.getRandKey(mdn, CID, timeStepStr);

    // RO_REQ is URL-encoded before it is sent as the entity
    try {
      // If encoding throws, the raw RO request is sent unencoded.
      roReq = URLEncoder.encode(roReq, "utf-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    Request req = RequestBuilder.build(RequestType.REQ_TYPE_GET_DRM_RIGHTS,
                                       DrmReqType.DRM_REQ_TYPE_RENEW);
    // head: channel
    req.addHeader("channel", "2378");

    // head: mdn
    req.addHeader("mdn", mdn);

    // head: mode
    req.addHeader("mode", mode);

    // head: randkey
    req.addHeader("randkey", randKey);

    // head: Content-Type
    req.addHeader("Content-Type", "application/octet-stream");

    // head: timestep
    req.addHeader("timestep", timeStepStr);

    // para: pid
    req.addParameter("pid", String.valueOf(pid));

    // para: contentid
    req.addParameter("contentid", CID);

    // para: ua
    req.addParameter("ua", InitServiceInfo.getUserAgent());

    // The body is the URL-encoded RO request from the DRM file.
    req.setEntity(roReq);

    // The reply is handled by RightsListener.taskCompleted or taskFailed.
    m_ts.sendRequest(req);
  }

  /**
   * Creates the DRM agent, the DAO and both listeners, then requests the policy list for the
   * file's CID with TransportListener as receiver.
   */
  public void getRights() {
    m_drmAgent = new MusicDrmAgent();
    m_Dao = MusicDao.getInstance(this);
    m_transportListener = new TransportListener();

    rightsListener = new RightsListener();

    try {
      File f = new File(m_url);
      String CID = m_drmAgent.getDcfCid(f);

      Request req = RequestBuilder.build(RequestType.REQ_TYPE_GET_DRM_POLICY,
                                         PolicyReqType.POLICY_REQ_TYPE_RENEW);

      // REQ_TYPE_GET_DRM_POLICY请求： 放入contentid参数， 以后获取权限时还需要原样传递
      req.addParameter("contentid", CID);
      // REQ_TYPE_GET_DRM_POLICY请求： 放入ua参数
      req.addParameter("ua", InitServiceInfo.getUserAgent());
      // 20 s transport timeout; the handler watchdog below waits 40 s in total.
      m_ts.setTimeOut(20 * 1000);
      m_ts.setListener(m_transportListener);
      m_ts.sendRequest(req);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Watchdog: a policy-failure message is posted 40 s later, after removing any pending one so
    // only one waits. MSG_TYPE_GET_DRM_POLICY_OK removes it on success. It also ends the wait if
    // building or sending the request threw above.
    Message msg = m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_GET_DRM_POLICY_FAIL);
    m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_GET_DRM_POLICY_FAIL);
    m_msgHanlder.sendMessageDelayed(msg, 40 * 1000);
  }

  /**
   * The row id is the _id column that refreshUI fills with the policy pid, so getDrmRights
   * receives the pid of the tapped policy.
   */
  @Override
  protected void onListItemClick(final ListView l, View v, int position, final long id) {
    // With an empty MDN the user is asked to log in; succeeded is false, so OK only closes the
    // dialog.
    if (InitServiceInfo.getMDN().equals("")) {
      showConfirmDialog(R.string.please_login_online, false);
    } else {
      AlertDialog m_confirmDialog = new AlertDialog.Builder(this).create();
      m_confirmDialog.setButton(getText(android.R.string.ok),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int btn) {
              getDrmRights(id);
              // The waiting dialog appears after the request is sent and is dismissed by the
              // rights result cases in MsgHandler.
              showWaitingDialog(R.string.getting_rights);
            }
          });

      m_confirmDialog.setButton2(getText(android.R.string.no),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int btn) {
            }
          });

      m_confirmDialog.setTitle(getText(R.string.title_download));
      m_confirmDialog.setMessage(getText(R.string.confirm_getting_rights));
      m_confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);
      m_confirmDialog.setCancelable(false);

      try {
        m_confirmDialog.show();
      } catch (Exception e) {
        e.printStackTrace(); 
      }
    }
  }

  /**
   * Registers the activity, reads the extras, creates the handler and transport, then starts
   * either the init step or the policy step.
   */
  @Override
  protected void onSubCreate(Bundle savedInstanceState) {
    ActivityRegistry.getInstance().register(this);
    String path;
    setContentView(R.layout.mobilemusic_ranklist);

    Bundle b = getIntent().getExtras();
    path = b.getString(TAG_URL);
    // Must be set before getRights, which opens this path.
    m_url = path;

    m_showname = b.getString(TAG_SHOW_NAME);
    setTitle(m_showname);

    // Created on the main thread, so handleMessage runs there and may touch the UI.
    m_msgHanlder = new MsgHandler();

    m_inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    try {
      m_ts = MobileMusicTransportService.getInstance(this);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Shown before either request; the init-failure, policy and listener paths dismiss it.
    showWaitingDialog(R.string.load);

    // 没有得到mdn则进行sendInitRequest()
    if (InitServiceInfo.getMDN() == null || InitServiceInfo.getMDN().equals("")) {
      // The init reply stores the MDN, and MSG_TYPE_INIT_OK then calls getRights.
      sendInitRequest();
    } else {
      getRights();
    }
  }

  @Override
  protected void onSubDestroy() {
    ActivityRegistry.getInstance().unregister(this);
    super.onSubDestroy();
    // Dismissing here keeps a visible dialog from outliving its activity window.
    if (m_waitingDialog != null && m_waitingDialog.isShowing()) m_waitingDialog.dismiss();
  }

  @Override
  protected void onSubResume() {
    is_activityShow = true;
  }

  @Override
  protected void onSubStop() {
    is_activityShow = false;
  }

  /**
   * Turns the "policy" items of m_policyResp into cursor rows of pid, icon and description and
   * binds them to the list; m_policyResp must already be set.
   */
  public void refreshUI() {
    // (1) prepare listview data
    String[] cols = new String[] {
        "_id", "icon", "showname"
    };
    ArrayList data = new ArrayList();

    // 将http返回的name值放入data
    for (DRMPolicyItem item : (List<DRMPolicyItem>)m_policyResp.getListByTag(
        "policy", DRMPolicyItem.class)) {
      ArrayList<Object> row = new ArrayList<Object>();

      int ipid = new Integer(item.pid);
      // Rows with pid 5 or 6 are left out; for example, policies 5, 6 and 7 give a list with only
      // the pid 7 row.
      if (ipid == 5 || ipid == 6) {
        continue;
      }

      row.add(ipid);
      // Pid 7 gets its own icon; every other shown pid shares the second one.
      if (ipid == 7) row.add(R.drawable.cmcc_list_freepolicy);
      else row.add(R.drawable.cmcc_list_drmpolicy);
      row.add(item.pdes);

      data.add(row);
    }

    // Each row's value order must match cols: _id, icon, showname.
    ArrayListCursor cursor = new ArrayListCursor(cols, data);

    // (3) config Adapter for ListView
    String[] from = new String[] {
        "icon", "showname"
    };
    // The icon column binds to listicon1 and the description to text1.
    int[] to = new int[] {
        R.id.listicon1, R.id.text1
    };

    SimpleCursorAdapter resultAdapter = new SimpleCursorAdapter(this,
        R.layout.cmcc_list_2, cursor, from, to);

    setListAdapter(resultAdapter);
  }

  /**
   * Sends the init request with LoginTransportListener as receiver; on success it leads to
   * getRights through MSG_TYPE_INIT_OK.
   */
  public void sendInitRequest() {
    // @ua 用户代理字符串
    // @version 版本号
    MusicUtils.getDefaultUA();
    // The return value of getDefaultUA above is discarded; the UA logged and sent is read from
    // InitServiceInfo.
    logger.i("Now we use UA: " + InitServiceInfo.getUserAgent());
    logger.i("Now we use ver: " + InitServiceInfo.PLATFORM_VERSION);

    try {
      m_ts = MobileMusicTransportService.getInstance(this);
    } catch (Exception e) {
      e.printStackTrace();
    }

    l_transportListener = new LoginTransportListener();
    // Set before sendRequest so the reply cannot reach the previous listener.
    m_ts.setListener(l_transportListener);

    Request req = RequestBuilder.build(RequestType.REQ_TYPE_INIT_SERVICE);

    // INIT_SERVICE请求： 放入flat参数
    req.addParameter("flat", "8");
    // INIT_SERVICE请求： 放入ua参数
    req.addParameter("ua", InitServiceInfo.getUserAgent());
    // INIT_SERVICE请求： 放入version参数
    req.addParameter("version", InitServiceInfo.PLATFORM_VERSION);

    // 发送请求
    m_ts.sendRequest(req);
  }

  /**
   * Shows a titled message whose OK button does nothing more when succeeded is false. When true,
   * it loads the song row for m_url, builds a one-item playlist, opens the online playing activity
   * at position 0 and finishes.
   */
  public void showConfirmDialog(int ResId, final boolean succeeded) {
    AlertDialog m_confirmDialog = new AlertDialog.Builder(this).create();

    m_confirmDialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface di, int btn) {
        if (succeeded) {
          Cursor c = m_Dao.getSongByUrl(m_url);
          Intent intent = new Intent(DownloadRightsActivity.this,
              MobileMusicOnlinePlayingActivity.class);

          ArrayList<MusicItem> tlist = new ArrayList<MusicItem>();
          long songId;
          String artist;
          int albumId;
          String album;
          long duration;
          String title;

          // When no row matches m_url, OK just closes the dialog and no player starts.
          if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            songId = c.getLong(c.getColumnIndexOrThrow("_id"));
            artist = c.getString(c.getColumnIndexOrThrow("artist"));
            album = c.getString(c.getColumnIndexOrThrow("album"));
            albumId = c.getInt(c.getColumnIndexOrThrow("album_id"));
            duration = c.getLong(c.getColumnIndexOrThrow("duration"));
            title = c.getString(c.getColumnIndexOrThrow("title"));

            // Below SDK 4, for paths ending in .mp3, title, artist and duration come from the
            // file's ID3v2 tag; any exception keeps the database values.
            if (MusicUtils.getSDKNumber() < 4) {
              try {
                String postfix = ".mp3";
                String path = c.getString(c
                    .getColumnIndexOrThrow("_data"));

                if (path != null && path.toLowerCase().endsWith(postfix)) {
                  MP3File tMp3 = new MP3File(path);
                  ID3V2 tID3V2 = tMp3.getId3v2();
                  title = tID3V2.tit2();
                  artist = tID3V2.tpe1();
                  duration = (int) tMp3.getLength() / tMp3.getBitRate() * 8 * 1000;
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            c.close();

            // The item uses m_url as its path rather than the _data column.
            tlist.add(new MusicItem(songId, m_url, title, artist, albumId, album, duration));

            intent.putParcelableArrayListExtra("list", tlist);
            intent.putExtra("position", 0);
            startActivity(intent);
            finish();
          }
        }
      }
    });

    m_confirmDialog.setTitle(getText(R.string.title_download));
    m_confirmDialog.setMessage(getText(ResId));
    m_confirmDialog.setCancelable(false);

    try {
      m_confirmDialog.show();
    } catch (Exception e) {
      e.printStackTrace(); 
    }

  }

  /**
   * Shows a non-cancelable progress dialog with the given text. Its Cancel button clears the
   * listener and finishes only when m_ts.cancelTask() returns true; otherwise the dialog stays
   * open.
   */
  public void showWaitingDialog(int strId) {
    try {
      View convertView = m_inflate.inflate(R.layout.dialog_progress_circular, null);
      TextView tv = (TextView)convertView.findViewById(R.id.text1);
      tv.setText(strId);

      m_waitingDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
          .setView(convertView).setNegativeButton(android.R.string.cancel,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  if (m_ts != null && m_ts.cancelTask()) {
                    // Clearing the listener keeps a late reply from reaching this activity after
                    // it finishes.
                    m_ts.setListener(null);
                    m_ts.cancelTask();
                    finish();
                  }
                }
              }).setCancelable(false).show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 内部类，用于处理MESSAGE
  public class MsgHandler extends Handler {

    public static final int MSG_TYPE_CONNECT_TIME_OUT = 13;

    public static final int MSG_TYPE_DOWNLOAD_RIGHTS_FAIL = 21;

    public static final int MSG_TYPE_DOWNLOAD_RIGHTS_OK = 20;

    /**
     * Posted both by the policy listener and by the 40 s watchdog in getRights.
     */
    public static final int MSG_TYPE_GET_DRM_POLICY_FAIL = 1;

    public static final int MSG_TYPE_GET_DRM_POLICY_OK = 2;

    public static final int MSG_TYPE_INIT_CANCEL = 12;

    public static final int MSG_TYPE_INIT_FAIL = 10;

    public static final int MSG_TYPE_INIT_OK = 11;

    public MsgHandler() {}

    /**
     * Runs on the main thread; every listener callback goes through here before the UI changes.
     */
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_TYPE_INIT_OK:
          // 初始化服务器成功
          m_msgHanlder.removeMessages(MSG_TYPE_CONNECT_TIME_OUT);
          // Init succeeded, so the MDN is stored and the policy request can follow.
          getRights();
          break;

        case MSG_TYPE_CONNECT_TIME_OUT:
        case MSG_TYPE_INIT_FAIL:
          try {
            // 初始化服务器失败或者超時
            m_msgHanlder.removeMessages(MSG_TYPE_CONNECT_TIME_OUT);
            Toast.makeText(DownloadRightsActivity.this, R.string.connectfailtolocal,
                Toast.LENGTH_SHORT).show();
            m_waitingDialog.dismiss();
          } catch (Exception e) {
            e.printStackTrace();
          }

          // Finishes whether or not the toast and dismiss above succeeded.
          finish();
          break;

        case MSG_TYPE_GET_DRM_POLICY_OK:
          // 获取DRM规则成功
          try {
            // Removing the pending watchdog keeps it from turning this success into a failure 40 s
            // later.
            m_msgHanlder.removeMessages(MSG_TYPE_GET_DRM_POLICY_FAIL);
            m_waitingDialog.dismiss();
            refreshUI();
          } catch (Exception e) {
            e.printStackTrace();
          }

          break;

        case MSG_TYPE_GET_DRM_POLICY_FAIL:
          // 获取DRM规则失败
          try {
            m_msgHanlder.removeMessages(MSG_TYPE_GET_DRM_POLICY_FAIL);
            if (m_ts != null) {
              // Stops the request and detaches the listener so a late policy reply is ignored.
              m_ts.cancelTask();
              m_ts.setListener(null);
            }

            // 去除进度條显示
            m_waitingDialog.dismiss();

            // When the activity is not visible, no alert is shown and it is not finished here.
            if (is_activityShow) {
              new AlertDialog.Builder(DownloadRightsActivity.this)
                  .setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.getfail)
                  .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                      DownloadRightsActivity.this.finish();
                    }
                  }).show();
            }

            break;
          } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getText(R.string.getfail), Toast.LENGTH_SHORT)
                .show();
          }
          break;

        case MSG_TYPE_DOWNLOAD_RIGHTS_OK:
          try {
            m_waitingDialog.dismiss();
            logger.d("Start to scan music file: " + m_url);
            // The scan broadcast lets the media store pick up the file; the confirmation then
            // offers playback through showConfirmDialog with succeeded true.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(m_url)));
            sendBroadcast(intent);
            showConfirmDialog(R.string.getting_rights_ok, true);
            logger.d("Scan file end");
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;

        case MSG_TYPE_DOWNLOAD_RIGHTS_FAIL:
          try {
            String failStr = getText(R.string.getting_rights_fail).toString();

            if (m_errDes != null) {
              // Adds the server memo when one was stored by RightsListener.
              failStr += m_errDes;
            }

            Toast.makeText(DownloadRightsActivity.this, failStr, 2000).show();
            m_errDes = null;
            m_waitingDialog.dismiss();
            // Called with false, so its OK button only closes the dialog and the user can pick
            // another policy.
            showConfirmDialog(R.string.getting_rights_fail, false);
          } catch (Exception e) {
            e.printStackTrace();
          }
      }
    }
  }

  /**
   * Receives the init reply, copies its tag values into InitServiceInfo and posts
   * MSG_TYPE_INIT_OK, or MSG_TYPE_INIT_FAIL on failure.
   */
  public class LoginTransportListener implements TaskListener {

    public void taskCancelled(Task task, Object param) {}

    public void taskCompleted(Task task, Object resp) {
      Response response = (Response)resp;

      InitServiceInfo.setSearchInfo(response.getValueByTag("searchinfo"));
      // The MDN stored here is what onSubCreate and onListItemClick later check.
      InitServiceInfo.setMDN(response.getValueByTag("mdn"));
      InitServiceInfo.setOrder(response.getValueByTag("order"));
      InitServiceInfo.setQqOrder(response.getValueByTag("qqorder"));

      InitServiceInfo.setPOST(response.getValueByTag("port"));
      InitServiceInfo.setOrderInfo(response.getValueByTag("orderinfo"));

      InitServiceInfo.setUpdateCode(response.getValueByTag("needupdate"));
      InitServiceInfo.setUpdateInfo(response.getValueByTag("updateinfo"));
      InitServiceInfo.setUpdateUrl(response.getValueByTag("updateurl"));

      String member = response.getValueByTag("member");

      // A member value other than 0, 1 or 2 leaves the stored member code unchanged.
      switch (Integer.parseInt(member)) {
        case NORMALMEMBER:
          InitServiceInfo.setMemberInfoCode(NORMALMEMBER);
          break;

        case HIGHMEMBER:
          InitServiceInfo.setMemberInfoCode(HIGHMEMBER);
          break;

        case NONMEMBER:
          InitServiceInfo.setMemberInfoCode(NONMEMBER);
          break;
      }

      Intent intent = new Intent("oms.mmarket.mobilemuisc.MobileMusicTabHostActivity.changetitle");
      // Broadcast so a title bar elsewhere can refresh after init.
      sendBroadcast(intent);

      Message msg = m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_INIT_OK);
      m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_INIT_OK);
      // Removing first keeps at most one INIT_OK pending.
      m_msgHanlder.sendMessage(msg);
    }

    public void taskFailed(Task task, Throwable error) {
      // Leads to a toast and finish in MsgHandler.
      Message msg = m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_INIT_FAIL);
      m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_INIT_FAIL);
      m_msgHanlder.sendMessage(msg);
    }

    public void taskProgress(Task task, long completed, long total) {}

    public void taskStarted(Task task) {}
  }

  /**
   * Receives the rights reply: retcode "0" with a valid rights object posts DOWNLOAD_RIGHTS_OK,
   * and every other outcome posts DOWNLOAD_RIGHTS_FAIL.
   */
  public class RightsListener implements TaskListener {

    public void taskCancelled(Task task, Object param) {}

    public void taskCompleted(Task task, Object resp) {
      Response response = (Response)resp;
      response.dump();

      // Replies of any other request type are ignored and post nothing.
      if (response.getRequest_type() == RequestType.REQ_TYPE_GET_DRM_RIGHTS) {
        // 备注,获得版权文件
        Response r = (Response)resp;
        String retcode = r.getValueByTag("retcode");

        // Only retcode "0" means the body holds rights; a missing or other code takes the memo
        // branch.
        if (retcode != null && retcode.equals("0")) {
          // 得到的是权限文件
          DrmRights rights = null;
          String content = r.getContent();

          try {
            // If parsing the rights object throws, rights stays null and the failure message is
            // sent.
            rights = m_drmAgent.setRoRes(content);
          } catch (Exception e) {
            e.printStackTrace();
          }

          Message msg;

          if (rights == null || !MusicDrmAgent.isDrmRightsValid(rights)) {
            msg = m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_RIGHTS_FAIL);
            m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_RIGHTS_FAIL);
          }

          else {
            msg = m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_RIGHTS_OK);
            m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_RIGHTS_OK);
          }

          m_msgHanlder.sendMessage(msg);
        }

        else {
          // 拿不到版权,发送失败
          m_errDes = r.getValueByTag("memo");
          Message msg = m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_RIGHTS_FAIL);
          m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_RIGHTS_FAIL);
          m_msgHanlder.sendMessage(msg);
        }
      }
    }

    /**
     * A transport failure sets no memo, so the toast shows only the base failure text.
     */
    public void taskFailed(Task task, Throwable error) {
      Message msg = m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_RIGHTS_FAIL);
      m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_RIGHTS_FAIL);
      m_msgHanlder.sendMessage(msg);
    }

    public void taskProgress(Task task, long completed, long total) {}

    public void taskStarted(Task task) {}
  }

  /**
   * Receives the policy reply, keeps it in m_policyResp and posts POLICY_OK or POLICY_FAIL.
   */
  public class TransportListener implements TaskListener {

    public void taskCancelled(Task task, Object param) {}

    public void taskCompleted(Task task, Object resp) {
      logger.v("taskCompleted() ---> Enter");

      try {
        // Stored before the checks so refreshUI can read it when POLICY_OK arrives.
        m_policyResp = (Response)resp;
        m_policyResp.dump();
        m_waitingDialog.dismiss();

        // 根据返回的错误码来处理
        if (m_policyResp.getValueByTag("validerrorcode") != null) {
          Message msg = m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_GET_DRM_POLICY_FAIL);
          m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_GET_DRM_POLICY_FAIL);
          m_msgHanlder.sendMessage(msg);
        }

        else {
          Message msg = m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_GET_DRM_POLICY_OK);
          m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_GET_DRM_POLICY_OK);
          m_msgHanlder.sendMessage(msg);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      logger.v("taskCompleted() ---> Exit");
    }

    /**
     * Dismisses the progress dialog and posts the same failure message used by the watchdog.
     */
    public void taskFailed(Task task, Throwable error) {
      try {
        // 去除进度bar
        m_waitingDialog.dismiss();

        Message msg = m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_GET_DRM_POLICY_FAIL);
        m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_GET_DRM_POLICY_FAIL);
        m_msgHanlder.sendMessage(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public void taskProgress(Task task, long completed, long total) {}

    public void taskStarted(Task task) {}
  }
}
