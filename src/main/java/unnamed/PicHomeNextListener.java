/*
 * Moves the picture home view to the next tab on click. On the last tab, or when tabList is null,
 * nothing happens; with 4 tabs, selectedTab 2 moves to 3 and 3 stays.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewPicHome;

public final class PicHomeNextListener implements View.OnClickListener {
    private MainContentViewPicHome home = null;
    
    public PicHomeNextListener(MainContentViewPicHome home)
    {
      this.home = home;
    }
    
    public final void onClick(View view) {
      if (this.home.tabList != null)
      {
        int tabSize = this.home.tabList.size();
        if (this.home.selectedTab < tabSize - 1) {
          this.home.selectTab(1 + this.home.selectedTab);
        }
      }
    }
  }
