/*
 * Dagger members injector for LocationUtils. It sets only the field-injected PermissionUtils.
 * Context and preferences arrive through the constructor instead.
 */
package com.lanravo.util;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationUtils_MembersInjector implements MembersInjector<LocationUtils> {
  private final Provider<PermissionUtils> mPermissionsProvider;

  public LocationUtils_MembersInjector(Provider<PermissionUtils> mPermissionsProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
  }

  public static MembersInjector<LocationUtils> create(
      Provider<PermissionUtils> mPermissionsProvider) {
    return new LocationUtils_MembersInjector(mPermissionsProvider);
  }

  @Override
  public void injectMembers(LocationUtils instance) {
    injectMPermissions(instance, mPermissionsProvider.get());
  }

  public static void injectMPermissions(LocationUtils instance, PermissionUtils mPermissions) {
    // Direct field write. It assigns whatever the provider returned, with no null check.
    instance.mPermissions = mPermissions;
  }
}
