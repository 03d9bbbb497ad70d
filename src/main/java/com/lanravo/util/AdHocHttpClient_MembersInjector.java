/*
 * Sets the OkHttpClient field of an existing AdHocHttpClient, asking the provider on each
 * injectMembers call; injectMClient assigns the field directly, which both classes' shared package
 * allows.
 */
package com.lanravo.util;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AdHocHttpClient_MembersInjector implements MembersInjector<AdHocHttpClient> {
  private final Provider<OkHttpClient> mClientProvider;

  public AdHocHttpClient_MembersInjector(Provider<OkHttpClient> mClientProvider) {
    this.mClientProvider = mClientProvider;
  }

  public static MembersInjector<AdHocHttpClient> create(Provider<OkHttpClient> mClientProvider) {
    return new AdHocHttpClient_MembersInjector(mClientProvider);
  }

  @Override
  public void injectMembers(AdHocHttpClient instance) {
    injectMClient(instance, mClientProvider.get());
  }

  public static void injectMClient(AdHocHttpClient instance, OkHttpClient mClient) {
    instance.mClient = mClient;
  }
}
