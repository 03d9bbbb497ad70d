/*
 * Hosts a game's content view and, unless pass-through mode is on, shows it first in the window,
 * then on a later main-loop turn detaches it and passes it to the base activity's delegate. View
 * lookups fall back to the held content view once the window no longer holds it. Pause and resume
 * are forwarded to the sync bridge only while a match runs with server sync.
 */
package com.lanravo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.MatchInfo;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.LanravoBaseActivity;

/**
 * Activity class to provide the context to be used when invoking the SDK's methods
 */
public class LanravoActivity extends LanravoBaseActivity {

    public final static String LANDSCAPE_GAME_ORIENTATION_INTENT_EXTRA = "com.lanravo.sdk.LANDSCAPE_GAME_ORIENTATION";

    public final static String MATCH_DATA_INTENT_EXTRA = "com.lanravo.sdk.MATCH_DATA";

    public final static String RECORD_REPLAY_INTENT_EXTRA = "com.lanravo.sdk.RECORD_REPLAY";

    public final static String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";

    public final static String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";

    private View mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Create the preference singletons before the base activity starts
        LanravoPreferences.instance(getApplicationContext());
        LanravoUserPreferences.instance(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    private void postSetContentView(){
        // The view must be removed from its current parent first, because Android refuses to add a
        // view that already has a parent to another ViewGroup.
        if (!mPassThrough){
            ((ViewGroup)mContentView.getParent()).removeView(mContentView);
            setContentViewDelegate(mContentView);
        }
    }

    private boolean shouldMakeYojimboCall() {
        MatchInfo matchInfo = Lanravo.getMatchInfo(this);
        // False when no match info is available or its server sync flag is off.
        return matchInfo != null && matchInfo.isLanravoServerSync();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both a current match and server sync are required; otherwise the bridge is not told
        // about the pause.
        if (LanravoContext.getCurrentMatch() != null && shouldMakeYojimboCall()) {
            YojimboSyncBridge.onActivityPaused();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (LanravoContext.getCurrentMatch() != null && shouldMakeYojimboCall()) {
            YojimboSyncBridge.onActivityResumed();
        }
    }

    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        // The held view is searched only when the window search fails outside pass-through mode,
        // which covers views moved out by postSetContentView.
        if (mPassThrough || view != null){
            return view;
        }
        return mContentView.findViewById(id);
    }

    @Override
    public void setContentView(View view){
        if (mPassThrough){
            super.setContentView(view);
            return;
        }
        mContentView = view;
        super.setContentView(view);

        mContentView.invalidate();

        // A zero delay still defers the hand-off until the current main-loop message finishes,
        // after the view is attached above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postSetContentView();
            }
        },0);

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params){
        if (mPassThrough){
            super.setContentView(view, params);
            return;
        }
        // Outside pass-through mode the params are not used; the view takes the single-argument
        // path.
        setContentView(view);
    }

    @Override
    public void setContentView(int layoutResId){
        if (mPassThrough){
            super.setContentView(layoutResId);
            return;
        }
        // Inflating with a null root leaves the view without a parent, as the deferred hand-off
        // expects.
        setContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    @Override
    public View findViewByIdInternal(int id) {
        // Plain framework lookup that skips the content-view fallback above.
        return super.findViewById(id);
    }

    @Override
    public void setContentViewInternal(View view){
        super.setContentView(view);
    }

}
