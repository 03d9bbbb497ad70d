/*
 * Produces a LanravoUserPreferences for Dagger by calling provideUserPreferences on a
 * UserManager.ManagerModule with a Context taken from a Provider. Construction through the
 * constructor or create does no work beyond storing both. get() resolves the Context and calls the
 * module on every call. The static proxyProvideUserPreferences runs that call on a module and
 * Context given directly.
 */
package com.lanravo.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory implements Factory<LanravoUserPreferences> {
  private final PreferencesManager.UserManager.ManagerModule module;

  private final Provider<Context> contextProvider;

  public PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory(
      PreferencesManager.UserManager.ManagerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LanravoUserPreferences get() {
    // checkNotNull throws with this message when provideUserPreferences yields null, so null never
    // leaves this factory.
    return Preconditions.checkNotNull(module.provideUserPreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory create(
      PreferencesManager.UserManager.ManagerModule module,
      Provider<Context> contextProvider) {
    return new PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory(module, contextProvider);
  }

  /**
   * Applies the same null check without involving a Provider.
   */
  public static LanravoUserPreferences proxyProvideUserPreferences(
      PreferencesManager.UserManager.ManagerModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideUserPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
