/*
 * Implements the HomeActivity controller as a singleton. It reaches the current HomeActivity
 * through HomeActivityHelper's static reference and forwards most calls either to
 * PushNotificationHelper (queued in-app notifications, pending deep links, the open chat room) or
 * to the injected React Native controller. It tracks whether the chat client is connected, which
 * decides whether a chat push is navigated now or held as a pending deep link until
 * handlePendingPushMessageDeepLink runs. System UI dimming and its visibility listener are applied
 * only on matching device models in portrait.
 */
package com.lanravo.activity.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.facebook.react.ReactInstanceManager;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.push.PushMessage;
import com.lanravo.react.LanravoReactNativeController;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class HomeActivityControllerImpl implements HomeActivity.Controller {

    /**
     * Written only by onChatClientConnectionChanged and false until the first report, so chat
     * pushes are deferred until a connection has been signalled.
     */
    @VisibleForTesting
    boolean mIsChatClientConnected;

    /**
     * Set by field injection after the no-argument constructor returns, so it is still null while
     * the constructor runs.
     */
    @Inject
    @NonNull
    LanravoReactNativeController mReactController;

    @Inject
    HomeActivityControllerImpl() {
    }

    public void setActivity(HomeActivity activity) {
        HomeActivityHelper.setActivity(activity);
    }

    /**
     * Registers the visibility listener and then applies the initial dimmed state; both steps are
     * skipped when the device check fails or no activity is available.
     */
    public void setupSystemUiVisibility(String deviceModel) {
        HomeActivity activity = HomeActivityHelper.getActivity();
        if (isEnabled(deviceModel) && activity != null) {
            SystemUiVisibilityHelper.setupSystemUiVisibilityListener(activity, mReactController);
            setInitialUiVisibility(deviceModel);
        }
    }

    public void setInitialUiVisibility(String deviceModel) {
        HomeActivity activity = HomeActivityHelper.getActivity();
        if (isEnabled(deviceModel) && activity != null) {
            SystemUiVisibilityHelper.setInitialUiVisibility(activity, mReactController);
        }
    }

    /**
     * True only when the model string contains "SM-G95" and the screen is not in landscape;
     * deviceModel must be non-null.
     */
    @VisibleForTesting
    boolean isEnabled(String deviceModel) {
        return deviceModel.contains("SM-G95") &&
            !isLandscape();
    }

    @VisibleForTesting
    boolean isLandscape() {
        HomeActivity activity = HomeActivityHelper.getActivity();
        if (activity == null) {
            return false;
        }

        // Counts as landscape if either the activity's resource configuration or the device
        // utility reports landscape.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
                LanravoApplicationDelegate.getDeviceUtils().isLandscapeOrientation();
    }

    @Override
    public void handleStoredNotifications() {
        PushNotificationHelper.handleStoredNotifications();
    }

    @Override
    public void handlePushNotifications() {
        // A zero delay lets the first queued message show as soon as the handler runs.
        PushNotificationHelper.handlePushNotifications(0);
    }

    /**
     * Shows the loading indicator first, then either navigates or stores the message as the single
     * pending deep link; storing a new message replaces any earlier one.
     */
    @Override
    public void handlePushMessageDeepLink(PushMessage pushMessage) {
        HomeActivity activity = HomeActivityHelper.getActivity();
        if (activity == null) {
            return;
        }

        activity.toggleLoadingIndicator(true);

        // Defers when the home screen is not mounted yet, or when a chat push arrives while chat
        // is disconnected; in both cases the indicator stays visible.
        if (!activity.isHomeScreenMounted() ||
                (!mIsChatClientConnected && PushNotificationHelper.isChatNotification(pushMessage))) {
            PushNotificationHelper.setPushPendingDeepLink(pushMessage);
            return;
        }

        activity.navigatePushMessage(pushMessage);

        // Chat notifications keep the loading indicator visible
        if (!PushNotificationHelper.isChatNotification(pushMessage)) {
            // Hide the loading indicator after a short delay
            final int HIDE_LOADING_DELAY = 100;
            // A Handler created with no arguments binds to the calling thread's looper, so this
            // path must run on a thread that has one, normally the main thread.
            new Handler().postDelayed(() -> activity.toggleLoadingIndicator(false), HIDE_LOADING_DELAY);
        }
    }

    @Override
    public void handlePendingPushMessageDeepLink() {
        // Retrieval also clears the stored message; if it is deferred again,
        // handlePushMessageDeepLink stores it anew.
        PushMessage pushMessage = PushNotificationHelper.retrievePushPendingDeepLink();
        if (pushMessage == null) {
            return;
        }
        handlePushMessageDeepLink(pushMessage);
    }

    @Override
    public void onPushAvailable(PushMessage pushMessage) {
        PushNotificationHelper.onPushAvailable(pushMessage);
    }

    @Override
    public void onChatClientConnectionChanged(boolean connected) {
        mIsChatClientConnected = connected;
    }

    @Override
    public void clearPushNotifications() {
        PushNotificationHelper.clearPushNotifications();
    }

    /**
     * Static so PushNotificationHelper can show notifications without a controller instance; it
     * does nothing when no activity is available.
     */
    static void showInAppNotification(InAppNotification notification) {
        if (HomeActivityHelper.getActivity() == null) {
            return;
        }
        HomeActivityHelper.getActivity().showInAppNotification(notification);
    }

    @Override
    public String getChatRoom(PushMessage pushMessage) {
        return PushNotificationHelper.getChatRoom(pushMessage);
    }

    static void setChatRoom(String chatRoom) {
        PushNotificationHelper.setChatRoom(chatRoom);
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return mReactController.getReactInstanceManager();
    }

    @Override
    public void setupReactRootView(@Nullable Bundle savedInstanceState) {
        mReactController.setupReactRootView(savedInstanceState);
    }

    @Override
    public boolean useDeveloperSupport() {
        return mReactController.useDeveloperSupport();
    }

    @Override
    public void updateOtaAndThemeOnBackground() {
        // Skip when the cached home activity is already finishing.
        if (HomeActivityHelper.getActivity().isFinishing()) {
            return;
        }
        mReactController.updateOtaAndThemeOnBackground();
    }

    @Override
    public void updatePayPalContext() {
        mReactController.updatePayPalContext();
    }

    public void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
        mReactController.handlePayPalActivityResult(requestCode, resultCode, data);
    }

    public void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
        mReactController.onBillingPackageActivityResult(requestCode, resultCode, data);
    }
}
