/*
 * Toggles the TopTabBar's logo popup. The first click inflates it, attaches PopupDismissListener
 * to the backdrop, an EmptyClickListener to the inner panel and the logo tab listener to its tabs.
 * It then places the panel at the logo's vertical centre and adds the popup to the main window.
 * The view is kept in owner.logoPopupView, so later clicks only hide or reshow it.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

final class LogoClickListener implements View.OnClickListener {
    private TopTabBar owner;

    LogoClickListener(TopTabBar owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onClick(View v) {
           // Any state other than GONE counts as shown, so an INVISIBLE popup is also hidden here.
           if (owner.logoPopupView != null && View.GONE != owner.logoPopupView.getVisibility()) { // 已显示
                owner.hideLogoPopup();
           } else {
                   if (owner.logoPopupView == null) {
                           owner.logoPopupView = View.inflate(owner.activity, R.layout.logo_pop_view, null);

                           owner.logoPopupView.setOnClickListener(new PopupDismissListener(owner));

                           LinearLayout logoPopLL = (LinearLayout) owner.logoPopupView.findViewById(R.id.logo_pop_ll);
                           logoPopLL.setOnClickListener(new EmptyClickListener(owner));

                           BasicActivity activity = owner.activity;
                           ErrorMessages.setTabHandlers(logoPopLL, owner.logoTabClickListener);
                           View tabv = logoPopLL.findViewById(R.id.tab_shiping);
                           if (tabv != null) {
                               tabv.setBackgroundResource(R.drawable.logo_pop_item_bg);
                           }

                           RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                           // The logo's rect is converted into mainwindow coordinates, the same
                           // container the popup is added to, so the top margin lines up. For
                           // example, a logo at top 20 with height 40 gives centerY 40, and the
                           // panel starts 40 px down.
                           Rect rcLogo = new Rect();
                           owner.logoView.getDrawingRect(rcLogo);
                           ViewGroup vg = (ViewGroup) owner.activity.findViewById(R.id.mainwindow);
                           vg.offsetDescendantRectToMyCoords(owner.logoView, rcLogo);
                           Log.d("TopTabHandler", "rcLogo: " + rcLogo + ", w=" + rcLogo.width());
                           params1.setMargins(0, rcLogo.centerY(), 0, 0);
                           logoPopLL.setLayoutParams(params1);

                           // FILL_PARENT makes the popup root cover the whole window, so a tap
                           // anywhere outside the panel reaches PopupDismissListener.
                           vg.addView(owner.logoPopupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                   } else if (owner.logoPopupView.getVisibility() != View.VISIBLE) {
                           owner.logoPopupView.setVisibility(View.VISIBLE);
                   }
           }
    }
}
