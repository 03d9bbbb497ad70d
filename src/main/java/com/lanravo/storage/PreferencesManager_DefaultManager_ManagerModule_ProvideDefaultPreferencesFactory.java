/*
 * Produces a SharedPreferences for Dagger by calling provideDefaultPreferences on a
 * DefaultManager.ManagerModule with a Context taken from a Provider. The constructor or create
 * only stores the module and Provider, and they are used only inside get(), which fetches the
 * Context each time it runs. The static proxyProvideDefaultPreferences makes the same call on a
 * module and Context passed in directly.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory implements Factory<SharedPreferences> {
  private final PreferencesManager.DefaultManager.ManagerModule module;

  private final Provider<Context> contextProvider;

  public PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory(
      PreferencesManager.DefaultManager.ManagerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // If provideDefaultPreferences returns null, checkNotNull throws with this message instead of
    // passing null to whatever requested the preferences.
    return Preconditions.checkNotNull(module.provideDefaultPreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory create(
      PreferencesManager.DefaultManager.ManagerModule module,
      Provider<Context> contextProvider) {
    return new PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory(module, contextProvider);
  }

  /**
   * Skips the Context Provider but keeps the same null check as get().
   */
  public static SharedPreferences proxyProvideDefaultPreferences(
      PreferencesManager.DefaultManager.ManagerModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideDefaultPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
