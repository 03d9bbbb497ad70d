/*
 * Fills the injectable fields of a DeepLinkDispatcherActivity. The three fields declared on
 * LanravoInternalActivity are set through that class's static injectors, then mDeepLinkUtil is set
 * through this class's own. Each provider is read once per injectMembers call, so the activity
 * holds the instances that were current at injection time.
 */
package com.lanravo.activity;

import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeepLinkDispatcherActivity_MembersInjector implements MembersInjector<DeepLinkDispatcherActivity> {
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

  /**
   * The four providers are stored as given and not called yet. create takes the same arguments in
   * the same order.
   */
  public DeepLinkDispatcherActivity_MembersInjector(Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
    this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
  }

  public static MembersInjector<DeepLinkDispatcherActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider) {
    return new DeepLinkDispatcherActivity_MembersInjector(mPermissionsProvider, mControlCenterProvider, mLanravoPreferencesManagerProvider, mDeepLinkUtilProvider);
  }

  @Override
  public void injectMembers(DeepLinkDispatcherActivity instance) {
    // Inherited fields are set before the subclass field, each from a fresh get on its provider.
    LanravoInternalActivity_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
    injectMDeepLinkUtil(instance, mDeepLinkUtilProvider.get());
  }

  /**
   * The field is package-private, so only code in com.lanravo.activity can write it. The method is
   * public static so it can be called alone to set just this field.
   */
  public static void injectMDeepLinkUtil(DeepLinkDispatcherActivity instance,
      DeepLinkUtil mDeepLinkUtil) {
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }
}
