/*
 * Subclasses the platform MediaPlayer only to carry three values that callers manage themselves: a
 * video URI, a full-screen flag and a prepared flag.
 */
package com.lanravo.util;

import android.media.MediaPlayer;

/**
 * Extend the MediaPlayer class so that we can store associated data
 */
public class MyMediaPlayer extends MediaPlayer {

    private boolean isFullScreen = false;
    /**
     * The player never updates this flag itself, so it stays false until a caller sets it through
     * setIsPrepared.
     */
    private boolean isPrepared = false;
    private String videoURI = "";

    public void setVideoURI(String videoURI) {
        this.videoURI = videoURI;
    }
    public String getVideoURI() {
        return videoURI;
    }

    public void setFullScreen( boolean isFullScreen ) {
        this.isFullScreen = isFullScreen;
    }
    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void setIsPrepared( boolean prepared ) {
        isPrepared = prepared;
    }
}
