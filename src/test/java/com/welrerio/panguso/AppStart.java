package com.welrerio.panguso;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandIns;

/**
 * The start command (build/start.sh): starts the stand-in servers, then the launcher activity that the
 * manifest declares (-Dstart.launcher=MainActivity or MobileMusicTabHostActivity), as a user's tap on its
 * icon does; prints the screen's view tree and writes target/screens/start.png.
 * Not named *Test, so the test run leaves it to the start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandIns.start();
        Class<? extends Activity> launcher = Host.launcher(System.getProperty("start.launcher", "MainActivity"));
        Activity activity = Host.start(launcher, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Host.idle(Long.getLong("start.wait", 3000L));
        System.out.println(Host.dump(activity.getWindow().getDecorView()));
        System.out.println("screenshot: " + Host.screenshot(activity.getWindow().getDecorView(), "start").getAbsolutePath());
    }
}
