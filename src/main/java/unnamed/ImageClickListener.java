/*
 * Opens the picture viewer for the tapped image. The clicked view's tag holds its position, and
 * the scroller's display style decides which list that position indexes and which extras go into
 * the Intent. A static helper on the scroller runs first for that list's size and position. The
 * page and item fields it is followed by are then sent as page_index and item_index. An item with
 * an empty URL or paragraph opens nothing, but the helper has already run for it.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welrerio.panguso.customview.ImageScrollerView;
import com.welrerio.panguso.view.MyPanguPictureActivity;
import com.welrerio.panguso.view.mainactivity.MainContentViewPicSearchResult;

public final class ImageClickListener implements android.view.View.OnClickListener {
    private ImageScrollerView scroller;

    public ImageClickListener(ImageScrollerView scroller) {
        this.scroller = scroller;
    }

    @Override
    public final void onClick(View v) {
        // The tag must be an Integer; a view without a tag throws here.
        int pos = ((Integer)v.getTag()).intValue();
        PicHotGroup group = null;
        String s = null;
        // Any style other than the three cases below does nothing.
        switch (ImageScrollerView.getDisplayStyle(scroller)) {
            default:
                break;

            case SingleStyle:
                // This runs before pageCount and lastPageSize are read into the extras below.
                ImageScrollerView.updatePageInfo(scroller, scroller.singleItems.size(), pos);
                s = ((CategoryCache)scroller.singleItems.get(pos)).imageUrl;
                if (!TextUtils.isEmpty(s)) {
                    Intent intent = new Intent(scroller.context, MyPanguPictureActivity.class);
                    // pic_style is 0 for single items, 1 for group items and 2 for search items.
                    intent.putExtra("pic_style", 0);
                    intent.putExtra("image_url", s);
                    intent.putExtra("page_index", scroller.pageCount);
                    intent.putExtra("item_index", scroller.lastPageSize);
                    intent.putExtra("page_type", ImageScrollerView.getCurrentQuery(scroller));
                    scroller.context.startActivity(intent);
                }
                break;

            case GroupStyle:
                ImageScrollerView.updatePageInfo(scroller, scroller.groupItems.size(), pos);
                group = (PicHotGroup)scroller.groupItems.get(pos);
                // Group items send their paragraph text in place of an image URL, along with
                // group_mode set to true.
                if (!TextUtils.isEmpty(group.paragraph)) {
                    Intent intent = new Intent(scroller.context, MyPanguPictureActivity.class);
                    intent.putExtra("pic_style", 1);
                    intent.putExtra("group_mode", true);
                    intent.putExtra("para_content", group.paragraph);
                    intent.putExtra("page_index", scroller.pageCount);
                    intent.putExtra("item_index", scroller.lastPageSize);
                    intent.putExtra("page_type", ImageScrollerView.getCurrentQuery(scroller));
                    scroller.context.startActivity(intent);
                }
                break;

            case SearchStyle:
                // Search style uses a different helper and reports completedPages and
                // remainderItems in place of pageCount and lastPageSize.
                ImageScrollerView.updateCompletedPages(scroller, scroller.searchItems.size(), pos);
                s = ((PicSearchResult)scroller.searchItems.get(pos)).imageUrl;
                if (!TextUtils.isEmpty(s)) {
                    Intent intent = new Intent(scroller.context, MyPanguPictureActivity.class);
                    intent.putExtra("pic_style", 2);
                    intent.putExtra("image_url", s);
                    intent.putExtra("page_index", scroller.completedPages);
                    intent.putExtra("item_index", scroller.remainderItems);
                    intent.putExtra("page_type", ImageScrollerView.getCurrentQuery(scroller));
                    // Only search style also sends the keyword and page size, taken from static
                    // getters on the picture search result view.
                    intent.putExtra("key_word", MainContentViewPicSearchResult.getKeyword());
                    intent.putExtra("page_item_cnt", MainContentViewPicSearchResult.getPageSize());
                    scroller.context.startActivity(intent);
                }
                break;
        }
    }
}
