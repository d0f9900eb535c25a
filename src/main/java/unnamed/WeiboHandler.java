/*
 * Builds weibo service requests for a user: listing bound accounts, fetching site icons, posting
 * with or without an image, unbinding, and picking bound sites in a dialog. Each request goes
 * through the shared DataFetcher with a response handler that reads this object's context. The
 * request methods return the fetcher's int result, or -1 on bad input. checkBoundWeibo and kick
 * work with WeiboListResponseHandler: while the account list is not loaded, a list load starts
 * with a pending flag set, and the list reply later calls kick to repeat the check.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public final class WeiboHandler {
	/**
	 * Static so that the list response handler can reach the post activity. It is set only when a
	 * handler is built with that activity as its context, and each such construction overwrites
	 * it.
	 */
	static MyPanguFaWeiboActivity activity = null;

    Context context = null;
    private DataFetcher requester = null;

    public WeiboHandler(Context context, DataFetcher requester) {
    	this.context = context;
    	if (context instanceof MyPanguFaWeiboActivity) {
    		activity = (MyPanguFaWeiboActivity)context;
    	}
    	this.requester = requester;
    }

    public final int loadUserWeibo(String userId, WeiboResultListener callback) {
    	return loadUserWeiboList(userId, false, callback);
	}

    /**
     * Returns -1 for an empty site id or URL; otherwise the URL is joined with serviceHost and
     * fetched through fetchWithFlag, with the trailing flag false.
     */
    public final int loadSiteWeibo(String url, String siteId, WeiboResultListener callback) {
		if (siteId == null || siteId.length() <= 0 || url == null || url.length() <= 0) {
			Log.e("WeiboHandler", "Invalid param. siteId: " + siteId + ", url:" + url);
			return -1;
		}

		url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);
		return requester.fetchWithFlag(url, new WeiboIconHandler(this, siteId, callback), 
				null, null, true, false);
	}

    public final int postWeibo(String category, String operation, String topicId, String style, String userId, String siteId, 
    		String comment, String imageUri, WeiboResultListener callback) {
		// A post needs a user id and a non-empty comment. The image is optional and decides
		// between a GET with query parameters and a multipart POST.
		if (userId == null || userId.length() <= 0 || comment == null || comment.length() <= 0) {
			Log.e("WeiboHandler", "Invalid param. userId: " + userId + ",imageUri:" + imageUri + ",comment:" + comment);
			return -1;
		}
		
		boolean hasImage = imageUri != null && imageUri.length() > 0;
		
		String url;
		String boundary = null;
		byte[] data = null;
		// Without an image, every field, including opt=4 and the comment text, goes into the query
		// string.
		if (!hasImage) {
			url = AppConfig.getInstance(context).getServiceEntry("weibo_op", "/portal/client/weibo.action");
			url = StringUtil.setUrlParam(url, "opt", "4");
			url = StringUtil.setUrlParam(url, "userid", userId);
			url = StringUtil.setUrlParam(url, "bk", category);
			url = StringUtil.setUrlParam(url, "op", operation);
			url = StringUtil.setUrlParam(url, "tid", topicId);
			url = StringUtil.setUrlParam(url, "sty", style);
			if (siteId != null && siteId.length() > 0) {
				url = StringUtil.setUrlParam(url, "siteid", siteId);
			}
			url = StringUtil.setUrlParam(url, "revcommon", comment);
		} else {
			try {
				// scale image
				System.gc();
				// The image is decoded through decodeSampledBitmap with 800, 800 and recompressed
				// as JPEG at quality 80; System.gc calls are placed between each large allocation.
				Bitmap image = AppUtils.decodeSampledBitmap(context, imageUri, 800, 800);

				// compress to jpeg
				System.gc();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				Log.d("WeiboHandler", "imgScaled to " + image.getWidth() + "x" + image.getHeight() + ",size:" + bos.size());
				image.recycle();

				// encode to array
				System.gc();
				byte[] imageData = bos.toByteArray();
				System.gc();

				// encode multipart/form-data
				url = AppConfig.getInstance(context).getServiceEntry("weibo_op_withimg", "/portal/client/picweibo.action");
				// In the image case, category, operation, topic and style stay in the query
				// string, while the rest travels in the body.
				url = StringUtil.setUrlParam(url, "bk", category);
				url = StringUtil.setUrlParam(url, "op", operation);
				url = StringUtil.setUrlParam(url, "tid", topicId);
				url = StringUtil.setUrlParam(url, "sty", style);
				// The boundary combines the current time with a random value from 0 to 999, so it
				// is unlikely to occur inside the JPEG bytes or the comment.
				boundary = "bnd" + System.currentTimeMillis() + "x" + ((int)(Math.random() * 1000));
				Log.d("WeiboHandler", "boundary: " + boundary);
				ByteArrayOutputStream bos2 = new ByteArrayOutputStream(4096);
				// Each part begins with --boundary, a Content-Disposition line, a blank line and
				// the value. The parts are opt=5, userid, an optional siteid, revcommon, then the
				// JPEG as iconfile, and the body ends with --boundary--.
				bos2.write("--".getBytes("UTF-8"));
				bos2.write(boundary.getBytes("UTF-8"));
				bos2.write("\r\nContent-Disposition: form-data; name=\"opt\"\r\n\r\n".getBytes("UTF-8"));
				bos2.write("5".getBytes("UTF-8"));
				bos2.write("\r\n--".getBytes("UTF-8"));
				bos2.write(boundary.getBytes("UTF-8"));
				bos2.write("\r\nContent-Disposition: form-data; name=\"userid\"\r\n\r\n".getBytes("UTF-8"));
				bos2.write(userId.getBytes("UTF-8"));
				if (siteId != null && siteId.length() > 0) {
					bos2.write("\r\n--".getBytes("UTF-8"));
					bos2.write(boundary.getBytes("UTF-8"));
					bos2.write("\r\nContent-Disposition: form-data; name=\"siteid\"\r\n\r\n".getBytes("UTF-8"));
					bos2.write(siteId.getBytes("UTF-8"));
				}
				bos2.write("\r\n--".getBytes("UTF-8"));
				bos2.write(boundary.getBytes("UTF-8"));
				bos2.write("\r\nContent-Disposition: form-data; name=\"revcommon\"\r\n\r\n".getBytes("UTF-8"));
				bos2.write(comment.getBytes("UTF-8"));
				bos2.write("\r\n--".getBytes("UTF-8"));
				bos2.write(boundary.getBytes("UTF-8"));
				bos2.write("\r\nContent-Disposition: form-data; name=\"iconfile\"; filename=\"1.jpg\"\r\n".getBytes("UTF-8"));
				bos2.write("Content-Type: image/jpg\r\n".getBytes("UTF-8"));
				bos2.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes("UTF-8"));
				System.gc();
				bos2.write(imageData);
				System.gc();
				bos2.write("\r\n--".getBytes("UTF-8"));
				bos2.write(boundary.getBytes("UTF-8"));
				bos2.write("--\r\n".getBytes("UTF-8"));
				bos2.flush();
				bos2.close();
				data = bos2.toByteArray();
				Log.d("WeiboHandler", "datasize: " + data.length);
			} catch (Throwable ex) {
				Log.e("WeiboHandler", "Exception", ex);
				// out of memory
				if (null != callback) {
					callback.onResult(false, context.getString(R.string.mypangu_faweibo_send_failed_outofmemory), null);
				}
				return -1;
			}
		}
		
		url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);
		
		if (!hasImage) {
			return requester.fetch(url, new PostWeiboResponseHandler(this, callback),
					null, null, true);
		} else {
			// The content type must carry the same boundary string written into the body, or the
			// parts cannot be split.
			String contentType = "multipart/form-data; boundary=" + boundary;
			return requester.postRequest(url, null, contentType, data, new PostWeiboResponseHandler(this, callback),
					null, null, true);
		}
	}

    /**
     * loadIcons makes the list handler request each account's icon after a successful list.
     * callback may be null, as checkBoundWeibo passes it.
     */
    public final int loadUserWeiboList(String userId, boolean loadIcons, WeiboResultListener callback) {
		if (userId == null || userId.length() <= 0) {
			Log.e("WeiboHandler", "Invalid param. userId: " + userId);
			return -1;
		}

		String url = AppConfig.getInstance(context).getServiceEntry("weibo_list", "/portal/client/userweibolist.action");
		url = StringUtil.setUrlParam(url, "userid", userId);
		url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);
		return requester.fetch(url, new WeiboListResponseHandler(this, loadIcons, callback),
				null, null, true);
	}

	// show dialog of bound sites to choose
	public final void chooseBoundSites(WeiboResultListener callback) {
		// Nothing is shown when no accounts are cached, no user is logged in, or no account
		// belongs to the current user id.
		ArrayList<WeiboAccount> weiboList = WeiboAccount.loadAccounts(context);
		if (weiboList == null || weiboList.size() <= 0) {
			Log.d("WeiboHandler", "no weibo list");
			return;
		}
        String uid = UserInfo.getUserId(context.getContentResolver());
        if (uid == null || uid.length() <= 0) {
        	Log.d("WeiboHandler", "not login");
        	return;
        }

		ArrayList<WeiboAccount> boundlist = new ArrayList<WeiboAccount>(10);
		{
			for (WeiboAccount bsite : weiboList) {
				if (bsite.userId != null 
						&& bsite.userId.length() > 0
						&& uid.equals(bsite.userId)) {
					boundlist.add(bsite);
				}
			}
		}
		Log.d("WeiboHandler", "boundlist size: " + boundlist.size());

		final int n = boundlist.size();
		if (n <= 0) {
			Log.d("WeiboHandler", "no bound weibo");
			return;
		}
		
		// Labels read weiboName(nickname) when a nickname exists, and just weiboName otherwise;
		// every box starts unchecked.
		String[] items = new String[n];
		boolean [] checks = new boolean[n];
        for (int i = 0; i < n; i++) {
        	WeiboAccount bsite = boundlist.get(i);
        	if (bsite.nickname != null && bsite.nickname.length() > 0) {
        		items[i] = bsite.weiboName + "(" + bsite.nickname + ")";
        	} else {
        		items[i] = bsite.weiboName;
        	}
        	checks[i] = false;
        }
        // SiteChoiceListener copies checks, so its choices change only through onItemChecked.
        DialogUtils.showMultiChoiceDialog(context, context.getString(R.string.mypangu_weibo_choose_site_title), items, 
				checks, new SiteChoiceListener(this, checks, callback, boundlist));
    }
	
	// return true if the weibo list is still loading or no weibo is bound right now.
	public final boolean checkBoundWeibo() {
		// In the loaded branch, the method returns true only after showing the no-bound-weibo
		// dialog, whose button opens the account screen. It returns false when no user is logged
		// in or at least one account is bound.
		if (AppConfig.getInstance(context).weiboListLoaded) {
			if (context == null) {
			      return false;
			}
	        String usrId = UserInfo.getUserId(context.getContentResolver());
			if (usrId == null || usrId.length() <= 0) {
			    return false;
			}
	        ArrayList<WeiboAccount> boundlist = new ArrayList<WeiboAccount>(10);
	        ArrayList<WeiboAccount> weilist2 = WeiboAccount.loadAccounts(context);
			if (weilist2 != null && weilist2.size() > 0) {
			    for (WeiboAccount bsite : weilist2) {
			        if (bsite.userId != null 
				            && bsite.userId.length() > 0
				            && bsite.userId.equals(usrId)) {
				        boundlist.add(bsite);
				    }
				}
			}
			if (boundlist.size() <= 0) {
			    DialogUtils.showInfoDlg(context, context.getString(R.string.mypangu_faweibo_tip_noweibo_bound), 
			    		new BindWeiboListener(this));
			    return true;
			}
			return false;
		} else {
			// In the not-loaded branch, with a logged-in user, the method sets the pending flag,
			// shows progress on the static activity, loads the list with no callback, and returns
			// true so the caller waits.
			String usrId = UserInfo.getUserId(context.getContentResolver());
			if (usrId == null || usrId.length() <= 0) {
			    return false;
			}
			AppConfig.getInstance(context).weiboListPending = true;
			activity.showProgress(true, R.string.mypangu_faweibo_checking_list);
			// the list reply ends the wait and calls kick()
			loadUserWeiboList(usrId, false, null);
			return true;
		}
	}

	// the send that waits for the list; it is offered the bound sites once the list has come
	WeiboResultListener waitingSend = null;

	// the weibo list has arrived while a check was waiting: check again with it
	public final void kick() {
		// Offers the site choice only when the repeated check returns false, meaning the list is
		// loaded and a bound account exists, and a send is waiting.
		if (!checkBoundWeibo() && waitingSend != null) {
			chooseBoundSites(waitingSend);
		}
	}
	
	/**
	 * Returns -1 for an empty user or site id; otherwise it sends a GET with the fixed values
	 * bk=mweibo_blist and op=delete.
	 */
	public final int unbindWeibo(String userId, String siteId, WeiboResultListener callback) {
		if (userId == null || userId.length() <= 0 
				|| siteId == null || siteId.length() <= 0) {
			Log.e("WeiboHandler", "Invalid param. userId: " + userId + ",siteId:" + siteId);
			return -1;
		}

		String url = AppConfig.getInstance(context).getServiceEntry("weibo_unbind", "/portal/client/unbindweibo.action");
		url = StringUtil.setUrlParam(url, "userid", userId);
		url = StringUtil.setUrlParam(url, "siteid", siteId);
		url = StringUtil.setUrlParam(url, "bk", "mweibo_blist");
		url = StringUtil.setUrlParam(url, "op", "delete");
		url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);
		return requester.fetch(url, new WeiboUnbindHandler(this, callback),
				null, null, true);
	}
}
