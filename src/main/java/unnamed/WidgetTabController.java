/*
 * Ties the preview's four tab views, logo and weather icon to listeners that are handed this
 * controller, and keeps tab state in the per-widget settings under the id openGprs returns.
 * refresh reads the four tab types and the current tab from those settings and restyles the row.
 * selectTab writes cur_tab and then calls refresh, so the row always shows what is stored. The
 * logo and the weather icon open choice dialogs. A weather icon already stored is shown at once,
 * and refresher gets a BitmapApplier bound to this controller.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.widget.WidgetActivity;

import java.util.ArrayList;

/**
 * The widget copy inside WidgetActivity: its four category tabs, the logo (choose the four tabs)
 * and the weather icon (choose the weather city). Tab settings are the widget's own, kept by
 * WidgetSettings under the widget id.
 */
public final class WidgetTabController {

    /** Tab types in the order of the tab choice list, as TabSelectionListener maps them */
    private static final String[] CHOICE_TAB_TYPES = {"1", "0", "7", "8", "4"};

    public WidgetActivity context;
    /**
     * Tab types of the four slots in display order, filled by refresh and read by selectTab and
     * onSecondAction.
     */
    public String[] tabs = new String[4];
    /**
     * Slot of the current tab, 0 when cur_tab matches no slot.
     */
    public int currentIndex = 0;
    public ImageView iconView;
    public WeatherHandler refresher;

    private TextView[] tabViews = new TextView[4];

    public WidgetTabController(WidgetActivity activity) {
        this.context = activity;

        tabViews[0] = (TextView) activity.findViewById(R.id.tab1);
        tabViews[1] = (TextView) activity.findViewById(R.id.tab2);
        tabViews[2] = (TextView) activity.findViewById(R.id.tab3);
        tabViews[3] = (TextView) activity.findViewById(R.id.tab4);
        tabViews[0].setOnClickListener(new FirstTabClickListener(this));
        tabViews[1].setOnClickListener(new SecondTabClickListener(this));
        tabViews[2].setOnClickListener(new ThirdTabClickListener(this));
        tabViews[3].setOnClickListener(new FourthTabClickListener(this));

        activity.findViewById(R.id.logo).setOnClickListener(new SecondActionClickListener(this));
        iconView = (ImageView) activity.findViewById(R.id.weather);
        iconView.setOnClickListener(new ThirdActionClickListener(this));

        Bitmap icon = WeatherInfo.loadCurrentIcon(activity);
        if (icon != null) {
            iconView.setImageBitmap(icon);
        }
        refresher = new WeatherHandler(activity, activity.getRequestQueue(), new BitmapApplier(this));

        // Runs last, so the tab views exist before they are restyled.
        refresh();
    }

    /**
     * Reads the widget's tabs (defaults "1", "0", "7", "8") and current tab (default "0") and
     * redraws the tab row; the current tab is shown selected.
     */
    public final void refresh() {
        int widgetId = context.openGprs();
        String curTab = WidgetSettings.getSetting(context, widgetId, "cur_tab", "0");
        tabs[0] = WidgetSettings.getSetting(context, widgetId, "tab1", "1");
        tabs[1] = WidgetSettings.getSetting(context, widgetId, "tab2", "0");
        tabs[2] = WidgetSettings.getSetting(context, widgetId, "tab3", "7");
        tabs[3] = WidgetSettings.getSetting(context, widgetId, "tab4", "8");

        // Reset before the scan so a cur_tab that matches no slot falls back to the first slot;
        // with duplicate types the last match wins, e.g. tabs 1,0,1,8 with cur_tab 1 give index 2.
        currentIndex = 0;
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].equals(curTab)) {
                currentIndex = i;
            }
        }

        for (int i = 0; i < tabs.length; i++) {
            boolean selected = i == currentIndex;
            tabViews[i].setText(getTabTitle(tabs[i]));
            tabViews[i].setBackgroundResource(selected ? R.drawable.widget_tab_selected
                    : R.drawable.widget_tab_normal);
            // The selected tab gets opaque black text on the selected background; the others get
            // opaque white.
            tabViews[i].setTextColor(selected ? 0xFF000000 : 0xFFFFFFFF);
        }
    }

    /**
     * Makes tab index (0 to 3) the widget's current tab.
     */
    public final void selectTab(int index) {
        // Stores the slot's type, not its index, so refresh finds the slot again by matching
        // types.
        WidgetSettings.putSetting(context, context.openGprs(), "cur_tab", tabs[index]);
        refresh();
    }

    /**
     * Lets the user choose the four tabs out of five; TabSelectionListener saves the choice.
     */
    public final void onSecondAction() {
        String[] items = new String[CHOICE_TAB_TYPES.length];
        boolean[] checked = new boolean[CHOICE_TAB_TYPES.length];
        // A choice starts checked when any slot holds its type; with the defaults 1,0,7,8 every
        // choice but "4" starts checked.
        for (int i = 0; i < CHOICE_TAB_TYPES.length; i++) {
            items[i] = getTabTitle(CHOICE_TAB_TYPES[i]);
            for (int j = 0; j < tabs.length; j++) {
                if (CHOICE_TAB_TYPES[i].equals(tabs[j])) {
                    checked[i] = true;
                }
            }
        }
        // The same checked array goes to the dialog and to TabSelectionListener.
        DialogUtils.showMultiChoiceDialog(context, context.getString(R.string.widget_choose_tabs_title),
                items, checked, new TabSelectionListener(this, checked));
    }

    /**
     * Lets the user choose the weather city from the city list; TabChoiceListener saves it and
     * reloads the weather.
     */
    public final void onThirdAction() {
        ArrayList cities = CityInfo.loadCities(context);
        // Without a stored city list, no dialog opens.
        if (cities == null || cities.size() <= 0) {
            return;
        }

        WeatherInfo current = WeatherInfo.loadWeather(context.getContentResolver());
        String[] names = new String[cities.size()];
        // -1 leaves no item pre-selected when no weather is stored or its cityCode matches no
        // city.
        int index = -1;
        for (int i = 0; i < cities.size(); i++) {
            CityInfo ci = (CityInfo) cities.get(i);
            names[i] = ci.name;
            if (current != null && ci.city != null && ci.city.equals(current.cityCode)) {
                index = i;
            }
        }

        // The listener gets the pre-selected index and the same list the names were built from, in
        // the same order.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.widget_choose_city_title))
                .setSingleChoiceItems(names, index, new TabChoiceListener(this, index, cities))
                .setNegativeButton(context.getString(R.string.btn_cancel), new TabCancelListener(this))
                .show();
    }

    /**
     * "0" and any unknown type fall through to tab_webpage; "2", "5" and "6" have titles although
     * the choice list does not offer them.
     */
    private String getTabTitle(String tabType) {
        if ("1".equals(tabType)) {
            return context.getString(R.string.tab_news);
        } else if ("2".equals(tabType)) {
            return context.getString(R.string.tab_app);
        } else if ("4".equals(tabType)) {
            return context.getString(R.string.tab_music);
        } else if ("5".equals(tabType)) {
            return context.getString(R.string.tab_subs);
        } else if ("6".equals(tabType)) {
            return context.getString(R.string.tab_shiping);
        } else if ("7".equals(tabType)) {
            return context.getString(R.string.tab_pic);
        } else if ("8".equals(tabType)) {
            return context.getString(R.string.tab_book);
        }
        return context.getString(R.string.tab_webpage);
    }
}
