/*
 * Checks the client info screen's version line and the manifest receiver that reacts to a package
 * removal. The version test starts ClientInfoActivity through Host and compares its TextView with
 * the three InitServiceInfo versions joined by hyphens. The receiver tests build PACKAGE_REMOVED
 * intents, hand each one to the single receiver the manifest declares for it, and then read the
 * next activity the application was asked to start.
 */
package com.welrerio.panguso.mobilemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Version info; uninstall together with the market client (the PACKAGE_REMOVED broadcast,
 * which Robolectric does not deliver from the app itself, goes to the manifest's receiver).
 */
@RunWith(RobolectricTestRunner.class)
public class ClientAndReceiversTest {

    @Test
    public void clientInfoShowsTheVersions() throws Exception {
        Host.hostServices();
        ClientInfoActivity info = Host.start(ClientInfoActivity.class, new Intent());
        // For versions P, O and C, the expected text is "P-O-C".
        assertEquals(InitServiceInfo.PLATFORM_VERSION + "-" + InitServiceInfo.OMS_VERSION + "-"
                + InitServiceInfo.CLIENT_VERSION,
                ((TextView) info.findViewById(R.id.version_info)).getText().toString());
    }

    /**
     * Builds a removal broadcast whose data is a package: URI naming pkg; EXTRA_DATA_REMOVED
     * carries whether the package's data was removed as well.
     */
    private static Intent removed(String pkg, boolean withData) {
        return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_DATA_REMOVED, withData);
    }

    /** Hands the broadcast to the receivers the manifest registers for it. */
    private static void deliver(Application app, Intent intent) {
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        // Exactly one receiver must match, so a filter that stops matching or a second
        // registration fails here instead of passing silently.
        assertEquals(1, receivers.size());
        // onReceive is called directly on the test thread, with the application as its context.
        receivers.get(0).onReceive(app, intent);
    }

    @Test
    public void removingTheMarketWithItsDataAsksToUninstallThisApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The market client's package removed together with its data: the receiver must start
        // ACTION_DELETE aimed at this app's own package.
        deliver(app, removed("com.aspire.mm", true));
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + app.getPackageName(), delete.getDataString());
    }

    @Test
    public void otherRemovalsAreIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        // Removal without data, and removal of an unrelated package even with data, both start
        // nothing; both the flag and the package name must match.
        deliver(app, removed("com.aspire.mm", false));
        deliver(app, removed("com.example.other", true));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
