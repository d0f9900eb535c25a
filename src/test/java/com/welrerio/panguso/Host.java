package com.welrerio.panguso;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import stubs.media.MediaProvider;

/**
 * What Android does for the app under Robolectric: binds the services the manifest declares (Robolectric
 * itself hands bindService no binder), starts the launcher activity the manifest names, runs the main
 * looper while the app's threads talk to the stand-in servers, and shows what the screen holds.
 */
public final class Host {
    private static final Map<String, Service> services = new HashMap<>();
    private static Application hostedApp;

    private Host() {
    }

    /**
     * Creates each service the manifest declares, as bindService would, and hands its binder on; from
     * the first call of each test on, the device's media store stand-in answers content://media (in place
     * of Robolectric's own, which has no audio, album, artist, genre or playlist tables and scans nothing).
     */
    public static void hostServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!(ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) instanceof MediaProvider)) {
            Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }
        for (Service old : services.values()) {
            try {
                old.onDestroy();  // the previous test's services stop, as Android stops them with their app
            } catch (RuntimeException e) {
                // already torn down with the previous application
            }
        }
        services.clear();
        hostedApp = app;
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo s : info.services) {
            ComponentName name = new ComponentName(app.getPackageName(), s.name);
            Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
            Intent intent = new Intent().setComponent(name);
            Service service = Robolectric.buildService(cls, intent).create().get();
            services.put(s.name, service);
            IBinder binder = service.onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        return (T) services.get(cls.getName());
    }

    /** The activity class the manifest declares as launcher whose name contains {@code hint}. */
    public static Class<? extends Activity> launcher(String hint) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo r : found) {
            if (r.activityInfo.name.contains(hint)) {
                return Class.forName(r.activityInfo.name).asSubclass(Activity.class);
            }
        }
        throw new IllegalStateException("no launcher activity like " + hint);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        if (hostedApp != RuntimeEnvironment.getApplication()) {
            hostServices();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle(300);
        return controller.get();
    }

    /** Runs the main looper (and its clock) until {@code done} holds or {@code ms} pass; returns whether it holds. */
    public static boolean idleUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // the looper's clock moves with real time, so delayed messages run as on a device
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void idle(long ms) {
        idleUntil(() -> false, ms);
    }

    /** The window's view tree, one view a line, with ids, visibility and text. */
    public static String dump(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, "", out);
        return out.toString();
    }

    private static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Draws the view (with GraphicsMode NATIVE, real pixels) into target/screens/NAME.png. */
    public static File screenshot(View view, String name) throws Exception {
        int w = view.getWidth() > 0 ? view.getWidth() : 480;
        int h = view.getHeight() > 0 ? view.getHeight() : 800;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A TabActivity as on a device: getTabHost() first sets the tab_content layout, so the screen
     * finds android.R.id.tabs (Robolectric's own shadow hands out a TabHost outside the window).
     * Use with @Config(shadows = Host.TabContent.class).
     */
    @Implements(TabActivity.class)
    public static class TabContent extends ShadowActivityGroup {
        @RealObject
        private TabActivity real;

        @Implementation
        protected TabHost getTabHost() {
            return reflector(TabActivityReflector.class, real).getTabHost();
        }
    }

    /**
     * MediaScannerConnection.scanFile as SDK 35 runs it: each file goes to the media store's scan_file
     * call on a background thread, then the listener hears of it (Robolectric's own shadow only notes
     * the paths). Set for all tests in src/test/resources/robolectric.properties.
     */
    @Implements(MediaScannerConnection.class)
    public static class MediaScan {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            reflector(MediaScanReflector.class).scanFile(context, paths, mimeTypes, callback);
        }
    }

    @ForType(MediaScannerConnection.class)
    public interface MediaScanReflector {
        @Static
        @Direct
        void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback);
    }

    @ForType(TabActivity.class)
    public interface TabActivityReflector {
        @Direct
        TabHost getTabHost();
    }

    /**
     * SMS as on a phone with one SIM: SmsManager.divideMessage asks the platform's SMS service for
     * the subscription, which Robolectric lacks; the default SMS subscription answers instead.
     * Set for all tests in src/test/resources/robolectric.properties.
     */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        @Implementation
        protected int getSubscriptionId() {
            return SubscriptionManager.getDefaultSmsSubscriptionId();
        }
    }
}
