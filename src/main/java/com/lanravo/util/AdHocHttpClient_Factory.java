/*
 * Builds AdHocHttpClient instances for Dagger: each get call creates a client with the no-argument
 * constructor, then sets its OkHttpClient field with a value asked of the provider on that call.
 */
package com.lanravo.util;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AdHocHttpClient_Factory implements Factory<AdHocHttpClient> {
  private final Provider<OkHttpClient> mClientProvider;

  public AdHocHttpClient_Factory(Provider<OkHttpClient> mClientProvider) {
    this.mClientProvider = mClientProvider;
  }

  @Override
  public AdHocHttpClient get() {
    AdHocHttpClient instance = newAdHocHttpClient();
    AdHocHttpClient_MembersInjector.injectMClient(instance, mClientProvider.get());
    return instance;
  }

  public static AdHocHttpClient_Factory create(Provider<OkHttpClient> mClientProvider) {
    return new AdHocHttpClient_Factory(mClientProvider);
  }

  public static AdHocHttpClient newAdHocHttpClient() {
    return new AdHocHttpClient();
  }
}
