/*
 * Wraps the list of content items for one subscription group; of the constructor's arguments only
 * the items list is kept.
 */
package unnamed;

import com.welrerio.panguso.view.MyPanguSubListActivity;

import java.util.ArrayList;

public final class ContentGroup {
    public ArrayList items;

    public ContentGroup(MyPanguSubListActivity activity, String id,
            ArrayList items) {
        this.items = items;
    }
}
