/*
 * Produces a LanravoPreferences for Dagger by passing a Context from a Provider to
 * provideLanravoPreferences on a LanravoManager.ManagerModule. The constructor and create only
 * store the two references. get() reads a fresh Context and calls the module on every invocation.
 * proxyProvideLanravoPreferences does the same with a module and Context supplied by the caller.
 */
package com.lanravo.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory implements Factory<LanravoPreferences> {
  private final PreferencesManager.LanravoManager.ManagerModule module;

  private final Provider<Context> contextProvider;

  public PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory(
      PreferencesManager.LanravoManager.ManagerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LanravoPreferences get() {
    // A null from provideLanravoPreferences makes checkNotNull throw with this message, so callers
    // never receive null.
    return Preconditions.checkNotNull(module.provideLanravoPreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory create(
      PreferencesManager.LanravoManager.ManagerModule module,
      Provider<Context> contextProvider) {
    return new PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory(module, contextProvider);
  }

  /**
   * Same null rule as get(), but the Context comes straight from the caller.
   */
  public static LanravoPreferences proxyProvideLanravoPreferences(
      PreferencesManager.LanravoManager.ManagerModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideLanravoPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
