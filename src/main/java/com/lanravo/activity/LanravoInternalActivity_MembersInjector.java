package com.lanravo.activity;

import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implements Dagger's MembersInjector for LanravoInternalActivity by holding one Provider per
 * target field and assigning the provided values directly to the activity's fields, so those
 * fields must not be private.
 */
public final class LanravoInternalActivity_MembersInjector implements
    MembersInjector<LanravoInternalActivity> {
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  /**
   * Supplies the nested PreferencesManager.LanravoManager type, which ends up in the activity's
   * mLanravoPreferencesManager field.
   */
  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  public LanravoInternalActivity_MembersInjector(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor; the providers must be passed in permissions,
   * control center, preferences order.
   */
  public static MembersInjector<LanravoInternalActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider) {
    return new LanravoInternalActivity_MembersInjector(
        mPermissionsProvider, mControlCenterProvider, mLanravoPreferencesManagerProvider);
  }

  @Override
  public void injectMembers(LanravoInternalActivity instance) {
    injectMPermissions(instance, mPermissionsProvider.get());
    injectMControlCenter(instance, mControlCenterProvider.get());
    injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
  }

  /**
   * These static setters let a caller assign one field with an object it already holds, without
   * going through a provider.
   */
  public static void injectMPermissions(
      LanravoInternalActivity instance, PermissionUtils mPermissions) {
    instance.mPermissions = mPermissions;
  }

  public static void injectMControlCenter(
      LanravoInternalActivity instance, LanravoControlCenter mControlCenter) {
    instance.mControlCenter = mControlCenter;
  }

  public static void injectMLanravoPreferencesManager(
      LanravoInternalActivity instance,
      PreferencesManager.LanravoManager mLanravoPreferencesManager) {
    instance.mLanravoPreferencesManager = mLanravoPreferencesManager;
  }
}
