/*
 * Fills the dependency fields of a LanravoControlCenter from eight javax.inject Providers,
 * following Dagger's MembersInjector contract. The constructor or the create factory captures the
 * providers once. Each later call to injectMembers resolves them and writes the results into the
 * target's fields, one static setter per field. The Activity is the exception: its Provider itself
 * is stored on the target, so any Activity is obtained only when get is called on it. The target
 * must already exist, since this class only sets fields and never constructs it.
 */
package com.lanravo;

import android.app.Activity;

import com.lanravo.api.LanravoApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.IntegrationVerification;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoControlCenter_MembersInjector implements MembersInjector<com.lanravo.LanravoControlCenter> {
    /**
     * Unlike the other seven providers, this one is never resolved here; injectMembers passes it
     * through unchanged.
     */
    private final Provider<Activity> mActivityProvider;

    private final Provider<IntegrationVerification> mIntegrationProvider;

    private final Provider<LanravoReactNativeController> mReactControllerProvider;

    private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

    private final Provider<DeviceUtils> mDeviceUtilsProvider;

    private final Provider<ReportScoreManager> mReportScoreManagerProvider;

    private final Provider<LanravoApi> mLanravoApiProvider;

    private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

    /**
     * Keeps the eight providers as given, without calling or checking them; nothing is resolved
     * until injectMembers runs.
     */
    public LanravoControlCenter_MembersInjector(Provider<Activity> mActivityProvider, Provider<IntegrationVerification> mIntegrationProvider, Provider<LanravoReactNativeController> mReactControllerProvider, Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider, Provider<DeviceUtils> mDeviceUtilsProvider, Provider<ReportScoreManager> mReportScoreManagerProvider, Provider<LanravoApi> mLanravoApiProvider, Provider<DeepLinkUtil> mDeepLinkUtilProvider) {
        this.mActivityProvider = mActivityProvider;
        this.mIntegrationProvider = mIntegrationProvider;
        this.mReactControllerProvider = mReactControllerProvider;
        this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
        this.mDeviceUtilsProvider = mDeviceUtilsProvider;
        this.mReportScoreManagerProvider = mReportScoreManagerProvider;
        this.mLanravoApiProvider = mLanravoApiProvider;
        this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
    }

    /**
     * Static factory taking the same parameters in the same order as the constructor; it returns a
     * new injector on every call.
     */
    public static MembersInjector<com.lanravo.LanravoControlCenter> create(Provider<Activity> mActivityProvider, Provider<IntegrationVerification> mIntegrationProvider, Provider<LanravoReactNativeController> mReactControllerProvider, Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider, Provider<DeviceUtils> mDeviceUtilsProvider, Provider<ReportScoreManager> mReportScoreManagerProvider, Provider<LanravoApi> mLanravoApiProvider, Provider<DeepLinkUtil> mDeepLinkUtilProvider) {
        return new LanravoControlCenter_MembersInjector(mActivityProvider, mIntegrationProvider, mReactControllerProvider, mLanravoPreferencesProvider, mDeviceUtilsProvider, mReportScoreManagerProvider, mLanravoApiProvider, mDeepLinkUtilProvider);
    }

    @Override
    public void injectMembers(com.lanravo.LanravoControlCenter instance) {
        // Runs first, so a null instance fails here with a NullPointerException before any
        // provider's get is called.
        injectMActivity(instance, mActivityProvider);
        // Each get below is called once per injectMembers call, in this order, so injecting two
        // instances calls each of these seven providers twice; whether both instances receive the
        // same object depends on the provider.
        injectMIntegration(instance, mIntegrationProvider.get());
        injectMReactController(instance, mReactControllerProvider.get());
        injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
        injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
        injectMReportScoreManager(instance, mReportScoreManagerProvider.get());
        injectMLanravoApi(instance, mLanravoApiProvider.get());
        injectMDeepLinkUtil(instance, mDeepLinkUtilProvider.get());
    }

    /**
     * Stores the Provider object, not an Activity; an Activity is obtained only when get is called
     * on the stored field.
     */
    public static void injectMActivity(com.lanravo.LanravoControlCenter instance, Provider<Activity> mActivity) {
        instance.mActivity = mActivity;
    }

    public static void injectMIntegration(com.lanravo.LanravoControlCenter instance, IntegrationVerification mIntegration) {
        instance.mIntegration = mIntegration;
    }

    public static void injectMReactController(com.lanravo.LanravoControlCenter instance, LanravoReactNativeController mReactController) {
        instance.mReactController = mReactController;
    }

    public static void injectMLanravoPreferences(com.lanravo.LanravoControlCenter instance, PreferencesManager.LanravoManager mLanravoPreferences) {
        instance.mLanravoPreferences = mLanravoPreferences;
    }

    public static void injectMDeviceUtils(com.lanravo.LanravoControlCenter instance, DeviceUtils mDeviceUtils) {
        instance.mDeviceUtils = mDeviceUtils;
    }

    /**
     * Like the other static setters, this assigns one field directly, so a caller can set this
     * dependency alone without a full injector; any earlier value of the field is overwritten.
     */
    public static void injectMReportScoreManager(com.lanravo.LanravoControlCenter instance,
            ReportScoreManager mReportScoreManager) {
        instance.mReportScoreManager = mReportScoreManager;
    }

    public static void injectMLanravoApi(com.lanravo.LanravoControlCenter instance, LanravoApi mLanravoApi) {
        instance.mLanravoApi = mLanravoApi;
    }

    /**
     * Last field set by injectMembers; if an earlier provider's get throws, this and every other
     * later field keep their previous values.
     */
    public static void injectMDeepLinkUtil(com.lanravo.LanravoControlCenter instance, DeepLinkUtil mDeepLinkUtil) {
        instance.mDeepLinkUtil = mDeepLinkUtil;
    }
}
