package unnamed;

import android.net.Uri;

/**
 * The class to store the Uri to access user info.
 *
 */
public final class UserInfoContract 
{
    /**
     * User info lives under the same provider authority as the preference table.
     */
    public static final Uri userInfoUri = Uri.parse("content://com.welrerio.panguso/observ/pangu/userinfo");
}
