/*
 * Dagger factory that builds SKZCrashlyticsUtils through its constructor, from the user and
 * Lanravo preference managers its two providers supply.
 */
package com.lanravo.util;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SKZCrashlyticsUtils_Factory implements Factory<SKZCrashlyticsUtils> {
  private final Provider<PreferencesManager.UserManager> userManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoManagerProvider;

  public SKZCrashlyticsUtils_Factory(
      Provider<PreferencesManager.UserManager> userManagerProvider,
      Provider<PreferencesManager.LanravoManager> lanravoManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.lanravoManagerProvider = lanravoManagerProvider;
  }

  @Override
  public SKZCrashlyticsUtils get() {
    // Fetches both managers and creates a new instance on every call, each starting with its own
    // empty key map.
    return new SKZCrashlyticsUtils(userManagerProvider.get(), lanravoManagerProvider.get());
  }

  public static SKZCrashlyticsUtils_Factory create(
      Provider<PreferencesManager.UserManager> userManagerProvider,
      Provider<PreferencesManager.LanravoManager> lanravoManagerProvider) {
    return new SKZCrashlyticsUtils_Factory(userManagerProvider, lanravoManagerProvider);
  }

  /**
   * Builds from managers passed in directly, without providers.
   */
  public static SKZCrashlyticsUtils newSKZCrashlyticsUtils(
      PreferencesManager.UserManager userManager, PreferencesManager.LanravoManager lanravoManager) {
    return new SKZCrashlyticsUtils(userManager, lanravoManager);
  }
}
