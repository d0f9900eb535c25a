/*
 * Reloads the user center avatar whenever an image download reports back; the url and success flag
 * are not checked.
 */
package unnamed;

import com.welrerio.panguso.view.MyPanguUserCenterActivity;

public final class UserCenterCallback implements ImageDownloadCallback {
    private MyPanguUserCenterActivity activity;

    public UserCenterCallback(MyPanguUserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadResult(String url, boolean success) {
        MyPanguUserCenterActivity.loadAvatar(this.activity);
    }
}
