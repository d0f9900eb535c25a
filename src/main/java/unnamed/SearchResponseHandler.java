/*
 * Handles the result of a picture search. It first clears isLoading and hides the progress
 * indicator. On a 200 result with status "0" and at least one parsed PicHotGroupContent, it stores
 * the list in groupPics, saves the raw body under a folder derived from paraContent and refreshes
 * the gallery. An empty result shows the no-result toast and returns; a non-"0" status or a failed
 * request builds an error message that is toasted at the end.
 */
package unnamed;

import android.content.Context;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguPictureActivity;

import java.util.ArrayList;

public final class SearchResponseHandler extends FetchCallback {
    private MyPanguPictureActivity activity;
    public SearchResponseHandler(MyPanguPictureActivity act){
        activity = act;
    }
    
    @Override
    public final void onResult(int responseCode, String errorString, String key, byte[] b, Object context) {
        // Reset before parsing, so the loading state ends on every outcome.
        activity.isLoading = false;
        activity.showProgress(false, -1);

        boolean ok = false;
        String msg = "";

        if (200 == responseCode && b != null && b.length > 0) {
            StatusInfo s = StatusInfo.parseStatus(b);

            if ((s != null) && s.status != null && s.status.length() > 0) {
                if ("0".equals(s.status)) {
                    ArrayList<PicHotGroupContent> list = PicHotGroupContent.parseItems(b);
                    
                    if(list != null && list.size() > 0) {
                        ok = true;
                        activity.isLoading = false;
                        activity.groupPics = list;
                        
                        Context ctx = MyPanguPictureActivity.getContext(activity);
                        String paraContent = activity.paraContent;
                        // The body is cached only when both the context and paraContent are
                        // non-null.
                        if (b != null && ctx != null && paraContent != null) {
                        	FileStore.saveFile(PicHotGroupContent.folderPath(ctx, paraContent), b);
                        }
                        
                        // Called after groupPics is replaced, so it sees the new list.
                        MyPanguPictureActivity.updateGalleryFor(activity);
                    } else {
                        MessageToast.show(MyPanguPictureActivity.getContext(activity), activity.getString(R.string.error_search_no_result)).show();
                        return;
                    }
                } else {
                    // The parsed status and msg are passed into the load-failed text.
                    msg = ErrorMessages.formatErrMsg(MyPanguPictureActivity.getContext(activity), 
                            			R.string.mainview_news_load_failed, s.status, s.msg);
                }
            }
        } else {
            msg = ErrorMessages.formatErrMsg(MyPanguPictureActivity.getContext(activity), 
            		R.string.error_network_failed, null, null);
        }

        // Only the success path sets ok, so it alone skips the toast.
        if (!ok) {
            MessageToast.show(MyPanguPictureActivity.getContext(activity), msg).show();
        }

        return;
    }
}
