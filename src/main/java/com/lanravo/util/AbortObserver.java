/*
 * Records in marker files on disk how an observed match ended abnormally, so that a later
 * checkForAbortedStates call can report it. startObservingMatch stores the ids and rebuilds four
 * sentinel files. Lifecycle callbacks then swap which marker exists, and a failed sync connection
 * adds its own marker. checkForAbortedStates reports the surviving marker and deletes them all,
 * while matchDidComplete or hardResetObserver clear them when a match ends.
 */
package com.lanravo.util;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;

public class AbortObserver implements LifecycleObserver {

    private static String TAG = AbortObserver.class.getSimpleName();

    /**
     * Lazily created by getInstance and shared, so the ids and files below are process-wide.
     */
    private static AbortObserver mAbortObserver;

    private String mMatchId;
    private String mTournamentPlayerId;
    private String mUserId;
    private boolean mIsObserving;
    private Context mContext;
    private AbortSentinelFile.MatchAbortType mAbnormalAbortType;

    private AbortSentinelFile mBackgroundFile;
    private AbortSentinelFile mCrashFile;
    private AbortSentinelFile mSyncConnectFile;
    private AbortSentinelFile mTerminateFile;

    public static AbortObserver getInstance() {
        if (mAbortObserver == null) {
            mAbortObserver = new AbortObserver();
        }

        return mAbortObserver;
    }

    /**
     * Built before any match is known, so the sentinel files start with null ids, and install on
     * them writes nothing until startObservingMatch rebuilds them.
     */
    private AbortObserver() {
        mIsObserving = false;
        mAbnormalAbortType = null;
        mContext = HomeActivity.getHomeActivity();

        initializeSentinelFiles();
    }

    private void initializeSentinelFiles() {
        mBackgroundFile = new AbortSentinelFile(mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.BACKGROUND_ABORT);
        mCrashFile = new AbortSentinelFile(mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT);
        mSyncConnectFile = new AbortSentinelFile(mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT);
        mTerminateFile = new AbortSentinelFile(mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.TERMINATED_ABORT);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (mIsObserving) {
            ContraUtils.log(TAG, "d", "onCreate");
            mCrashFile.install(mContext);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onTerminate() {
        if (mIsObserving) {
            ContraUtils.log(TAG, "d", "onTerminate");
            mBackgroundFile.uninstall(mContext);
            mCrashFile.uninstall(mContext);
            mTerminateFile.install(mContext);
        }
    }

    /**
     * Foreground states are kept exclusive: after a resume only the crash marker exists, after a
     * pause only the background marker, and after destroy only the terminate marker.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (mIsObserving) {
            ContraUtils.log(TAG, "d", "onResume");
            mBackgroundFile.uninstall(mContext);
            mCrashFile.install(mContext);
            mTerminateFile.uninstall(mContext);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (mIsObserving) {
            ContraUtils.log(TAG, "d", "onPause");
            mBackgroundFile.install(mContext);
            mCrashFile.uninstall(mContext);
            mTerminateFile.uninstall(mContext);
        }
    }

    /**
     * Clears the connection-failure marker written by setAbnormalAbortType and marks the match as
     * running through the crash marker, whether or not observing is on.
     */
    public void didStartMatch() {
        mSyncConnectFile.uninstall(mContext);
        mCrashFile.install(mContext);
    }

    public void matchDidComplete() {
        ContraUtils.log(TAG, "d", "matchDidComplete");

        resetObserver();
    }

    public void startObservingMatch(String userId, String matchId, String tournamentPlayerId) {
        ContraUtils.log(TAG, "d", "startObservingMatch");

        // Clears state left from an earlier match first; uninstall finds files by abort type
        // alone, so the old file objects delete them even though their ids differ.
        hardResetObserver();

        mUserId = userId;
        mMatchId = matchId;
        mTournamentPlayerId = tournamentPlayerId;

        mIsObserving = true;

        initializeSentinelFiles();
    }

    public void stopObservingMatch() {
        mIsObserving = false;
    }

    /**
     * The given type is kept only in memory; the file written is always the connection-failure
     * marker.
     */
    public void setAbnormalAbortType(AbortSentinelFile.MatchAbortType abortType) {
        mAbnormalAbortType = abortType;
        mSyncConnectFile.install(mContext);
    }

    public AbortSentinelFile.MatchAbortType getAbnormalAbortType() { return mAbnormalAbortType; }

    public void checkForAbortedStates(Context context) {
        ContraUtils.log(TAG, "d", "checkForAbortedStates");

        if (mContext == null) {
            mContext = context;
        }

        AbortSentinelFile.MatchAbortType previousAbortType = null;

        // Only one marker is reported, chosen in this order: connection failure, terminate,
        // background, then crash. For example, if both the terminate and crash files exist,
        // TERMINATED_ABORT is reported.
        if (AbortSentinelFile.exists(mContext, AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT)) {
            previousAbortType = AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT;
        } else if (AbortSentinelFile.exists(mContext, AbortSentinelFile.MatchAbortType.TERMINATED_ABORT)) {
            previousAbortType = AbortSentinelFile.MatchAbortType.TERMINATED_ABORT;
        } else if (AbortSentinelFile.exists(mContext, AbortSentinelFile.MatchAbortType.BACKGROUND_ABORT)) {
            previousAbortType = AbortSentinelFile.MatchAbortType.BACKGROUND_ABORT;
        } else if (AbortSentinelFile.exists(mContext, AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT)) {
            previousAbortType = AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT;
        }

        if (previousAbortType != null) {
            ContraUtils.log(TAG, "d", "found: " + previousAbortType.toString());
            AbortSentinelFile sentinelFile = AbortSentinelFile.getSentinelFileForType(mContext, previousAbortType);

            // If the marker can't be read back, nothing is reported and no file is removed, so the
            // files stay for a later call.
            if (sentinelFile != null) {
                LanravoApplicationDelegate.getReportScoreUtils().abortMatchWithState(mContext, sentinelFile.mUserId, sentinelFile.mMatchId, previousAbortType);
                removeAllFiles();
                return;
            }
        }
    }

    public void resetObserver() {
        // A pending connection-failure marker blocks the reset, keeping that marker and the
        // observing state so that checkForAbortedStates can still report the failure.
        if (!AbortSentinelFile.exists(mContext, AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT)) {
            hardResetObserver();
        }
    }

    public void hardResetObserver() {
        mAbnormalAbortType = null;
        removeAllFiles();
        stopObservingMatch();
    }

    private void removeAllFiles() {
        ContraUtils.log(TAG, "d", "removeAllFiles");
        mBackgroundFile.uninstall(mContext);
        mCrashFile.uninstall(mContext);
        mSyncConnectFile.uninstall(mContext);
        mTerminateFile.uninstall(mContext);
    }
}
