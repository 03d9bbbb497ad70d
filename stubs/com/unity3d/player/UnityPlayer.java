// Stand-in for Unity's com.unity3d.player.UnityPlayer: no game engine, UnitySendMessage only records each message.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** The running Unity activity, set when it is created. */
    public static android.app.Activity currentActivity;

    /** Every message sent to the game, as {gameObject, methodName, message}, oldest first. */
    public static final List<String[]> SENT_MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (SENT_MESSAGES) {
            SENT_MESSAGES.add(new String[]{gameObject, methodName, message});
        }
    }
}
