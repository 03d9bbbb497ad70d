/*
 * Dagger factory for LocationUtils. It passes the Context and LanravoManager providers' values to
 * the constructor, which builds the location update manager. Only after that does it inject
 * PermissionUtils into the mPermissions field through the members injector.
 */
package com.lanravo.util;

import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationUtils_Factory implements Factory<LocationUtils> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager.LanravoManager> prefsProvider;

  private final Provider<PermissionUtils> mPermissionsProvider;

  public LocationUtils_Factory(
      Provider<Context> contextProvider,
      Provider<PreferencesManager.LanravoManager> prefsProvider,
      Provider<PermissionUtils> mPermissionsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.mPermissionsProvider = mPermissionsProvider;
  }

  @Override
  public LocationUtils get() {
    // All three providers are resolved on every get() call.
    LocationUtils instance =
        newLocationUtils(contextProvider.get(), prefsProvider.get());
    // PermissionUtils is injected after construction, so mPermissions is still null while the
    // constructor runs. The constructor does not use it.
    LocationUtils_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    return instance;
  }

  public static LocationUtils_Factory create(
      Provider<Context> contextProvider,
      Provider<PreferencesManager.LanravoManager> prefsProvider,
      Provider<PermissionUtils> mPermissionsProvider) {
    return new LocationUtils_Factory(contextProvider, prefsProvider, mPermissionsProvider);
  }

  public static LocationUtils newLocationUtils(Context context,
      PreferencesManager.LanravoManager prefs) {
    return new LocationUtils(context, prefs);
  }
}
