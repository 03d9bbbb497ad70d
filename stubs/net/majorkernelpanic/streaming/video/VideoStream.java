// Stand-in for libstreaming's video.VideoStream (the video track of a Session): keeps its quality, encodes nothing.
package net.majorkernelpanic.streaming.video;

public class VideoStream {
    private VideoQuality mQuality;

    public void setVideoQuality(VideoQuality videoQuality) {
        mQuality = videoQuality;
    }
}
