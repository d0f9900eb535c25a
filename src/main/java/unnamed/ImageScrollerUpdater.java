/*
 * Adds the item views in the range given by startIndex and endIndex to an image scroller, then
 * notifies the adapter so the scroller redraws. The work is wrapped in a Runnable so it can be
 * queued and run later.
 */
package unnamed;

import com.welrerio.panguso.customview.ImageScrollerView;

public final class ImageScrollerUpdater implements Runnable {
    
    private ImageScrollerAdapter adapter = null;
    private ImageScrollerView view;
    private int startIndex = 0;
    private int endIndex = 0;
    
    public ImageScrollerUpdater(ImageScrollerView scrollerView, ImageScrollerAdapter scrollerAdapter, int start, int end)
    {
      this.view = scrollerView;
      this.adapter = scrollerAdapter;
      this.startIndex = start;
      this.endIndex = end;
    }
    
    @Override 
    public void run() {
      ImageScrollerView.addItemViews(this.view, this.adapter, this.startIndex, this.endIndex);
      this.adapter.notifyDataSetChanged();
    }
}
