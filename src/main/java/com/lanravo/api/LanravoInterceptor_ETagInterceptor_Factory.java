/*
 * A Dagger factory that builds an ETagInterceptor. The get method creates the interceptor with its
 * no-argument constructor and then sets its two fields through the members injector, pulling a
 * fresh value from each provider on every call.
 */
package com.lanravo.api;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanravoInterceptor_ETagInterceptor_Factory implements Factory<LanravoInterceptor.ETagInterceptor> {
  private final Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  public LanravoInterceptor_ETagInterceptor_Factory(
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    this.mLanravoManagerProvider = mLanravoManagerProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
  }

  @Override
  public LanravoInterceptor.ETagInterceptor get() {
    LanravoInterceptor.ETagInterceptor instance = newETagInterceptor();
    // Injection happens after construction, so both fields are still unset while the constructor
    // runs.
    LanravoInterceptor_ETagInterceptor_MembersInjector.injectMLanravoManager(instance, mLanravoManagerProvider.get());
    LanravoInterceptor_ETagInterceptor_MembersInjector.injectMAssetManager(instance, mAssetManagerProvider.get());
    return instance;
  }

  public static LanravoInterceptor_ETagInterceptor_Factory create(
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    return new LanravoInterceptor_ETagInterceptor_Factory(mLanravoManagerProvider, mAssetManagerProvider);
  }

  /**
   * Only constructs the interceptor. Callers using this directly must inject both fields
   * themselves.
   */
  public static LanravoInterceptor.ETagInterceptor newETagInterceptor() {
    return new LanravoInterceptor.ETagInterceptor();
  }
}
