/*
 * Builds and drives the home screen of an activity. show() sets the home layout and wires the
 * search bar, user line, category icons and city line to listeners made once in the constructor.
 * refresh() creates the weather loader and paints the stored weather, dynamic info and icon before
 * asking for fresh data. The listeners hold this controller and read its activity, tabHost,
 * homeTabs and weatherLoader at click time, so those fields are shared state. show() must run
 * before updateUserInfo can find its views, and refresh() must run before a city change has a
 * loader to use.
 */
package unnamed;

import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.welrerio.panguso.view.common.BasicActivity;
import com.welrerio.panguso.view.mainactivity.MainActivity;
import com.velbeno.pangusolib.PangusoLib;

public final class HomeViewController
{

    /**
     * Receives tab-open and account requests. IconClickListener, SearchHandler and
     * UserInfoClickListener skip their call when it is null.
     */
    TabSwitcher tabHost;
    BasicActivity activity;
    /**
     * Created anew by each show() call and null until the first one, so callers such as
     * MainViewCallback check it.
     */
    public SearchBarHandler homeTabs;
    /**
     * Created by refresh(); resumeWeather() does nothing while it is null.
     */
    WeatherHandler weatherLoader;
    private SearchResultCallback searchListener;
    WeatherListener dataListener;
    private View.OnClickListener iconListener;
    private View.OnClickListener cityListener;
    private View.OnClickListener userListener;

    public HomeViewController(BasicActivity basicactivity, TabSwitcher tabswitcher)
    {
        // Fields are nulled first, then the listeners are made with this, and only then are
        // activity and tabHost set. The listeners read those fields when clicked, not when built.
        tabHost = null;
        activity = null;
        homeTabs = null;
        weatherLoader = null;
        searchListener = new SearchHandler(this);
        dataListener = new WeatherUpdateHandler(this);
        iconListener = new IconClickListener(this);
        cityListener = new CityPickerClickListener(this);
        userListener = new UserInfoClickListener(this);
        activity = basicactivity;
        tabHost = tabswitcher;
    }

    public final void refresh()
    {
        // Each call replaces any earlier loader, so resumeWeather and the city picker use the
        // latest one.
        weatherLoader = new WeatherHandler(activity, activity.getRequestQueue(), dataListener);
        // Stored values are painted at once so the screen is filled before any network answer.
        // refresh(false) then fetches, while city changes and resumeWeather pass true.
        dataListener.onWeatherLoaded(WeatherInfo.loadWeather(activity.getContentResolver()));
        dataListener.onDynamicInfoLoaded(DynamicInfo.load(activity.getContentResolver()));
        dataListener.onIconLoaded();
        weatherLoader.refresh(false);
    }

    public final void show(boolean flag)
    {
        if(activity != null)
        {
            // The layout is set first so every findViewById below, including the main window
            // captured next, looks in the home layout.
            activity.setContentView(com.welrerio.panguso.R.layout.home_view);
            // 32 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, so the window resizes for
            // the soft keyboard.
            activity.getWindow().setSoftInputMode(32);
            final ViewGroup windowLayout = getMainWindow();
            // When flag is true, the guide overlay is shown only for a MainActivity, after its
            // openGprs call. When flag is false, the top bar is shown and the guide is hidden.
            if(flag)
            {
            	if (activity instanceof MainActivity)
            	{
                    ((MainActivity)activity).openGprs();
            		getGuideView().setVisibility(0);
                } 
            }
            else
            {
                ViewGroup topLayout;
                if(activity == null)
                {
                    topLayout = null;
                } else
                {
                    topLayout = (ViewGroup)activity.findViewById(com.welrerio.panguso.R.id.homelinear_top);
                }
                topLayout.setVisibility(0);
                getGuideView().setVisibility(8);
            }
            // A fresh search bar handler replaces the one from any earlier show().
            homeTabs = new SearchBarHandler(activity, searchListener, 0);
            activity.findViewById(com.welrerio.panguso.R.id.home_user_line).setOnClickListener(userListener);
            updateUserInfo();
            ErrorMessages.setTabHandlers(windowLayout, iconListener);
            activity.findViewById(com.welrerio.panguso.R.id.home_city_line).setOnClickListener(cityListener);
            // PangusoLib's horizontal over-scroll setting is applied only on API level 9 or later.
            if(Build.VERSION.SDK_INT >= 9)
            {
                View scrollView = activity.findViewById(com.welrerio.panguso.R.id.cat_scrollView);
                PangusoLib.setHorizontalViewOverScroll((HorizontalScrollView)scrollView);
            }
        }
    }

    public final ViewGroup getGuideView()
    {
        ViewGroup group;
        if(activity == null)
            group = null;
        else
            group = (ViewGroup)activity.findViewById(com.welrerio.panguso.R.id.guid_view);
        return group;
    }

    public final ViewGroup getMainWindow()
    {
        ViewGroup group;
        if(activity == null)
            group = null;
        else
            group = (ViewGroup)activity.findViewById(com.welrerio.panguso.R.id.mainwindow);
        return group;
    }

    /**
     * Forces a weather refresh, for example after LoginStateCallback reports a successful login;
     * it is skipped before refresh().
     */
    public final void resumeWeather()
    {
        if(weatherLoader != null)
            weatherLoader.refresh(true);
    }

    public final void updateUserInfo()
    {
        TextView nameView = (TextView)activity.findViewById(com.welrerio.panguso.R.id.home_user_name);
        TextView greetingView = (TextView)activity.findViewById(com.welrerio.panguso.R.id.home_user_greeting);
        // Does nothing unless both the name and greeting views exist, which holds only while the
        // home layout is shown.
        if(nameView != null && greetingView != null)
        {
            UserInfo userinfo = UserInfo.loadUser(activity.getContentResolver());
            // The name is shown only for a stored user with an id while AppConfig says logged in.
            // After LogoutDialogListener clears loggedIn, the no-user text is shown and the
            // greeting line is hidden.
            if(userinfo != null && userinfo.userId != null && AppConfig.getInstance(activity).loggedIn)
            {
                // Prefer the nickname, then the phone number, then the e-mail address
                String s = userinfo.nickname;
                // A null or empty nickname falls back to msisdn, then to email, and finally to ""
                // so the span below never sees null.
                if(s == null || s.length() <= 0)
                {
                    s = userinfo.msisdn;
                }
                if(s == null || s.length() <= 0)
                {
                    s = userinfo.email;
                }
                if(s == null || s.length() <= 0)
                    s = "";
                SpannableString spannablestring = new SpannableString(s);
                // The underline covers the whole name; for "" the span has length zero.
                spannablestring.setSpan(new UnderlineSpan(), 0, s.length(), 0);
                nameView.setText(spannablestring);
                greetingView.setVisibility(0);
            } else
            {
                nameView.setText(com.welrerio.panguso.R.string.account_home_user_greeting_nouser);
                greetingView.setVisibility(8);
            }
        }
    }

}
