/*
 * Handles the hot-book response. It clears the pending request id and checks the HTTP status and
 * the status parsed from the body. On success it replaces coverBooks, rebuilds the cover flow,
 * centres the selection and stores a refresh timestamp. Every failing path ends in a toast with a
 * formatted error message.
 */
package unnamed;

import android.content.ContentResolver;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookHome;

public final class HotBookResponseCallback extends FetchCallback {
    private MainContentViewBookHome home;

    public HotBookResponseCallback(MainContentViewBookHome home) {
        super();
        this.home = home;
    }

    public void onResult(int httpStatus, String httpStatusText, String transactionId, byte[] httpResult, Object tag) {
        Log.d("MainContentViewBookHome", "request hot book return. http: " + httpStatus + ", data:" + httpResult);
        String status;
        boolean bOK = false;
        // Reset first so the request counts as finished on every path, successful or not.
        home.hotBookRequestId = -1;
        if (200 == httpStatus && httpResult != null && httpResult.length > 0) {
            StatusInfo statusInfo = StatusInfo.parseStatus(httpResult);
            if (statusInfo != null && statusInfo.status != null && statusInfo.status.length() > 0) {
                status = statusInfo.status;
                if ("0".equals(status)) {// 返回数据成功
                    HotBookList hotBookList = HotBook.parseHotBooks(httpResult);
                    if (hotBookList != null && hotBookList.books != null) {
                        home.coverBooks = hotBookList.books;
                        if (home.coverBooks != null && home.coverBooks.size() > 0) {
                            home.updateCoverFlow();
                            // Selecting the middle of the int range lets the user fling a long way
                            // in both directions. Positions are mapped back to list indexes with
                            // modulo.
                            home.coverFlow.setSelection(Integer.MAX_VALUE / 2);
                            
                            int position = home.coverFlow.getSelectedItemPosition();
                            // The selected position is reduced modulo the list size to find the
                            // book whose name becomes the header title.
                            home.headerTitle.setText(((HotBook) home.coverBooks.get(position % home.coverBooks.size())).bookName);
                            
                            ContentResolver contentResolver = home.activity.getContentResolver();
                            // Without a resolver the timestamp is skipped, and this return also
                            // skips the final toast. The covers are already shown at this point.
                            if (contentResolver == null) {
                                return;
                            }
                            long currentTimeMillis = System.currentTimeMillis();
                            // Stores the current time in milliseconds, as text, under
                            // "pangu_book_home"/"icon_refresh_ts".
                            PanguPrefs.putPrefString(contentResolver, "pangu_book_home", "icon_refresh_ts", Long.toString(currentTimeMillis));
                        }
                        else {
                            // An empty but valid list clears the title and rebuilds an empty cover
                            // flow. It still counts as success, so no toast appears.
                            home.headerTitle.setText("");
                            
                            home.updateCoverFlow();
                        }
                        bOK = true;
                    }
                }
                // Reached for a status other than "0", or for status "0" whose book list failed to
                // parse.
                if (!bOK) {
                    status = ErrorMessages.formatErrMsg(home.activity, R.string.error_search_failed, statusInfo.status, statusInfo.msg);
                }
                else {
                    status = "";
                }
            }
            else {
                // When no status can be parsed, the message stays empty, and the final toast shows
                // empty text.
                status = "";
            }
        }
        else {
            status = ErrorMessages.formatErrMsg(home.activity, R.string.error_network_failed, null, null);
        }
        if (!bOK) {
            MessageToast.show(home.activity, status).show();
        }
    }
}
