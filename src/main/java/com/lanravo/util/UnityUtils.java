package com.lanravo.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class UnityUtils {

    private static final String TAG = "UnityUtils";

    public static void sendUnityMessage(Activity activity, String gameObject, String method, String msg) {
        ContraUtils.log(TAG, "d", String.format("UnitySendMessage %s.%s(%s)", gameObject, method, msg));
        UnityPlayer.UnitySendMessage(gameObject, method, msg);
    }

    /**
     * @return the class of the game's launcher activity, which is the Unity player activity of a
     * Unity game, or null if the manifest declares none.
     */
    public static String getUnityActivityName(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launchIntent != null ? launchIntent.getComponent() : null;
        return component != null ? component.getClassName() : null;
    }

    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }
}
