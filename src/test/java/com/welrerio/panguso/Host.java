/*
 * Static helpers and Robolectric shadows that tests use to run the app. hostServices, launcher,
 * start and the idle helpers build the manifest's services, pick and start activities and run the
 * main looper in step with real time. The services map and hostedApp are shared state, and start
 * rebuilds them when the application has changed. The dialog, dump and screenshot helpers read
 * what is shown. The nested shadows send TabActivity, TabHost, TabSpec and MediaScannerConnection
 * calls to the real framework code through reflector interfaces, while LocalActivities replaces
 * LocalActivityManager with a lifecycle state machine per embedded activity.
 */
package com.welrerio.panguso;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.welrerio.panguso.view.mainactivity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Accessor;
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
    /**
     * Service instances keyed by manifest class name, from the last hostServices call; service()
     * looks them up here.
     */
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * The application the services were built for; start compares it with the current one to tell
     * when a new application needs its services.
     */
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
        // Skipped when the provider already answers the audio URI, so repeated calls within one
        // test keep the same provider instance.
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
        // Cleared after the old services stop, so each call builds fresh instances.
        services.clear();
        hostedApp = app;
        // GET_SERVICES fills info.services from the manifest; each service is created and bound
        // here once, not when the app calls bindService.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo s : info.services) {
            ComponentName name = new ComponentName(app.getPackageName(), s.name);
            Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
            Intent intent = new Intent().setComponent(name);
            Service service = Robolectric.buildService(cls, intent).create().get();
            services.put(s.name, service);
            // A service whose onBind returns null is created but not registered for bindService.
            IBinder binder = service.onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        // Null when the class is no manifest service or hostServices has not run.
        return (T) services.get(cls.getName());
    }

    /** The activity class the manifest declares as launcher whose name contains {@code hint}. */
    public static Class<? extends Activity> launcher(String hint) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // The first match in the order queryIntentActivities returns wins; the hint is a
        // substring, not an exact name.
        for (ResolveInfo r : found) {
            if (r.activityInfo.name.contains(hint)) {
                return Class.forName(r.activityInfo.name).asSubclass(Activity.class);
            }
        }
        // AppStart catches this to fall back to a class name.
        throw new IllegalStateException("no launcher activity like " + hint);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        // Services are rebuilt only when the application changed, so several starts in one test
        // share them.
        if (hostedApp != RuntimeEnvironment.getApplication()) {
            hostServices();
        }
        // setup takes the activity through create, start, postCreate, resume and visible, then 300
        // ms of looper time lets posted work run.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle(300);
        return controller.get();
    }

    /** The launcher MainActivity started by {@code intent}, once its search bar shows. */
    public static MainActivity main(Intent intent) throws Exception {
        // Unlike start, always rebuilds the services, and asserts that the search bar appears
        // within 5 s.
        hostServices();
        MainActivity main = (MainActivity) start(launcher("MainActivity"), intent);
        org.junit.Assert.assertTrue(idleUntil(() -> main.findViewById(R.id.searchbar_inputbox) != null, 5000));
        return main;
    }

    /** The intent {@code from} starts next for an activity of {@code cls}, waiting for it. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        // Each poll takes one started intent off the queue; intents for other classes are consumed
        // and dropped, and found keeps the first match.
        idleUntil(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        }, 8000);
        // Asserts only after the 8 s wait, so a start that never comes fails with the class name.
        org.junit.Assert.assertNotNull(cls.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /** How many rows the list {@code listId} under {@code parent} shows; 0 without the list or its adapter. */
    public static int rows(View parent, int listId) {
        ListView list = (ListView) parent.findViewById(listId);
        ListAdapter a = list == null ? null : list.getAdapter();
        return a == null ? 0 : a.getCount();
    }

    /** Runs the main looper (and its clock) until {@code done} holds or {@code ms} pass; returns whether it holds. */
    public static boolean idleUntil(BooleanSupplier done, long ms) {
        // Wall-clock deadline; each round runs 20 ms of looper time, checks the condition and
        // sleeps 20 ms, which gives the app's other threads time to post their results.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // the looper's clock moves with real time, so delayed messages run as on a device
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // Checked before the deadline, so a condition that holds after the first step returns
            // true even with ms 0.
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as not done.
                return false;
            }
        }
    }

    public static void idle(long ms) {
        // The condition never holds, so the looper runs for the whole ms.
        idleUntil(() -> false, ms);
    }

    /** The newest showing dialog's window that holds view {@code id} (others, e.g. a new version, may be on top); waits up to 8 s. */
    public static View dialog(int id) {
        idleUntil(() -> dialogHolding(id) != null, 8000);
        View v = dialogHolding(id);
        if (v == null) {
            throw new AssertionError("no dialog with " + id);
        }
        return v;
    }

    /** The newest showing dialog's window that holds view {@code id}, or null. */
    public static View dialogHolding(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the end of the list, the newest dialog first, so the latest window holding
        // the view wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // isShowing skips dialogs that are no longer showing.
            if (d.isShowing() && d.getWindow().getDecorView().findViewById(id) != null) {
                return d.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The newest showing dialog's window whose message contains {@code text}, or null. */
    public static View dialogSaying(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // Only dialogs with a message TextView are checked, and the text matches as a
            // substring.
            TextView m = d.isShowing() ? (TextView) d.getWindow().getDecorView().findViewById(R.id.message) : null;
            if (m != null && m.getText().toString().contains(text)) {
                return d.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The window's view tree, one view a line, with ids, visibility and text. */
    public static String dump(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, "", out);
        return out.toString();
    }

    private static void dump(View v, String indent, StringBuilder out) {
        // A view that is not VISIBLE is left out together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(v.getClass().getSimpleName());
        // Only positive ids are printed, as the resource entry name, or as the raw number when the
        // id has no entry.
        if (v.getId() > 0) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(v.getId());
            }
        }
        // Text is printed in quotes, and only when it is non-empty.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level is indented two spaces more.
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Draws the view (with GraphicsMode NATIVE, real pixels) into target/screens/NAME.png, once its animations have run. */
    public static File screenshot(View view, String name) throws Exception {
        // A view of width 0 is measured and laid out at exactly these sizes: 480 wide, and 800
        // high unless it already has a height.
        int w = view.getWidth() > 0 ? view.getWidth() : 480;
        int h = view.getHeight() > 0 ? view.getHeight() : 800;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // as the window draws frames, a second apart: the first starts the views' (layout) animations,
        // e.g. a list's rows fading in, the next ends them, and the last shows the screen as it then stands
        for (int frame = 0; frame < 3; frame++) {
            if (frame > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
            // Stamps the frame time into the view's attach info by reflection, so animations move
            // on between frames; a view with no attach info is drawn without a stamp.
            Object attachInfo = reflector(ViewReflector.class, view).getAttachInfo();
            if (attachInfo != null) {
                reflector(AttachInfoReflector.class, attachInfo).setDrawingTime(SystemClock.uptimeMillis());
            }
            // Cleared to transparent before each frame, so the file holds only the last drawing.
            bitmap.eraseColor(0);
            view.draw(new Canvas(bitmap));
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @ForType(View.class)
    public interface ViewReflector {
        /**
         * Reads View's private mAttachInfo, which is null while the view is not attached.
         */
        @Accessor("mAttachInfo")
        Object getAttachInfo();
    }

    /** The frame time a window stamps before drawing (View.getDrawingTime, which animations run by). */
    @ForType(className = "android.view.View$AttachInfo")
    public interface AttachInfoReflector {
        @Accessor("mDrawingTime")
        void setDrawingTime(long time);
    }

    /**
     * A TabActivity as on a device: getTabHost() first sets the tab_content layout, so the screen
     * finds android.R.id.tabs (Robolectric's own shadow hands out a TabHost outside the window).
     * Set for all tests in src/test/resources/robolectric.properties, with {@link Tabs}, {@link Tab}
     * and {@link LocalActivities}, so the tabs show their indicators and run their activities.
     */
    @Implements(TabActivity.class)
    public static class TabContent extends ShadowActivityGroup {
        @RealObject
        private TabActivity real;

        @Implementation
        protected TabHost getTabHost() {
            // Calls the real TabActivity.getTabHost through @Direct, past this shadow.
            return reflector(TabActivityReflector.class, real).getTabHost();
        }

        @Override
        @Implementation
        protected Activity getCurrentActivity() {
            // The child the embedded-activity manager reports as current, which LocalActivities
            // tracks as resumed.
            return real.getLocalActivityManager().getCurrentActivity();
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
            // @Static with @Direct runs the framework's own static scanFile.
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
     * A TabHost as on a device: tabs get their indicator views and content (Robolectric's own shadow
     * only lists the specs); getSpecByTag still answers for tests that look at a tab's intent.
     */
    @Implements(TabHost.class)
    public static class Tabs extends ShadowTabHost {
        @RealObject
        private TabHost real;

        /**
         * Every overridden call goes to the real TabHost method, while the class stays a
         * ShadowTabHost for tests that ask for one.
         */
        private TabHostReflector direct() {
            return reflector(TabHostReflector.class, real);
        }

        @Override @Implementation
        protected TabHost.TabSpec newTabSpec(String tag) {
            return direct().newTabSpec(tag);
        }

        @Override @Implementation
        protected void addTab(TabHost.TabSpec tabSpec) {
            direct().addTab(tabSpec);
        }

        @Override @Implementation
        protected void setCurrentTab(int index) {
            direct().setCurrentTab(index);
        }

        @Override @Implementation
        protected void setCurrentTabByTag(String tag) {
            direct().setCurrentTabByTag(tag);
        }

        @Override @Implementation
        protected int getCurrentTab() {
            return direct().getCurrentTab();
        }

        @Override @Implementation
        protected String getCurrentTabTag() {
            return direct().getCurrentTabTag();
        }

        @Override @Implementation
        protected void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
            direct().setOnTabChangedListener(l);
        }

        @Override @Implementation
        protected View getCurrentView() {
            return direct().getCurrentView();
        }

        @Override @Implementation
        protected TabWidget getTabWidget() {
            return direct().getTabWidget();
        }

        @Override
        public TabHost.TabSpec getCurrentTabSpec() {
            // Read from the real mTabSpecs because addTab here skips the parent shadow, whose own
            // list therefore stays empty.
            return direct().getTabSpecs().get(getCurrentTab());
        }

        @Override
        public TabHost.TabSpec getSpecByTag(String tag) {
            // A linear search by tag; null when none matches.
            for (TabHost.TabSpec spec : direct().getTabSpecs()) {
                if (tag.equals(spec.getTag())) {
                    return spec;
                }
            }
            return null;
        }
    }

    @ForType(TabHost.class)
    public interface TabHostReflector {
        @Direct TabHost.TabSpec newTabSpec(String tag);
        @Direct void addTab(TabHost.TabSpec tabSpec);
        @Direct void setCurrentTab(int index);
        @Direct void setCurrentTabByTag(String tag);
        @Direct int getCurrentTab();
        @Direct String getCurrentTabTag();
        @Direct void setOnTabChangedListener(TabHost.OnTabChangeListener l);
        @Direct View getCurrentView();
        @Direct TabWidget getTabWidget();
        @Accessor("mTabSpecs") List<TabHost.TabSpec> getTabSpecs();
    }

    /** A TabSpec as on a device (see {@link Tabs}); it still tells tests the intent its content starts. */
    @Implements(TabHost.TabSpec.class)
    public static class Tab extends ShadowTabHost.ShadowTabSpec {
        @RealObject
        private TabHost.TabSpec real;

        private TabSpecReflector direct() {
            return reflector(TabSpecReflector.class, real);
        }

        @Override @Implementation
        protected String getTag() {
            return direct().getTag();
        }

        @Override @Implementation
        protected TabHost.TabSpec setIndicator(View view) {
            // The parent shadow records the indicator first, then the real method runs and returns
            // the spec for chaining.
            super.setIndicator(view);
            return direct().setIndicator(view);
        }

        @Override @Implementation
        protected TabHost.TabSpec setIndicator(CharSequence label) {
            super.setIndicator(label);
            return direct().setIndicator(label);
        }

        @Override @Implementation
        protected TabHost.TabSpec setIndicator(CharSequence label, Drawable icon) {
            super.setIndicator(label, icon);
            return direct().setIndicator(label, icon);
        }

        @Override @Implementation
        protected TabHost.TabSpec setContent(Intent intent) {
            super.setContent(intent);
            return direct().setContent(intent);
        }

        @Override @Implementation
        protected TabHost.TabSpec setContent(TabHost.TabContentFactory factory) {
            // Factory content goes only to the real spec; the parent shadow keeps no record of it.
            return direct().setContent(factory);
        }

        @Override @Implementation
        protected TabHost.TabSpec setContent(int viewId) {
            super.setContent(viewId);
            return direct().setContent(viewId);
        }
    }

    @ForType(TabHost.TabSpec.class)
    public interface TabSpecReflector {
        @Direct String getTag();
        @Direct TabHost.TabSpec setIndicator(View view);
        @Direct TabHost.TabSpec setIndicator(CharSequence label);
        @Direct TabHost.TabSpec setIndicator(CharSequence label, Drawable icon);
        @Direct TabHost.TabSpec setContent(Intent intent);
        @Direct TabHost.TabSpec setContent(TabHost.TabContentFactory factory);
        @Direct TabHost.TabSpec setContent(int viewId);
    }

    /**
     * The activities an ActivityGroup (a TabActivity's tabs) holds, as on a device: each starts with its
     * Intent inside the group, child of it (its window has no title of its own and goes into the tab's
     * content), is created and started with the group, resumed with it, paused when another tab shows
     * (single mode), and stopped and destroyed with the group. Android's LocalActivityManager drives
     * them through ActivityThread records Robolectric lacks; Robolectric's ActivityController runs the
     * same steps here.
     */
    @Implements(LocalActivityManager.class)
    public static class LocalActivities {
        /**
         * State codes shared by the group and each embedded activity; INITIALIZING means no
         * controller has been built yet.
         */
        private static final int INITIALIZING = 1;
        private static final int CREATED = 2;
        private static final int STARTED = 3;
        private static final int RESUMED = 4;
        private static final int DESTROYED = 5;

        private Activity parent;
        /**
         * In single mode at most one child is resumed, and resumed tracks it; otherwise resumed
         * stays null.
         */
        private boolean singleMode;
        /**
         * Insertion order, so dispatch and destroy walk children in the order their ids were first
         * added.
         */
        private final Map<String, Embedded> activities = new LinkedHashMap<>();
        private Embedded resumed;
        /**
         * The group's own state, set by the dispatch calls; children started later are brought up
         * to it.
         */
        private int state = INITIALIZING;
        /**
         * Turned on once the group pauses while finishing; later pauses then mark children
         * finished.
         */
        private boolean finishing;

        private static final class Embedded {
            final String id;
            Intent intent;
            ActivityInfo info;
            ActivityController<? extends Activity> controller;
            /**
             * Saved state from dispatchCreate or saveInstanceState, handed to the next create and
             * then dropped.
             */
            Bundle instanceState;
            int state = INITIALIZING;

            Embedded(String id) {
                this.id = id;
            }

            /**
             * Null once the child is destroyed, because destroy clears the controller.
             */
            Activity activity() {
                return controller == null ? null : controller.get();
            }

            Window window() {
                return controller == null ? null : controller.get().getWindow();
            }
        }

        @Implementation
        protected void __constructor__(Activity parent, boolean singleMode) {
            this.parent = parent;
            this.singleMode = singleMode;
        }

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            // A startActivity before dispatchCreate is rejected, as the framework rejects it.
            if (state == INITIALIZING) {
                throw new IllegalStateException("Activities can't be added until the containing group has been created.");
            }
            Embedded r = activities.get(id);
            ActivityInfo info = resolve(intent);
            // In single mode, a different shown child is moved down to STARTED first, but only
            // while the group is resumed.
            if (singleMode && resumed != null && resumed != r && state == RESUMED) {
                moveToState(resumed, STARTED);
            }
            if (r == null) {
                r = new Embedded(id);
                activities.put(id, r);
            } else if (r.controller != null) {
                // A running child is reused only for the same class and package.
                if (info.name.equals(r.info.name) && info.packageName.equals(r.info.packageName)) {
                    // A launch mode other than standard, or the SINGLE_TOP flag, delivers the
                    // intent as a new intent to the running instance.
                    boolean newIntent = info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                            || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                    // A standard child is also kept when the intent filter-equals its last one and
                    // CLEAR_TOP is unset; otherwise it is destroyed as finishing and rebuilt
                    // below.
                    if (newIntent || (r.intent.filterEquals(intent) && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0)) {
                        if (newIntent) {
                            r.controller.newIntent(intent);
                        }
                        r.intent = intent;
                        // Brings the reused child up to the group's state.
                        moveToState(r, state);
                        if (singleMode) {
                            resumed = r;
                        }
                        return r.window();
                    }
                }
                destroy(r, true);
            }
            r.intent = intent;
            r.info = info;
            // Reset so moveToState builds a new controller.
            r.state = INITIALIZING;
            moveToState(r, state);
            if (singleMode) {
                resumed = r;
            }
            return r.window();
        }

        private ActivityInfo resolve(Intent intent) {
            // Resolved through the parent's package manager, so the child must be declared in the
            // manifest.
            ResolveInfo found = parent.getPackageManager().resolveActivity(intent, 0);
            if (found == null) {
                throw new ActivityNotFoundException("Unable to find explicit activity class " + intent.getComponent()
                        + "; have you declared this activity in your AndroidManifest.xml?");
            }
            return found.activityInfo;
        }

        /**
         * Moves one child toward desired through its ActivityController and records r.state. A new
         * child is built and brought to STARTED, or to RESUMED, in one call. An existing child
         * moves only among CREATED, STARTED and RESUMED, and DESTROYED is left alone.
         */
        private void moveToState(Embedded r, int desired) {
            if (r.state == INITIALIZING) {
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(r.info.name).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                r.controller = Robolectric.buildActivity(cls, r.intent);
                Activity child = r.controller.get();
                // Parent set in both the real field and the shadow before create, so the child
                // sees itself as embedded from onCreate on.
                reflector(ActivityReflector.class, child).setParent(parent);
                shadowOf(child).setParent(parent);
                // The child's window is nested in the group's window.
                child.getWindow().setContainer(parent.getWindow());
                r.controller.create(r.instanceState);
                if (!child.isFinishing()) {
                    r.controller.start().postCreate(r.instanceState);
                }
                // Saved state is used only once.
                r.instanceState = null;
                r.state = STARTED;
                // A new child goes to STARTED even for a desired CREATED, and further only when
                // RESUMED is asked for.
                if (desired == RESUMED) {
                    r.controller.resume();
                    r.state = RESUMED;
                }
                return;
            }
            // E.g. RESUMED to CREATED pauses and then stops, and CREATED to RESUMED restarts and
            // then resumes; a desired state equal to the current one does nothing.
            switch (r.state) {
                case CREATED:
                    if (desired == STARTED) {
                        r.controller.restart();
                        r.state = STARTED;
                    }
                    if (desired == RESUMED) {
                        r.controller.restart().resume();
                        r.state = RESUMED;
                    }
                    break;
                case STARTED:
                    if (desired == RESUMED) {
                        r.controller.resume();
                        // Resuming drops the saved state; saveInstanceState saves a resumed child
                        // afresh.
                        r.instanceState = null;
                        r.state = RESUMED;
                    }
                    if (desired == CREATED) {
                        r.controller.stop();
                        r.state = CREATED;
                    }
                    break;
                case RESUMED:
                    if (desired == STARTED) {
                        pause(r);
                        r.state = STARTED;
                    }
                    if (desired == CREATED) {
                        pause(r);
                        r.controller.stop();
                        r.state = CREATED;
                    }
                    break;
                default:
                    break;
            }
        }

        /** Pauses it; once the group finishes, its activities pause as finishing too. */
        private void pause(Embedded r) {
            if (finishing) {
                // mFinished is set before onPause, so isFinishing is true inside it.
                reflector(ActivityReflector.class, r.activity()).setFinished(true);
            }
            r.controller.pause();
        }

        private Window destroy(Embedded r, boolean finish) {
            Window window = r.window();
            if (r.controller != null) {
                // Brought down to CREATED first, so destroy runs after pause and stop.
                moveToState(r, CREATED);
                if (finish) {
                    reflector(ActivityReflector.class, r.activity()).setFinished(true);
                }
                r.controller.destroy();
            }
            r.controller = null;
            // Without finish, the saved state stays for a later start of the same id.
            if (finish) {
                r.instanceState = null;
            }
            r.state = DESTROYED;
            return window;
        }

        /**
         * Returns the child's window from before the destroy, or null for an unknown id.
         */
        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            Embedded r = activities.get(id);
            Window window = null;
            if (r != null) {
                window = destroy(r, finish);
                if (finish) {
                    // Only a finishing destroy forgets the id; otherwise the entry stays as
                    // DESTROYED, and a later startActivity rebuilds it from its kept state.
                    activities.remove(id);
                }
            }
            return window;
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // Always null outside single mode, since only single mode sets resumed.
            return resumed == null ? null : resumed.activity();
        }

        @Implementation
        protected String getCurrentId() {
            return resumed == null ? null : resumed.id;
        }

        @Implementation
        protected Activity getActivity(String id) {
            Embedded r = activities.get(id);
            return r == null ? null : r.activity();
        }

        @Implementation
        protected void dispatchCreate(Bundle states) {
            // Restored states are parked by id in entries without controllers, and startActivity
            // uses them when it starts that id.
            if (states != null) {
                for (String id : states.keySet()) {
                    Embedded r = activities.get(id);
                    if (r == null) {
                        r = new Embedded(id);
                        activities.put(id, r);
                    }
                    r.instanceState = states.getBundle(id);
                }
            }
            // Children can be started from here on.
            state = CREATED;
        }

        @Implementation
        protected Bundle saveInstanceState() {
            // Null with no children; with children but nothing to save, an empty Bundle.
            Bundle states = null;
            for (Embedded r : activities.values()) {
                if (states == null) {
                    states = new Bundle();
                }
                // Children that are resumed or already hold state save afresh; the others keep
                // what they had.
                if ((r.instanceState != null || r.state == RESUMED) && r.controller != null) {
                    Bundle childState = new Bundle();
                    r.controller.saveInstanceState(childState);
                    r.instanceState = childState;
                }
                if (r.instanceState != null) {
                    states.putBundle(r.id, r.instanceState);
                }
            }
            return states;
        }

        @Implementation
        protected void dispatchResume() {
            // The group state is set first, so children started later come up resumed.
            state = RESUMED;
            if (singleMode) {
                if (resumed != null) {
                    moveToState(resumed, RESUMED);
                }
            } else {
                for (Embedded r : new ArrayList<>(activities.values())) {
                    moveToState(r, RESUMED);
                }
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            // finishing is only ever turned on here, never off.
            if (finishing) {
                this.finishing = true;
            }
            state = STARTED;
            if (singleMode) {
                if (resumed != null) {
                    moveToState(resumed, STARTED);
                }
            } else {
                for (Embedded r : new ArrayList<>(activities.values())) {
                    moveToState(r, STARTED);
                }
            }
        }

        @Implementation
        protected void dispatchStop() {
            state = CREATED;
            // Stop reaches every child, in single mode as well.
            for (Embedded r : new ArrayList<>(activities.values())) {
                moveToState(r, CREATED);
            }
        }

        @Implementation
        protected HashMap<String, Object> dispatchRetainNonConfigurationInstance() {
            HashMap<String, Object> instances = null;
            for (Embedded r : activities.values()) {
                // Children without a controller are skipped; the map is null when no child retains
                // anything.
                Object instance = r.activity() == null ? null : r.activity().onRetainNonConfigurationInstance();
                if (instance != null) {
                    if (instances == null) {
                        instances = new HashMap<>();
                    }
                    instances.put(r.id, instance);
                }
            }
            return instances;
        }

        @Implementation
        protected void removeAllActivities() {
            // Destroys every child as finishing and forgets all ids.
            dispatchDestroy(true);
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (Embedded r : new ArrayList<>(activities.values())) {
                // With finishing false, each child keeps its saved state in its entry, but
                // clearing the map then drops the entries as well.
                destroy(r, finishing);
            }
            activities.clear();
        }
    }

    /**
     * Writes the private Activity fields mParent and mFinished directly.
     */
    @ForType(Activity.class)
    public interface ActivityReflector {
        @Accessor("mParent")
        void setParent(Activity parent);

        @Accessor("mFinished")
        void setFinished(boolean finished);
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
