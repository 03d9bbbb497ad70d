// Stand-in for libstreaming's SessionBuilder (fluent Session factory): builds a plain Session around the video source.
package net.majorkernelpanic.streaming;

import android.content.Context;

import net.majorkernelpanic.streaming.video.source.ProjectionVideoSource;

/**
 * Keeps only the video source; the context, encoder and orientation setters ignore their
 * arguments, which libstreaming stores.
 */
public class SessionBuilder {
    public static final int AUDIO_NONE = 0;
    public static final int VIDEO_H264 = 1;

    private static final SessionBuilder sInstance = new SessionBuilder();

    private ProjectionVideoSource mVideoSource;

    public static SessionBuilder getInstance() {
        return sInstance;
    }

    public SessionBuilder setContext(Context context) {
        return this;
    }

    public SessionBuilder setAudioEncoder(int encoder) {
        return this;
    }

    public SessionBuilder setVideoEncoder(int encoder) {
        return this;
    }

    public SessionBuilder setPreviewOrientation(int orientation) {
        return this;
    }

    public SessionBuilder setVideoSource(ProjectionVideoSource videoSource) {
        mVideoSource = videoSource;
        return this;
    }

    public Session build() {
        return new Session(mVideoSource);
    }
}
