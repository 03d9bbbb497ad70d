/*
 * showRemoteVideo puts the URL into an extra and starts the screen. onCreate builds a black
 * full-screen frame holding a VideoView with a MediaController, starts playback, and finishes when
 * the video ends or fails. The playback position survives recreation through the saved instance
 * state.
 */
package com.lanravo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a remote replay video over the whole screen with the standard media controls.
 */
public class FullScreenVideoActivity extends Activity {

    private static final String EXTRA_VIDEO_URL = "com.lanravo.activity.FullScreenVideoActivity.VideoUrl";
    private static final String STATE_POSITION = "position";

    private VideoView mVideoView;

    public static void showRemoteVideo(Activity activity, String url) {
        // A null activity or a null URL starts nothing, so the screen never opens without a video
        // address.
        if (activity == null || url == null) {
            return;
        }
        activity.startActivity(new Intent(activity, FullScreenVideoActivity.class).putExtra(EXTRA_VIDEO_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while the video plays without touch
        // input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO_URL)));
        mVideoView.setOnCompletionListener(mp -> finish());
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the activity simply closes.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            finish();
            return true;
        });
        // On recreation, playback seeks to the position saved in onSaveInstanceState; for example,
        // 42000 ms resumes 42 seconds in. On a first launch there is no bundle and playback starts
        // from the beginning.
        if (savedInstanceState != null) {
            mVideoView.seekTo(savedInstanceState.getInt(STATE_POSITION));
        }
        mVideoView.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getCurrentPosition is in milliseconds, which is the unit seekTo expects when it is
        // restored.
        outState.putInt(STATE_POSITION, mVideoView.getCurrentPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused when the activity leaves the foreground. No onResume override
        // restarts it, so the user resumes through the media controls.
        mVideoView.pause();
    }
}
