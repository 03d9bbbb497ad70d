package com.lanravo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.android.shellgame.example.ExampleGameActivity;
import com.lanravo.storage.LanravoPreferences;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.LanravoServer;

/**
 * The Android host's part under Robolectric: starts the game server stand-in, the manifest's
 * providers, and the activities the SDK starts, one after another, as the system would.
 */
public final class Host {

    public final LanravoServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();

    /** The SDK's singletons, which live as long as the app's process. */
    private static final String[][] PROCESS_STATICS = {
            {"com.lanravo.LanravoApplicationDelegate", "mLanravoApplicationDelegate"},
            {"com.lanravo.util.AbortObserver", "mAbortObserver"},
            {"com.lanravo.LanravoControlCenter", "mControlCenter"},
            {"com.lanravo.activity.home.HomeActivity", "sHomeActivity"},
            {"com.lanravo.activity.home.HomeActivity", "sReactInstanceManager"},
            {"com.lanravo.activity.home.HomeActivity", "sHasCheckedWelcomeBack"},
            {"com.lanravo.activity.home.HomeActivity", "sShouldCheckWelcomeBack"},
            {"com.lanravo.storage.LanravoPreferences", "sInstance"},
            {"com.lanravo.storage.LanravoUserPreferences", "sInstance"},
            {"com.lanravo.api.ApiCommon", "sInstance"},
            {"com.lanravo.util.LoginUtil", "mInstance"},
            {"com.lanravo.db.LanravoDBHelper", "sInstance"},
            {"com.lanravo.sso.AccountAuthController", "mInstance"},
            {"com.lanravo.react.modules.LanravoModule", "sInstance"},
            {"com.lanravo.sso.LanravoAccount.LanravoAccountManager", "instance"},
            {"com.lanravo.util.music.LanravoAudioController", "instance"},
            {"com.lanravo.react.modules.ReactStyleManagerModule", "mThemeMap"},
            {"com.lanravo.util.LocationUtils", "sLastLocation"},
            // its own Picasso: a load an earlier test left under way has its decoding counted by that test's clock
            // and its transformation by this one's, which kills the statistics thread Picasso's loads report to
            {"com.squareup.picasso.Picasso", "singleton"},
    };

    public Host() {
        this(0);
    }

    /**
     * Each Host is a new app process: a test's Application with none of an earlier test's
     * singletons, and a game server stand-in on the port (0: a free one) that the SDK talks to.
     */
    public Host(int port) {
        newProcess();
        com.lanravo.context.LanravoContext.clearCurrentMatch();
        if (System.getenv("HOST_LOG") != null) {  // HOST_LOG=1 mvn test: the SDK's log on stdout
            if (!LanravoPreferences.instance(app).getLoggingStatus()) LanravoPreferences.instance(app).toggleLoggingStatus();
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        server = new LanravoServer(port);
        try {
            server.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        try {  // an earlier test of the JVM initialised the lifecycle dispatcher for its own Application
            java.lang.reflect.Field dispatcher = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            dispatcher.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicBoolean) dispatcher.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // the device's id, which the saved accounts on the device are encrypted with
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        // the example game's package is a test app's, so the server url may point at this server
        LanravoPreferences.instance(app).setServerUrl(server.getUrl());
    }

    public <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).pause();
        }
        mStack.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /** The game's Play (the player allows storage), then the first screen the SDK opens. */
    public Activity play() {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(start(ExampleGameActivity.class, new Intent()), "Play");
        return follow();
    }

    /** The game's Play: LoadingActivity, then the screen it opens. */
    public Activity launch() {
        org.junit.Assert.assertEquals(com.lanravo.activity.LoadingActivity.class, play().getClass());
        return follow();
    }

    /** The game's Play, then each screen the SDK opens up to the home screen. */
    public HomeActivity playToHome() {
        Activity screen = play();
        while (!(screen instanceof HomeActivity)) {
            screen = follow();
        }
        return (HomeActivity) screen;
    }

    /** Waits for the home screen to show a fragment of the type in its contents. */
    @SuppressWarnings("unchecked")
    public <T extends androidx.fragment.app.Fragment> T shown(HomeActivity home, Class<T> type) {
        waitFor(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(com.lanravo.R.id.contents_container)));
        return (T) home.getSupportFragmentManager().findFragmentById(com.lanravo.R.id.contents_container);
    }

    /** Waits for the dialog fragment with the tag to show its dialog. */
    public android.app.Dialog shownDialog(HomeActivity home, String tag) {
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) instanceof androidx.fragment.app.DialogFragment
                && ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Starts the activity the SDK asked for last, waiting for it up to ten seconds. */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        for (Intent later; (later = shadowOf(app).getNextStartedActivity()) != null; ) {
            next[0] = later;
        }
        try {
            return start((Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper, and the services started meanwhile, as the system would. */
    @SuppressWarnings("unchecked")
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Delivers an FCM message to the app's messaging service, as Firebase does once it has received one. */
    public void push(java.util.Map<String, String> data) {
        android.os.Bundle message = new android.os.Bundle();
        data.forEach(message::putString);
        Robolectric.buildService(com.lanravo.push.PushListenerService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(message));
        idle();
    }

    /** Runs the work enqueued to JobIntentServices (test classes with @Config(shadows = Host.JobWork.class)). */
    @SuppressWarnings("unchecked")
    public void runJobs() {
        while (!JobWork.ENQUEUED.isEmpty()) {
            android.util.Pair<android.app.job.JobInfo, android.app.job.JobWorkItem> job = JobWork.ENQUEUED.remove(0);
            try {
                Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(
                        job.first.getService().getClassName())).create().get();
                java.lang.reflect.Method onHandleWork = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                onHandleWork.invoke(service, job.second.getIntent());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The job scheduler, keeping the work enqueued for a job as the system hands it to the job's service. */
    @org.robolectric.annotation.Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobWork extends org.robolectric.shadows.ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<android.util.Pair<android.app.job.JobInfo, android.app.job.JobWorkItem>> ENQUEUED = new ArrayList<>();

        @org.robolectric.annotation.Implementation
        @Override
        public int enqueue(android.app.job.JobInfo job, android.app.job.JobWorkItem work) {
            ENQUEUED.add(android.util.Pair.create(job, work));
            return super.enqueue(job, work);
        }
    }

    /** The activity and the texts it shows, as the example prints each screen. */
    public static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(root(activity), texts);
        return activity.getClass().getSimpleName() + " " + texts;
    }

    /** Clicks the view of the activity that shows the text. */
    public static void click(Activity activity, String text) {
        View view = find(root(activity), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + screen(activity));
        }
        view.performClick();
    }

    /** The dialog shown last and the texts it shows. */
    public static String dialog() {
        List<String> texts = new ArrayList<>();
        collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** Clicks the view of the dialog shown last that shows the text, or its nearest parent that takes clicks. */
    public static void clickDialog(String text) {
        View view = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + dialog());
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View root(Activity activity) {
        View game = activity.findViewById(ExampleGameActivity.GAME_VIEW_ID);
        return game != null ? game : activity.getWindow().getDecorView();
    }

    /** The view of the type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The React Native context of the home screen, where the JS would call the native modules. */
    public static ReactContext react(HomeActivity home) {
        try {
            java.lang.reflect.Field manager = HomeActivity.class.getDeclaredField("sReactInstanceManager");
            manager.setAccessible(true);
            return ((ReactInstanceManager) manager.get(null)).getCurrentReactContext();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The names of the native modules registered on the home screen's React Native host. */
    public String reactModules(HomeActivity home) {
        try {
            java.lang.reflect.Field modules = ReactContext.class.getDeclaredField("mNativeModules");
            modules.setAccessible(true);
            List<String> names = new ArrayList<>();
            for (Object module : ((java.util.Map<?, ?>) modules.get(react(home))).values()) {
                names.add(((NativeModule) module).getName());
            }
            return names.toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Recreates the top activity, as turning the device does; the new instance. */
    public Activity recreate() {
        return mStack.get(mStack.size() - 1).recreate().get();
    }

    /** Finishes every activity started so far, as leaving the app does. */
    public void finishAll() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity activity = mStack.get(i).get();
            if (!activity.isDestroyed()) {
                activity.finish();
                if (i == mStack.size() - 1) {
                    mStack.get(i).pause();  // the others were paused when the next one started
                }
                mStack.get(i).stop().destroy();
            }
        }
        mStack.clear();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the finished screens started is dropped with them
        }
        idle();
    }

    /**
     * The app installed anew on the same device: a new process without the app's data (preferences,
     * databases, files); shared storage stays.
     */
    public void reinstall() {
        finishAll();
        java.io.File[] prefs = new java.io.File(app.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        for (int i = 0; prefs != null && i < prefs.length; i++) {
            app.getSharedPreferences(prefs[i].getName().replace(".xml", ""), 0).edit().clear().commit();
        }
        for (String database : app.databaseList()) {
            app.deleteDatabase(database);
        }
        deleteAll(app.getFilesDir());
        newProcess();
        LanravoPreferences.instance(app).setServerUrl(server.getUrl());
    }

    /** The SDK's singletons and flags as a new process has them. */
    private static void newProcess() {
        try {
            for (String[] field : PROCESS_STATICS) {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void deleteAll(java.io.File file) {
        java.io.File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
            children[i].delete();
        }
    }

    /**
     * The system kills the app's process: its activities and singletons go, and what starts next runs
     * in a new process (same disk, same game server stand-in).
     */
    public void restartProcess() {
        finishAll();
        androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().removeObserver(com.lanravo.util.AbortObserver.getInstance());
        newProcess();
        com.lanravo.context.LanravoContext.clearCurrentMatch();
    }

    public void stop() {
        // the SDK's requests under way end on this test's main looper, not on a later test's
        waitFor(() -> !requesting());
        server.stop();
    }

    /** Whether a request of the SDK's is under way: Retrofit names its thread after the request it runs. */
    public static boolean requesting() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle"));
    }
}
