// Stand-in for libstreaming's rtsp.RtspClient (pushes a Session to an RTSP server): no network, it only keeps its settings and whether it is streaming.
package net.majorkernelpanic.streaming.rtsp;

import net.majorkernelpanic.streaming.Session;

public class RtspClient {
    private Session mSession;
    private String mUsername;
    private String mPassword;
    private String mHost;
    private int mPort;
    private String mPath;
    private int mTransportMode;
    private boolean mStreaming;

    public void setSession(Session session) {
        mSession = session;
    }

    public void setCredentials(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    public void setServerAddress(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void setStreamPath(String path) {
        mPath = path;
    }

    public void setTransportMode(int mode) {
        mTransportMode = mode;
    }

    public void startStream() {
        mStreaming = true;
    }

    public void stopStream() {
        mStreaming = false;
    }

    public boolean isStreaming() {
        return mStreaming;
    }
}
