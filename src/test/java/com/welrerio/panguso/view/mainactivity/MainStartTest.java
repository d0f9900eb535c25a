/*
 * Starts the app through the launcher activity and checks the first run. The home screen appears,
 * a token is stored in the "TranscodeServer" preferences, the guide view stays up until start_view
 * is clicked, and the home screen then shows weather for a city.
 */
package com.welrerio.panguso.view.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIns;
import unnamed.Base64Codec;

/**
 * The launcher binds BkService, and once it is bound the home screen appears; on a first start
 * the guide shows until get_token has answered, and the home screen gets the weather.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void launcherShowsHomeScreenAndStoresToken() throws Exception {
        // Host.launcher resolves the class by its name; Host.start launches it with a plain
        // ACTION_MAIN intent, and the result is cast to MainActivity.
        Class<? extends Activity> cls = Host.launcher("MainActivity");
        MainActivity main = (MainActivity) Host.start(cls, new Intent(Intent.ACTION_MAIN));
        // The result of this wait is not asserted; the assertion that follows checks the search
        // box instead.
        Host.idleUntil(() -> main.findViewById(R.id.home_user_line) != null, 5000);
        assertNotNull("home screen shown", main.findViewById(R.id.searchbar_inputbox));
        // The token has to be stored as a non-empty string under that key within 5000.
        assertTrue(Host.idleUntil(() -> main.getSharedPreferences("TranscodeServer", 0)
                .getString("2.1.10085", "").length() > 0, 5000));
        // requests are signed with the key the token decodes to
        assertNotNull(Base64Codec.decode(main.getSharedPreferences("TranscodeServer", 0).getString("2.1.10085", "")));
        // The guide stays visible on a first start until start_view is clicked, after which it is
        // gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.guid_view).getVisibility());
        main.findViewById(R.id.start_view).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.guid_view).getVisibility());
        // The first city of the city list gets its weather and day info
        assertTrue(Host.idleUntil(() -> ((android.widget.TextView) main.findViewById(R.id.home_weather_city))
                .getText().length() > 0 && ((android.widget.TextView) main.findViewById(R.id.home_weather_condition))
                .getText().toString().trim().length() > 0, 8000));
    }
}
