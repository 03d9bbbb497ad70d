package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.Tournament;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import net.majorkernelpanic.streaming.Session;
import net.majorkernelpanic.streaming.SessionBuilder;
import net.majorkernelpanic.streaming.rtsp.RtspClient;
import net.majorkernelpanic.streaming.video.VideoQuality;
import net.majorkernelpanic.streaming.video.source.ProjectionVideoSource;

/** Static class that starts and stops RTSP replay streams. */
public class ReplayUtil {

    // Value for logging
    private static final String TAG = "ReplayUtil";
    // The projection video source for creating the video
    private static ProjectionVideoSource mVideoSource;
    // The rtsp client used to create the video stream
    private static RtspClient mClient;
    // The rtsp session to start the video
    private static Session mSession;
    // Posts work to the background replay thread
    private static Handler mHandler;

    /**
     * Determines if replay should be running. Can optionally ignore if recording has been started
     * if we are forcing a restart.
     *
     * @param activity The current activity
     * @param match The match
     * @param tournament The tournament
     * @param ignoreIfStarted True if we ignore the rtsp client still being running
     * @return True if replay is enabled
     */
    public static boolean isReplayRecordingEnabled(
            @NonNull Activity activity, Match match, Tournament tournament, boolean ignoreIfStarted) {
      boolean result = false;

      // A live client blocks a second start unless ignoreIfStarted is set. Below API 21 replay is
      // always off.
      if ((mClient != null && !ignoreIfStarted) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        String log = mClient != null ? "Replay was already started" : "OS version does not support streaming";
        ContraUtils.log(TAG, "i", log);
        return result;
      }

      ReplaySettings replaySettings;
      boolean settingEnabled;

      // Any failure while reading preferences, including a null setting string or a null match,
      // reports replay as off instead of throwing.
      try {
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance(activity.getApplicationContext());
        replaySettings = lanravoPreferences.getReplaySettings();
        String replayRecordingSetting = lanravoPreferences.getReplayRecordingSetting();

        // "alwaysOn" enables replay whatever the match says, and "alwaysOff" disables it. Any
        // other value defers to the match's own flag.
        settingEnabled =
            replayRecordingSetting.equals("alwaysOn")
                || (match.getRecordReplay()
                    && !replayRecordingSetting.equals("alwaysOff"));

      } catch (Exception e) {
        e.printStackTrace();
        return result;
      }

      // Settings, tournament and match must all be present, even when the setting alone would
      // enable replay.
      if (replaySettings != null && tournament != null && match != null && settingEnabled) {
        result = true;
      }

      return result;
    }

    /**
     * Determines if replay should be running. This will not restart the rtsp client.
     *
     * @param activity The current activity
     * @param match The match
     * @param tournament The tournament
     * @return True if replay is enabled
     */
    public static boolean isReplayRecordingEnabled(
            @NonNull Activity activity, Match match, Tournament tournament) {
        return isReplayRecordingEnabled(activity, match, tournament, false);
    }

    /**
     * Starts replay recording. If replay should not be recording, this will do nothing. This will
     * also check that the OS version is supported.
     *
     * @param activity The activity in context
     * @param match The match to stream replay for
     * @param tournament The tournament to stream replay for
     */
    public static void startReplay(
            @NonNull final Activity activity, final Match match, Tournament tournament) {
      if (!isReplayRecordingEnabled(activity, match, tournament)) {
        return;
      }

      try {
        final LanravoPreferences lanravoPreferences = LanravoPreferences.instance(activity.getApplicationContext());
        final LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(activity.getApplicationContext());
        final ReplaySettings replaySettings = lanravoPreferences.getReplaySettings();

        // One background thread is created on first use and reused afterwards, so later starts
        // queue behind earlier ones on it.
        if (mHandler == null) {
          HandlerThread handlerThread = new HandlerThread("com.lanravo.sdk.replays");
          handlerThread.start();
          mHandler = new Handler(handlerThread.getLooper());
        }

        Runnable runnable =
            new Runnable() {
              @Override
              public void run() {
                // This runs on the replay thread. If the user has no player in the match, nothing
                // is built and mClient stays null.
                Player player = match.getPlayerByUser(lanravoUserPreferences.getUser());

                if (player == null) {
                  ContraUtils.log(TAG, "e", "Could not find player in tournament");
                  return;
                }

                ContraUtils.log(TAG, "d", "Replay player id: " + player.getId());

                Context context = activity.getApplicationContext();

                mVideoSource =
                    new ProjectionVideoSource(
                        context,
                        LanravoContext.getReplayResultCode(),
                        LanravoContext.getReplayResultData());
                VideoQuality videoQuality = new VideoQuality();

                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                // Scale the short side to 384 and the long side by the same ratio
                int longSide =
                    (int) (Math.max(metrics.heightPixels, metrics.widthPixels)
                        * (384.0 / Math.min(metrics.heightPixels, metrics.widthPixels)));
                int shortSide = 384;
                // Both sides are rounded to multiples of 16, matching H.264's 16-pixel
                // macroblocks. For example, 682 / 16 = 42.6, which rounds to 43, giving 688; 384
                // stays 384.
                int longSideFixed = (int) (Math.round(longSide / 16.0) * 16);
                int shortSideFixed = (int) (Math.round(shortSide / 16.0) * 16);

                // Only the four landscape constants count as landscape. Unspecified, sensor and
                // every other value are treated as portrait.
                int orientation = activity.getRequestedOrientation();
                boolean isPortrait =
                    orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                // Portrait puts the smaller side on X, for example 384x688. Landscape swaps them
                // to 688x384.
                videoQuality.resX = isPortrait ? Math.min(shortSideFixed, longSideFixed) : Math.max(shortSideFixed, longSideFixed);
                videoQuality.resY = isPortrait ? Math.max(shortSideFixed, longSideFixed) : Math.min(shortSideFixed, longSideFixed);
                videoQuality.framerate = replaySettings.getFrameRate();
                videoQuality.bitrate = replaySettings.getBitRate();

                mSession =
                    SessionBuilder.getInstance()
                        .setContext(activity.getApplicationContext())
                        .setAudioEncoder(SessionBuilder.AUDIO_NONE)
                        .setVideoEncoder(SessionBuilder.VIDEO_H264)
                        .setPreviewOrientation(1)
                        .setVideoSource(mVideoSource)
                        .build();
                // The quality is applied to the track after the session is built, before the
                // stream starts.
                mSession.getVideoTrack().setVideoQuality(videoQuality);

                try {
                mClient = new RtspClient();
                mClient.setSession(mSession);
                mClient.setCredentials(replaySettings.getLogin(), replaySettings.getPassword());
                mClient.setServerAddress(
                    replaySettings.getHost(), Integer.parseInt(replaySettings.getPort()));
                mClient.setStreamPath(
                    "/" + replaySettings.getApplicationName() + "/" + player.getId());
                // "udp" selects transport mode 0. Any other value, including null, selects 1.
                String protocol = "udp".equals(replaySettings.getNetworkProtocol()) ? "0" : "1";
                mClient.setTransportMode(Integer.parseInt(protocol));

                mClient.startStream();
                } catch (Exception e) {
                  ContraUtils.log(TAG, "e", e, "Could not start replay");
                  stopReplay();
                }
              }
            };

        // Returns at once. mClient is set only when the runnable runs, so until then replay still
        // reads as not started.
        mHandler.post(runnable);

      } catch (Exception e) {
        ContraUtils.log(TAG, "e", e, "Could not start replay");
        stopReplay();
      }
    }

    /** Stops the replay stream. */
    public static void stopReplay() {
      // The fields are cleared even if stopStream throws, so a failed stop never blocks the next
      // start. The handler thread is kept.
      try {
        if (mClient != null) {
          mClient.stopStream();
        }

      } catch (Exception e) {
        ContraUtils.log(TAG, "e", e, "Could not stop replay");
      } finally {
        mClient = null;
        mSession = null;
        mVideoSource = null;
      }
    }
}
