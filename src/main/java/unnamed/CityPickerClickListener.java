/*
 * Opens a single-choice dialog of the cities returned by CityInfo.loadCities, with the city whose
 * code matches the stored weather preselected. A pick goes to CityChoiceListener, which receives
 * the list and the preselected index, and cancel goes to CancelDialogListener2. With a null or
 * empty city list it only logs.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

final class CityPickerClickListener implements View.OnClickListener
{

    /**
     * The owning controller; the choice listener reaches the activity, data listener and weather
     * loader through this field.
     */
    final HomeViewController home;

    public final void onClick(View view)
    {
        ArrayList arraylist = CityInfo.loadCities(home.activity);
        WeatherInfo weatherinfo = WeatherInfo.loadWeather(home.activity.getContentResolver());
        if(arraylist != null && arraylist.size() > 0)
        {
            int size = arraylist.size();
            String names[] = new String[arraylist.size()];
            // Stays at row 0 when no city matches the stored code or no weather is stored. If
            // several rows match, the last one wins because the loop never stops early.
            int selected = 0;
            for(int l = 0; l < size; l++)
            {
                CityInfo cityinfo = (CityInfo)arraylist.get(l);
                names[l] = cityinfo.name;
                // Preselect the city whose weather is currently stored
                if(weatherinfo != null && weatherinfo.cityCode != null && weatherinfo.cityCode.equals(cityinfo.city))
                    selected = l;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(home.activity);
            builder.setTitle(com.welrerio.panguso.R.string.setting_weather_city_title);
            // The preselected index is handed over so the choice listener can ignore a click on
            // the city already in use.
            DialogInterface.OnClickListener choiceListener = new CityChoiceListener(this, selected, arraylist);
            builder.setSingleChoiceItems(names, selected, choiceListener);
            DialogInterface.OnClickListener cancelListener = new CancelDialogListener2(this);
            builder.setNegativeButton(com.welrerio.panguso.R.string.btn_cancel, cancelListener);
            AlertDialog alertdialog = builder.create();
            alertdialog.show();
        } else
        {
            Log.d("HomeViewHandler", "no cities loaded");
        }
    }

    CityPickerClickListener(HomeViewController homeviewcontroller)
    {
        super();
        home = homeviewcontroller;
    }
}
