/*
 * Paints data into the home layout for HomeViewController. onWeatherLoaded fills the city and
 * condition lines, onDynamicInfoLoaded fills the tip bar and three message lines, and onIconLoaded
 * sets the weather icon. Each method looks up its views on the controller's activity at call time
 * and skips views the current layout lacks, so it can run before show().
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class WeatherUpdateHandler extends WeatherListener
{
	private HomeViewController home = null;
	
	WeatherUpdateHandler(HomeViewController c) {
		home = c;
	}

    public final void onIconLoaded()
    {
        ImageView imageview = (ImageView)home.activity.findViewById(com.welrerio.panguso.R.id.home_weather_icon);
        if(imageview != null)
        {
            imageview.setImageBitmap(WeatherInfo.loadCurrentIcon(home.activity));
        }
    }

    public final void onDynamicInfoLoaded(DynamicInfo dynamicinfo)
    {
        View tipBar = home.activity.findViewById(com.welrerio.panguso.R.id.tip_bar);
        // The tip bar is shown when local info or fiesta text is non-empty; calendar text alone
        // leaves it hidden. A null dynamicinfo hides it.
        if(dynamicinfo != null && (dynamicinfo.localInfo != null && dynamicinfo.localInfo.length() > 0
                || dynamicinfo.fiesta != null && dynamicinfo.fiesta.length() > 0))
        {
            if(tipBar != null)
                tipBar.setVisibility(0);
        } else if(tipBar != null)
        {
            tipBar.setVisibility(8);
        }
        if(dynamicinfo != null)
        {
            TextView line1 = (TextView)home.activity.findViewById(com.welrerio.panguso.R.id.home_msg_line1);
            TextView line2 = (TextView)home.activity.findViewById(com.welrerio.panguso.R.id.home_msg_line2);
            TextView dateLine = (TextView)home.activity.findViewById(com.welrerio.panguso.R.id.home_date_line);
            // Lines are written only when all three views exist. A null field becomes "", so old
            // text is cleared rather than kept.
            if(line1 != null && line2 != null && dateLine != null)
            {
                if(dynamicinfo.localInfo != null)
                    line1.setText(dynamicinfo.localInfo);
                else
                    line1.setText("");
                if(dynamicinfo.fiesta != null)
                    line2.setText(dynamicinfo.fiesta);
                else
                    line2.setText("");
                if(dynamicinfo.calendar != null)
                    dateLine.setText(dynamicinfo.calendar);
                else
                    dateLine.setText("");
            }
        }
    }

    public final void onWeatherLoaded(WeatherInfo weatherinfo)
    {
        Log.d("HomeViewHandler", "onWeatherUpdated:" + weatherinfo);
        // Weather with no city code leaves both lines untouched, keeping whatever was shown
        // before.
        if(weatherinfo != null && weatherinfo.cityCode != null && weatherinfo.cityCode.length() > 0)
        {
            TextView cityView = (TextView)home.activity.findViewById(com.welrerio.panguso.R.id.home_weather_city);
            TextView conditionView = (TextView)home.activity.findViewById(com.welrerio.panguso.R.id.home_weather_condition);
            if(cityView != null && conditionView != null)
            {
                // A null city name clears the city line.
                if(weatherinfo.cityName != null)
                {
                    cityView.setText(weatherinfo.cityName);
                } else
                {
                    cityView.setText("");
                }
                // When both temperature and weather are empty, the condition is a single space.
                // Otherwise they are joined by a space, so "20" and "Sunny" give "20 Sunny".
                if((weatherinfo.temperature == null || weatherinfo.temperature.length() <= 0) && (weatherinfo.weather == null || weatherinfo.weather.length() <= 0))
                {
                    conditionView.setText(" ");
                } else
                {
                    conditionView.setText(weatherinfo.temperature + " " + weatherinfo.weather);
                }
            }
        }
    }
}
