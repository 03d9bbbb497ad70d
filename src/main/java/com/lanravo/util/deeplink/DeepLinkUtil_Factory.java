/*
 * Builds DeepLinkUtil objects for dependency injection. get() makes a bare instance through the
 * no-argument constructor, then fills its four fields through the static setters in
 * DeepLinkUtil_MembersInjector. The HomeActivity dependency is handed over as its Provider. The
 * context and both preference managers are resolved from their providers at build time.
 */
package com.lanravo.util.deeplink;

import android.content.Context;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeepLinkUtil_Factory implements Factory<DeepLinkUtil> {
  /**
   * Passed on unresolved, so DeepLinkUtil looks up the activity only when it asks the provider for
   * it.
   */
  private final Provider<HomeActivity> mHomeActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesProvider;

  public DeepLinkUtil_Factory(
      Provider<HomeActivity> mHomeActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider) {
    this.mHomeActivityProvider = mHomeActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mUserPreferencesProvider = mUserPreferencesProvider;
  }

  @Override
  public DeepLinkUtil get() {
    // Each call returns a fresh object; this factory keeps no instance of its own.
    DeepLinkUtil instance = newDeepLinkUtil();
    DeepLinkUtil_MembersInjector.injectMHomeActivity(instance, mHomeActivityProvider);
    // These three dependencies are fetched once per get() call, unlike the activity provider
    // above.
    DeepLinkUtil_MembersInjector.injectMContext(instance, mContextProvider.get());
    DeepLinkUtil_MembersInjector.injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
    DeepLinkUtil_MembersInjector.injectMUserPreferences(instance, mUserPreferencesProvider.get());
    return instance;
  }

  public static DeepLinkUtil_Factory create(
      Provider<HomeActivity> mHomeActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider) {
    return new DeepLinkUtil_Factory(mHomeActivityProvider, mContextProvider, mLanravoPreferencesProvider, mUserPreferencesProvider);
  }

  public static DeepLinkUtil newDeepLinkUtil() {
    return new DeepLinkUtil();
  }
}
