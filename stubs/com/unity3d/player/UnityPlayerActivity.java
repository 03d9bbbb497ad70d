// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (the host activity of a Unity game; no Unity engine here).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's onCreate also creates and shows the player view.
        UnityPlayer.currentActivity = this;
    }
}
