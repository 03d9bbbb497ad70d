/*
 * Queues push messages and shows them one at a time as in-app notifications, using a static
 * Handler and a display-interval gap between messages. Each scheduling pass re-posts a show task
 * and a clear task. The show task takes the head of the queue and schedules the next pass, and the
 * clear task forgets the current notification after the display length. It also holds the single
 * pending deep link and the currently open chat room, which suppresses matching chat pushes, and
 * parses a room name out of a deep link URL. All state is static and shared by every caller.
 */
package com.lanravo.activity.home;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.push.PushMessage;
import com.lanravo.storage.LanravoPreferences;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

class PushNotificationHelper {

    @NonNull
    @VisibleForTesting
    static Queue<PushMessage> mPushMessages = new LinkedList<>();

    private static PushMessage mPushPendingDeepLink;

    private static final String TAG = "PUSH_NOTIFICATION_HELPER";
    private static final String ROOM_NAME = "roomName";
    private static final String PLAYER_LEVEL = "PLAYER_LEVEL";

    @VisibleForTesting
    static Handler mNotificationsHandler = new Handler();
    @VisibleForTesting
    static InAppNotification mShowingNotification = null;
    /**
     * A null or empty value means no chat room is open, so no push is suppressed by room.
     */
    @VisibleForTesting
    static String mChatRoom = "";
    @VisibleForTesting
    static Runnable mShowNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPushMessages.isEmpty()) {
                return;
            }

            // After showing one message it schedules the next pass one display interval later;
            // that pass stops as soon as the queue is empty.
            showPushNotification(mPushMessages.remove());
            handlePushNotifications(InAppNotification.DISPLAY_INTERVAL);
        }
    };

    @VisibleForTesting
    static Runnable mClearNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            mShowingNotification = null;
        }
    };

    private PushNotificationHelper() {
        // Prevent new instances
    }

    static void handleStoredNotifications() {
        PushMessage[] pushMessages = LanravoPreferences.instance().getPushMessages();
        Collections.addAll(mPushMessages, pushMessages);
        handlePushNotifications(0);
    }

    static void handlePushNotifications(int delay) {
        // Return early if the queue is empty.
        if (mPushMessages.isEmpty()) {
            return;
        }

        // Removing before posting keeps at most one pending show task and one pending clear task,
        // so repeated calls restart the timers instead of stacking them.
        mNotificationsHandler.removeCallbacks(mShowNotificationRunnable);
        mNotificationsHandler.postDelayed(mShowNotificationRunnable, delay);
        mNotificationsHandler.removeCallbacks(mClearNotificationRunnable);
        mNotificationsHandler.postDelayed(mClearNotificationRunnable, InAppNotification.DISPLAY_LENGTH);
    }

    private static void showPushNotification(PushMessage pushMessage) {
        // Skip PLAYER_LEVEL notifications and those for the currently open chat room.
        if (pushMessage.action.equals(PLAYER_LEVEL) || isDeepLinkForCurrentChatRoom(pushMessage)) {
           return;
        }

        // Closes the previous notification early so only one is on screen at a time.
        if (mShowingNotification != null) {
            mShowingNotification.dismissEarly();
        }

        InAppNotification inAppNotification = new InAppNotification();

        Bundle args = new Bundle();
        args.putParcelable("push_message", pushMessage);

        inAppNotification.setArguments(args);

        mShowingNotification = inAppNotification;

        HomeActivityControllerImpl.showInAppNotification(inAppNotification);
    }

    @VisibleForTesting
    static boolean isDeepLinkForCurrentChatRoom(PushMessage pushMessage) {
        return mChatRoom != null &&
                !mChatRoom.equals("") &&
                mChatRoom.equals(getChatRoom(pushMessage));
    }

    static String getChatRoom(PushMessage pushMessage) {
        if (pushMessage == null || pushMessage.deepLinkUrl == null) {
            return null;
        }

        String[] deepLinkSegments = pushMessage.deepLinkUrl.split("\\?");

        //Use the query params to determine the chatroom name
        String query = deepLinkSegments[deepLinkSegments.length - 1];
        String[] queryParams = query.split("&");

        for (String queryParam : queryParams) {
            // Matching uses startsWith, so any key beginning with roomName counts; the first match
            // ends the search, and returns null if it has no "=" value.
            if (queryParam.startsWith(ROOM_NAME)) {
                String[] tokens = queryParam.split("=");
                if (tokens.length >= 2) {
                    return tokens[1];
                }
                break;
            }
        }
        return null;
    }

    static void setChatRoom(String chatRoom) {
        mChatRoom = chatRoom;
    }

    static void setPushPendingDeepLink(PushMessage pushPendingDeepLink) {
        mPushPendingDeepLink = pushPendingDeepLink;
    }

    /**
     * Returns the stored message and clears it, so each pending deep link is handed out once.
     */
    static PushMessage retrievePushPendingDeepLink() {
        PushMessage pushMessage = mPushPendingDeepLink;
        mPushPendingDeepLink = null;

        return pushMessage;
    }

    static boolean isChatNotification(PushMessage pushMessage) {
        // A null navigation value gives false; pushMessage itself must be non-null.
        return "chat".equalsIgnoreCase(pushMessage.navigation);
    }

    static void onPushAvailable(PushMessage pushMessage) {
        mPushMessages.add(pushMessage);

        // Only a message arriving in an empty queue starts scheduling; later ones wait for passes
        // already running. If a notification is still showing, the first display waits a full
        // interval.
        if (mPushMessages.size() == 1) {
            handlePushNotifications(mShowingNotification == null ?
                    0 : InAppNotification.DISPLAY_INTERVAL);
        }
    }

    /**
     * Drops only the queued messages; tasks already posted still run and find the queue empty.
     */
    static void clearPushNotifications() {
        mPushMessages.clear();
    }
}
