/*
 * Builds a bottom toolbar from two inflated layouts, a full button panel and a shrunken bar, which
 * are added to the given container and shown one at a time. Each button found in the layouts gets
 * its own small listener. The navigation buttons pass clicks to the shared ToolbarListener, while
 * the dot and shrink buttons switch between the two layouts through showPop.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

public final class BottomToolbar {

    private BasicActivity activity = null;
    private View popView = null;
    private View shrinkView = null;
    /**
     * This field is package-private so the button listeners can read it. It may be null, and then
     * navigation clicks are ignored.
     */
    ToolbarListener listener = null;
    private ViewGroup container = null;
    
    public BottomToolbar(BasicActivity activity, ViewGroup container, ToolbarListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.container = container;
        
        // Both layouts start out gone, and the showPop call below then picks the one to show.
        popView = View.inflate(this.activity, R.layout.main_toolbar_pop, null);
        shrinkView = View.inflate(this.activity, R.layout.main_toolbar_shrink, null);
        popView.setVisibility(View.GONE);
        shrinkView.setVisibility(View.GONE);
        
        // -1 is MATCH_PARENT for both width and height, so each layout fills the container.
        this.container.addView(popView, new ViewGroup.LayoutParams(-1, -1));
        this.container.addView(shrinkView, new ViewGroup.LayoutParams(-1, -1));
        
        // default 
        showPop(false);
        
        // A button missing from its layout is skipped without error, so the layouts may leave out
        // any of these ids.
        View button = popView.findViewById(R.id.bottom_nav_btn_prev);
        if (null != button)
            button.setOnClickListener(new BottomPrevListener(this));

        button = popView.findViewById(R.id.bottom_nav_btn_next);
        if (null != button)
            button.setOnClickListener(new BottomNextListener(this));
        
        button = popView.findViewById(R.id.bottom_nav_btn_refresh);
        if (null != button)
            button.setOnClickListener(new BottomRefreshListener(this));

        button = popView.findViewById(R.id.bottom_nav_btn_home);
        if (null != button)
            button.setOnClickListener(new BottomHomeListener(this));

        button = popView.findViewById(R.id.bottom_nav_btn_font);
        if (null != button)
            button.setOnClickListener(new BottomFontListener(this));
  
        button = popView.findViewById(R.id.bottom_nav_btn_dot);
        if (null != button)
            button.setOnClickListener(new BottomPopHideListener(this));
        
        button = shrinkView.findViewById(R.id.toolbar_shrink);
        if (null != button)
            button.setOnClickListener(new BottomShrinkListener(this));
    }

    /**
     * After each call exactly one of the two layouts is visible: true shows the button panel and
     * false shows the shrunken bar.
     */
    final void showPop(boolean show) {
        popView.setVisibility(show ? View.VISIBLE : View.GONE);
        shrinkView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
