/*
 * Sends requests that delete and add favorites for the stored user and drives a progress dialog
 * while an add runs. deleteFavs builds a URL with parameters and fetches it through the shared
 * requester, while addFav posts an XML body through the requester the caller passes, first
 * cancelling any add still tracked in currentRequester and currentRequestId. addFavWithCheck wraps
 * an add in a login check, and the dialog's cancel listener is created with this handler.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.R;

import java.util.ArrayList;

public final class FavoriteHandler {
    public Context context = null;
    /**
     * Shared fetcher used for deletes; adds go through the per-call subRequester instead.
     */
    public DataFetcher requester = null;
    ProgressDialog progressDialog = null;
    private DialogInterface.OnCancelListener cancelListener = new FavProgressCancelListener(this);
    /**
     * Together with currentRequestId, tracks the one add request kept in flight; an id of -1 means
     * none.
     */
    DataFetcher currentRequester = null;
    int currentRequestId = -1;

    public FavoriteHandler(Context context, DataFetcher requester) {
        this.context = context;
        this.requester = requester;
    }

    /**
     * Joins the ids with commas, e.g. ["12","34"] becomes "12,34", and returns the fetcher's
     * request id, or -1 without sending anything when the list is null or empty or the user id is
     * null or empty.
     */
    public int deleteFavs(String userId, ArrayList<String> favs, ResultCallback callbackHandler) {
        int requestId = -1;
        if (favs != null && favs.size() > 0 && userId != null && userId.length() > 0) {
            StringBuilder sb = new StringBuilder(128);
            for (String s : favs) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(s);
            }
            // Parameters are set innermost first: userid, favid, bk=mfav_blist, op=delete, then
            // tid and sty as empty strings; the path comes from config with a built-in default and
            // is made absolute against serviceHost.
            String url = StringUtil.buildHttpUrl(
                    StringUtil.setUrlParam(
                            StringUtil.setUrlParam(
                                    StringUtil.setUrlParam(
                                            StringUtil.setUrlParam(
                                                    StringUtil.setUrlParam(
                                                            StringUtil.setUrlParam(
                                                                    AppConfig.getInstance(context).getServiceEntry("fav_del",
                                                                            "/panguso/client/delUserFav.action"),
                                                                    "userid", userId), "favid", sb.toString()), "bk", "mfav_blist"), "op",
                                    "delete"), "tid", ""), "sty", ""), AppConfig.getInstance(context).serviceHost);
            Log.e("", "clear all:" + url);
            requestId = requester.fetch(url, new FavDelHandler(this, callbackHandler), null, null, true);
        } else
            Log.e("FavoriteHandler", "Invalid param. fav:" + favs + ",userId:" + userId);
        return requestId;
    }

    /**
     * Replaces any tracked add with this one, shows progress and posts the favorite for the user
     * id read from the content resolver. A null fav or subRequester returns before progress is
     * shown; a missing user id leaves the request id at -1, which hides the progress again below.
     */
    final void addFav(String bk, String tid, String sty, DataFetcher subRequester, FavoriteItem fav) {
        if (fav == null || subRequester == null)
            return;

        // The old request is cancelled before currentRequester is replaced, so the cancel goes to
        // the fetcher that started it.
        if (currentRequester != null && currentRequestId >= 0) {
            currentRequester.cancel(currentRequestId);
            currentRequestId = -1;
        }
        currentRequester = subRequester;

        String userId = UserInfo.getUserId(context.getContentResolver());
        showProgress(true, R.string.mypangu_fav_add_processing);
        FavErrorCallback errorHandler = new FavErrorCallback(this);
        int requestId = -1;
        if (fav != null && userId != null && userId.length() > 0) {
            String url = AppConfig.getInstance(context).getServiceEntry("fav_add", "/panguso/client/addUserFav.action");
            url = StringUtil.setUrlParam(url, "bk", bk);
            url = StringUtil.setUrlParam(url, "op", "fav");
            url = StringUtil.setUrlParam(url, "tid", tid);
            url = StringUtil.setUrlParam(url, "sty", sty);
            url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);
            // Body shape: <xml><userid>…</userid><Favo>…</Favo></xml>; fields wrapped in CDATA go
            // through escapeCdata and bare text fields through escapeXml.
            StringBuilder sb = new StringBuilder(128);
            sb.append("<xml>");
            sb.append("<userid>").append(escapeXml(userId)).append("</userid>");
            sb.append(new StringBuilder(256).append("<Favo>")
                    .append("<title><![CDATA["+escapeCdata(fav.title)+"]]></title>")
                    .append("<Id>"+escapeXml(fav.id)+"</Id>")
                    .append("<tags><![CDATA["+escapeCdata(fav.tags)+"]]></tags>")
                    .append("<keyword>"+escapeXml(fav.keyword)+"</keyword>")
                    .append("<url><![CDATA["+escapeCdata(fav.url)+"]]></url>")
                    .append("<memo><![CDATA["+escapeCdata(fav.memo)+"]]></memo>")
                    .append("<type>"+escapeXml(fav.type)+"</type>")
                    .append("<date><![CDATA["+escapeCdata(fav.date)+"]]></date>")
                    .append("</Favo>").toString());
            sb.append("</xml>");
            Log.d("FavoriteHandler", "fav: " + sb.toString());
            // Posted as UTF-8 bytes with an XML content type; AddFavoriteCallback receives the
            // FavErrorCallback built above.
            requestId = subRequester.postRequest(url, null, "text/xml;charset=UTF-8", StringUtil.toBytes(sb.toString(), "UTF-8"),
                    new AddFavoriteCallback(this, errorHandler), null, null, true);
        } else
            Log.e("FavoriteHandler", "Invalid param. fav:" + fav + ",userId:" + userId);

        // Recording the id lets the next addFav cancel it; a negative id means nothing was sent,
        // so progress is closed right away.
        currentRequestId = requestId;
        if (currentRequestId < 0) 
            showProgress(false, -1);

    }

    // Escapes markup characters in an XML text node
    private static String escapeXml(Object value) {
        // "&" must be replaced first; otherwise the "&lt;" produced for "<" would become
        // "&amp;lt;". A null value becomes the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Splits any CDATA end marker so the value cannot close the section
    private static String escapeCdata(Object value) {
        // Example: "a]]>b" becomes "a]]]]><![CDATA[>b", one section ending in "]]" followed by a
        // new one starting with ">", which together read back as "a]]>b".
        return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Packs every add argument into a FavAddRequest and hands it to a UserInfoManager's
     * ensureLoggedIn; the boolean it returns leads to no action here.
     */
    public final void addFavWithCheck(String bk, String tid, String sty, DataFetcher subRequester, FavoriteItem fav, boolean showLoginDlg) {
        if (fav == null || subRequester == null)
            return;

        UserInfoManager uim = new UserInfoManager(context, subRequester, null);
        if (uim.ensureLoggedIn(new FavAddRequest(this, showLoginDlg, bk, tid, sty, subRequester, fav))) {
        }
    }

    /**
     * The dialog is built only when none exists, so textId takes effect on creation alone; a show
     * call while one is open reuses it with its old text. Hiding dismisses it and drops the
     * reference, so the next show builds a fresh one.
     */
    final void showProgress(boolean bShow, int textId) {
        if (bShow) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context, R.style.pangu_dialog);
                progressDialog.setIndeterminate(true);
                // Back cancels the dialog and runs cancelListener, while a touch outside does not
                // cancel it.
                progressDialog.setCancelable(true);
                progressDialog.setMessage(context.getString(textId));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(cancelListener);
            }
            progressDialog.show();
            // The custom layout is set after show, replacing the content the dialog set up when
            // shown.
            progressDialog.setContentView(R.layout.progress_dialog);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
