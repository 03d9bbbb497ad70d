/*
 * Launches the game activity for the current match and later leaves it, taking one of two paths
 * depending on whether preferences mark the game as Unity. startGame either hands off to
 * startUnityActivity and sends Unity messages, or builds an explicit intent carrying the match
 * data and also notifies a Cordova delegate through reflection. modifyPackage turns the configured
 * class names into loadable component class names for both the launch and exit paths. A static
 * semaphore links startGame, waitForGame and gameIsReady so that a waiting thread is blocked until
 * the game reports it is ready.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.storage.LanravoPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

public class GameUtils {

    /**
     * modifyPackage falls back to this class name when no activity class name is configured.
     */
    private static final String    defaultUnityPlayerActivity = "com.unity3d.player.UnityPlayerActivity";
    /**
     * The semaphore starts with zero permits, so the first waitForGame call blocks until
     * gameIsReady releases one.
     */
    private static       Semaphore sSemaphore                 = new Semaphore(0);

    public static void startGame(Activity activity) {
        LanravoPreferences preferences = LanravoPreferences.instance(activity);
        // Any permits left over from an earlier match are discarded here, so a stale gameIsReady
        // call cannot let the next waitForGame return at once.
        sSemaphore.drainPermits();
        if (preferences.isUnity()) {
            ContraUtils.log("GameUtils", "i", "startGame, is Unity, finish activity");
            // The current activity is finished before the Unity activity starts, and the two Unity
            // messages are sent only after that start call.
            activity.finish();
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

            ContraUtils.log("GameUtils", "d", "startGame, call startMatch to start replay");

            ContraUtils.log("GameUtils", "d", "startGame, startActivity with Intent");
            startUnityActivity(activity);
            // The match info is serialized to JSON with Gson and sent first; a separate "started"
            // message with an empty payload follows.
            UnityUtils.sendUnityMessage(activity,
                    "LanravoDelegate",
                    "OnMatchWillBegin",
                    new Gson().toJson(Lanravo.getMatchInfo(activity)));
            UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "LanravoMatchStarted", "");
        } else {
            Intent intent = new Intent();
            // The component's package comes from preferences, and its class name is resolved by
            // modifyPackage, for example from a relative ".Main" name.
            intent.setComponent(new ComponentName(preferences.getGameActivityPackageName(),
                    modifyPackage(preferences.getGameActivityPackageName(),
                            preferences.getGameActivityClassName())));
            intent.putExtra("com.lanravo.sdk.START_MATCH", true);
            intent.putExtra("com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG", true);
            intent.putExtra("com.lanravo.sdk.MATCH_DATA", LanravoContext.getCurrentMatch());
            intent.putExtra("com.lanravo.sdk.LANDSCAPE_GAME_ORIENTATION", preferences.hasLandscapeGamePresentationOrientation());


            // On this path replay always starts before the game activity launches, whereas the
            // Unity path starts it only when recording is enabled.
            ReplayUtil.startReplay(activity, LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            activity.finish();
            // The Cordova delegate is notified after the launch and finish calls. Reflection only
            // finds a public onMatchWillBegin(String), and any lookup or invocation failure is
            // printed and ignored.
            if (preferences.isCordova()) {
                String json = new Gson().toJson(Lanravo.getMatchInfo(activity));
                Object cordovaDelegate = preferences.getCordovaDelegateClass();
                Class<?> cordovaDelegateClass = cordovaDelegate.getClass();
                try {
                    Method methodOnMatchWillBegin = cordovaDelegateClass.getMethod("onMatchWillBegin", String.class);
                    methodOnMatchWillBegin.invoke(cordovaDelegate, json);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Given a package name and a full class name, return a full class name to use
     * in constructing our component. Falls back to the Unity player activity when
     * no class name is given.
     */
    public static String modifyPackage(String defaultPackage, String className) {
        // Candidates are checked in order. Null or empty gives the Unity default. A loadable name
        // is kept as is. A leading-dot name is prefixed with the package if that result loads.
        // Anything else is joined with a dot, e.g. "com.game" with "MainActivity" that does not
        // load gives "com.game.MainActivity".
        String returnClass = className;
        if (className == null || className.isEmpty()) {
            returnClass = defaultUnityPlayerActivity;
        } else if (classExists(className)) {
            returnClass = className;
        } else if (className != null && className.length() > 0 && className.charAt(0) == '.' && classExists(defaultPackage + className)) {
            returnClass = defaultPackage + className;
        } else {
            returnClass = defaultPackage + "." + className;
        }

        return returnClass;
    }

    /**
     * Returns the game activity class name, using the Unity activity name when running
     * in Unity and no game activity class is configured.
     */
    public static String getGameActivityClassName(Context context){
        LanravoPreferences preferences = LanravoPreferences.instance(context);
        ComponentName name;
        if (preferences.isUnity()) {
            String unityActivityClass;
            // A Unity game with no configured class asks UnityUtils for the activity name. The
            // other branch passes the configured value as it is, so an empty value there also ends
            // up as the Unity default through modifyPackage.
            if (preferences.getGameActivityClassName() == null || "".equals(preferences.getGameActivityClassName())) {
                unityActivityClass = UnityUtils.getUnityActivityName(context);
            } else {
                unityActivityClass = preferences.getGameActivityClassName();
            }
            name = new ComponentName(preferences.getGameActivityPackageName(),
                    modifyPackage(preferences.getGameActivityPackageName(),unityActivityClass));
        } else {
            name = new ComponentName(preferences.getGameActivityPackageName(),
                    modifyPackage(preferences.getGameActivityPackageName(),preferences.getGameActivityClassName()));

        }
        // The ComponentName is only a wrapper here, and the returned value is exactly what
        // modifyPackage produced.
        return name.getClassName();

    }

    public static void startUnityActivity(Activity activity) {
        LanravoPreferences preferences = LanravoPreferences.instance(activity);
        String unityActivityClass;
        if (preferences.getGameActivityClassName() == null || "".equals(preferences.getGameActivityClassName())) {
            unityActivityClass = UnityUtils.getUnityActivityName(activity);
        } else {
            unityActivityClass = preferences.getGameActivityClassName();
        }

        ComponentName name = new ComponentName(preferences.getGameActivityPackageName(),
                modifyPackage(preferences.getGameActivityPackageName(), unityActivityClass));
        ContraUtils.log("GameUtils", "d", String.format("startGame for Unity, setComponent on intent %s", name.toString()));
        Intent intent = new Intent();

        // The recording decision is made once, before the launch. The same value is both sent as
        // an intent extra and used to decide whether replay starts.
        boolean isRecordingEnabled = ReplayUtil.isReplayRecordingEnabled(activity, LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
        intent.putExtra("com.lanravo.sdk.RECORD_REPLAY", isRecordingEnabled);
        intent.setComponent(name);
        intent.putExtra("com.lanravo.sdk.START_MATCH", true);
        intent.putExtra("com.lanravo.sdk.MATCH_DATA", LanravoContext.getCurrentMatch());
        activity.startActivity(intent);

        if(isRecordingEnabled){
            // Replay is attached to the activity that UnityUtils reports, not to the activity
            // passed in, which is only used to launch.
            ReplayUtil.startReplay(UnityUtils.getUnityActivity(), LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
        }
    }

    private static boolean classExists(String classString) {
        if (classString == null) {
            return false;
        } else {
            try {
                // The one-argument Class.forName also initializes the class when it loads. Only
                // classes visible to this code's class loader count as existing.
                Class.forName(classString);
            } catch (ClassNotFoundException ex) {
                return false;
            }

            return true;
        }
    }

    /**
     * Exits the current scoped activity after the delay time is over
     * @param activity the current activity you want to exit
     * @param delayTime time to wait, in milliseconds, before exiting the game
     */
    public static void exitLanravoWithDelay(final Activity activity, final int delayTime) {
        // A Handler created with no arguments binds to the calling thread's Looper, so this method
        // must run on a thread that has one, such as the main thread.
        Handler exitDelay = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                GameUtils.exitLanravo(activity);
            }
        };
        exitDelay.postDelayed(r, delayTime);
    }

    /**
     * Ends the current activity immediately
     * @param activity the current activity you want to exit
     */
    public static void exitLanravo(Activity activity) {
        ContraUtils.log("GameUtils", "i", "Exiting game in ExitLanravo");
        // The foreground flag is cleared and the Unity or Cordova listeners are told about the
        // exit before any activity is started or finished.
        Lanravo.mIsLanravoActivityInForeground = false;
        LanravoPreferences preferences = LanravoPreferences.instance(activity);
        if (preferences.isUnity()) {
            notifyUnityForExit(activity);
        }
        if (preferences.isCordova()) {
            notifyCordovaForExit(preferences);
        }

        if (activity != null) {
            // An optional exit activity is launched with the EXIT_MATCH extra, with its class name
            // resolved the same way as the game activity.
            if (preferences.getExitActivityClassName() != null && !"".equals(preferences.getExitActivityClassName())) {
                Intent intent = new Intent();
                intent.putExtra("com.lanravo.sdk.EXIT_MATCH", true);
                intent.setComponent(new ComponentName(preferences.getGameActivityPackageName(),
                        modifyPackage(preferences.getGameActivityPackageName(), preferences.getExitActivityClassName())));

                activity.startActivity(intent);
            }

            // A Unity game that does not allow exit keeps its activity alive by sending the whole
            // task to the background; every other case finishes the activity.
            if (preferences.isUnity() && !preferences.isExitAllowed()) {
                activity.moveTaskToBack(true);
            } else {
                activity.finish();
            }
        }
    }

    private static void notifyUnityForExit(Activity activity) {
        // The two messages go out in a fixed order, "will exit" first and then "exited", both with
        // empty payloads.
        UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "OnLanravoWillExit", "");
        UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "LanravoExited", "");
    }

    private static void notifyCordovaForExit(LanravoPreferences preferences) {
        Object cordovaDelegate = preferences.getCordovaDelegateClass();
        Class<?> cordovaDelegateClass = cordovaDelegate.getClass();
        try {
            // Only a public no-argument onLanravoWillExit is looked up, and failures are printed
            // without stopping the exit.
            Method methodOnLanravoWillExit = cordovaDelegateClass.getMethod("onLanravoWillExit");
            methodOnLanravoWillExit.invoke(cordovaDelegate);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void waitForGame() {
        // The calling thread blocks until a permit is available, and interrupts are ignored while
        // it waits.
        sSemaphore.acquireUninterruptibly();
    }

    public static void gameIsReady() {
        // Each call adds one permit, and permits that pile up before a wait stay available until
        // the next startGame drains them.
        sSemaphore.release();
    }
}
