/*
 * Produces the OkHttpClient for a Dagger graph from an Android Context and an ETagInterceptor. On
 * each get both inputs are resolved from their providers, context first, and passed to the
 * module's provideOkHttpClient. No client is cached here, so whether the app shares one client
 * depends on how this factory is scoped where it is used. A null client fails at once with a
 * NullPointerException.
 */
package com.lanravo;

import android.content.Context;

import com.lanravo.api.LanravoInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Provider of the Android Context that the module receives to configure the client.
   */
  private final Provider<Context> contextProvider;

  /**
   * Supplies the interceptor handed to the module together with the context.
   */
  private final Provider<LanravoInterceptor.ETagInterceptor> interceptorProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider,
      Provider<LanravoInterceptor.ETagInterceptor> interceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The arguments are evaluated left to right: the context provider runs before the interceptor
    // provider.
    return proxyProvideOkHttpClient(module, contextProvider.get(), interceptorProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider,
      Provider<LanravoInterceptor.ETagInterceptor> interceptorProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory(module, contextProvider, interceptorProvider);
  }

  public static OkHttpClient proxyProvideOkHttpClient(
      LanravoApplicationDelegate.LanravoApplicationModule instance, Context context, LanravoInterceptor.ETagInterceptor interceptor) {
    // The null check here is why get can promise a non-null client to its callers.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(context, interceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
