/*
 * Applies a city chosen in the picker dialog. A new choice overwrites the stored weather with only
 * that city's code, mobee code and name, and resets the stored dynamic info. It then pushes both
 * to the home screen and asks the controller's weather loader for a refresh with true.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

final class CityChoiceListener
	implements DialogInterface.OnClickListener
{

    private int selectedIndex;
    private ArrayList cities;
	private CityPickerClickListener owner;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Log.d("HomeViewHandler", "click: " + i);
        dialoginterface.dismiss();
        // Picking the row that was preselected only dismisses the dialog, so the stored weather
        // and dynamic info are kept.
        if(selectedIndex != i)
        {
            CityInfo cityinfo = (CityInfo)cities.get(i);
            // Cities with a null or empty code are skipped; a CityInfo whose city is "" leaves
            // everything unchanged.
            if(cityinfo.city != null && cityinfo.city.length() > 0)
            {
                WeatherInfo weatherinfo = new WeatherInfo();
                weatherinfo.cityCode = cityinfo.city;
                weatherinfo.mobeeCityCode = cityinfo.mobeeCode;
                weatherinfo.cityName = cityinfo.name;
                WeatherInfo.saveWeather(owner.home.activity.getContentResolver(), weatherinfo);
                DynamicInfo.save(owner.home.activity.getContentResolver(), new DynamicInfo());
                // The new WeatherInfo has no temperature or weather yet, so onWeatherLoaded shows
                // the city name with a single space as the condition until the refresh answers.
                owner.home.dataListener.onWeatherLoaded(weatherinfo);
                owner.home.dataListener.onDynamicInfoLoaded(new DynamicInfo());
                // weatherLoader is the one created by HomeViewController.refresh().
                owner.home.weatherLoader.refresh(true);
            }
        }
    }

    CityChoiceListener(CityPickerClickListener picker, int i, ArrayList arraylist)
    {
        super();
        owner = picker;
        selectedIndex = i;
        cities = arraylist;
    }
}
