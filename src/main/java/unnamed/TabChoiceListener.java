/*
 * Dialog list listener for choosing a city. It always dismisses the dialog. If an entry other than
 * the current one is chosen and that entry has a city code, it saves a new weather record for that
 * city, resets the dynamic info and forces a refresh.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

final class TabChoiceListener implements DialogInterface.OnClickListener {
    private WidgetTabController owner;
    private int currentIndex;
    private ArrayList items;

    TabChoiceListener(WidgetTabController widgetTabController, int index,
                      ArrayList allItems) {
        owner = widgetTabController;
        currentIndex = index;
        items = allItems;
    }

    public final void onClick(DialogInterface dialog, int selected) {
        Log.d("TabHandler", "click: " + selected);

        dialog.dismiss();

        // Picking the current index only closes the dialog.
        if (currentIndex == selected) return;
        final CityInfo ci = (CityInfo) items.get(selected);
        if (ci.city != null && ci.city.length() > 0) {
            final WeatherInfo weatherInfo = new WeatherInfo();
            weatherInfo.cityCode = ci.city;
            weatherInfo.mobeeCityCode = ci.mobeeCode;
            weatherInfo.cityName = ci.name;
            WeatherInfo.saveWeather(owner.context.getContentResolver(), weatherInfo);
            // An empty DynamicInfo is saved in place of the stored one before the forced refresh.
            DynamicInfo.save(owner.context.getContentResolver(), new DynamicInfo());
            owner.refresher.refresh(true);
        }
    }
}
