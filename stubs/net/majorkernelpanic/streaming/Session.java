// Stand-in for libstreaming's Session (an audio/video stream pair): holds the video track, encodes nothing.
package net.majorkernelpanic.streaming;

import net.majorkernelpanic.streaming.video.VideoStream;
import net.majorkernelpanic.streaming.video.source.ProjectionVideoSource;

public class Session {
    private final VideoStream mVideoStream = new VideoStream();
    private final ProjectionVideoSource mVideoSource;

    Session(ProjectionVideoSource videoSource) {
        mVideoSource = videoSource;
    }

    public VideoStream getVideoTrack() {
        return mVideoStream;
    }
}
