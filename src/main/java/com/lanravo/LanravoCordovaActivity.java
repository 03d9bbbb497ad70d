/*
 * Routes content views through setContentViewDelegate unless the base class's mPassThrough is set,
 * in which case every call goes straight to the superclass. Each setContentView variant funnels
 * into setContentView(View), which stores the view, lets the superclass attach it, then on the
 * next message loop turn detaches it and hands it to the delegate. findViewById falls back to
 * searching the stored view once the window no longer holds it.
 */
package com.lanravo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.LanravoBaseCordovaActivity;

/**
 * Cordova based activity that, unless in pass-through mode, takes the content view set by the game
 * and hands it to {@code setContentViewDelegate} once it has been attached.
 */

public class LanravoCordovaActivity extends LanravoBaseCordovaActivity {

    public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";
    public static final String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";
    public static final String MATCH_DATA_INTENT_EXTRA = "com.lanravo.sdk.MATCH_DATA";
    public static final String RECORD_REPLAY_INTENT_EXTRA = "com.lanravo.sdk.RECORD_REPLAY";

    /**
     * Last view passed to setContentView outside pass-through mode; read later by
     * postSetContentView and the findViewById fallback.
     */
    private View mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize the preference singletons with the application context.
        LanravoPreferences.instance(getApplicationContext());
        LanravoUserPreferences.instance(getApplicationContext());

        super.onCreate(savedInstanceState);
    }

    private void postSetContentView() {
        if (!mPassThrough) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            setContentViewDelegate(mContentView);
        }
    }

    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);

        if (!mPassThrough && view == null) {
            // After postSetContentView detaches the view, the window lookup misses, so the search
            // continues inside the detached view.
            view = mContentView.findViewById(id);
        }

        return view;
    }

    @Override
    public void setContentView(View view) {
        if (mPassThrough) {
            super.setContentView(view);
            return;
        }

        mContentView = view;
        super.setContentView(view);
        mContentView.invalidate();

        // Zero delay still defers the work until the current message finishes, after the
        // superclass has attached the view and getParent is non-null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postSetContentView();
            }
        }, 0);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        if (mPassThrough) {
            super.setContentView(view, params);
            return;
        }

        // The layout params are dropped here; only the view is forwarded.
        setContentView(view);
    }

    @Override
    public void setContentView(int layoutResId) {
        if (mPassThrough) {
            super.setContentView(layoutResId);
            return;
        }

        // Inflated with no root, so the view carries no parent layout params before being routed
        // through setContentView(View).
        setContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    // Internal //

    @Override
    public View findViewByIdInternal(int id) {
        // Uses the window lookup only, without the fallback into mContentView.
        return super.findViewById(id);
    }

    @Override
    public void setContentViewInternal(View view) {
        super.setContentView(view);
    }
}
