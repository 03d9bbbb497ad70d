/*
 * Fills the injectable fields of a WelcomeActivity from four Provider objects held since
 * construction. A caller builds the injector through create or the constructor and then calls
 * injectMembers on each activity instance. That method asks each provider for one value and stores
 * it on the activity. Three values are stored through static setters on
 * LanravoInternalActivity_MembersInjector, and the SKZCrashlyticsUtils value through this class's
 * own setter.
 */
package com.lanravo.activity;

import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.SKZCrashlyticsUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  private final Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider;

  /**
   * Only stores the providers; no dependency is fetched until injectMembers runs.
   */
  public WelcomeActivity_MembersInjector(Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
    this.mSKZCrashlyticsUtilsProvider = mSKZCrashlyticsUtilsProvider;
  }

  public static MembersInjector<WelcomeActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider) {
    return new WelcomeActivity_MembersInjector(mPermissionsProvider, mControlCenterProvider, mLanravoPreferencesManagerProvider, mSKZCrashlyticsUtilsProvider);
  }

  @Override
  public void injectMembers(WelcomeActivity instance) {
    // Each provider's get runs once per call, so whether activities share an object depends on
    // that provider's binding.
    LanravoInternalActivity_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
    injectMSKZCrashlyticsUtils(instance, mSKZCrashlyticsUtilsProvider.get());
  }

  /**
   * Plain field assignment with no null check, so a null argument is stored as is.
   */
  public static void injectMSKZCrashlyticsUtils(WelcomeActivity instance,
      SKZCrashlyticsUtils mSKZCrashlyticsUtils) {
    instance.mSKZCrashlyticsUtils = mSKZCrashlyticsUtils;
  }
}
