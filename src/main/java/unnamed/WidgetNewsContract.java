package unnamed;

import android.net.Uri;

/**
 * The class to store the Uri to access widget news.
 *
 */
public final class WidgetNewsContract 
{
    /**
     * Widget news lives under the same provider authority as the other contracts.
     */
    public static final Uri widgetNewsUri = Uri.parse("content://com.welrerio.panguso/observ/pangu/widgetnews");
}
