/*
 * Takes the user center activity but stores nothing; all behavior comes from ActivityCallback.
 */
package unnamed;

import com.welrerio.panguso.view.MyPanguUserCenterActivity;

public final class UserCenterDefaultListener extends ActivityCallback {
    public UserCenterDefaultListener(MyPanguUserCenterActivity myPanguUserCenterActivity) {
    }
}
