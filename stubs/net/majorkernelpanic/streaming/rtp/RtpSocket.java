// Stand-in for libstreaming's rtp.RtpSocket (RTP packet sender): nothing is sent here, so it is never throttled.
package net.majorkernelpanic.streaming.rtp;

public class RtpSocket {
    public static boolean isThrottled() {
        return false;
    }
}
