/*
 * Fills the Context field of an existing LanravoAudio: injectMembers asks the held provider for a
 * Context on each call and passes it to the static setter, which other code can also call
 * directly.
 */
package com.lanravo.util.music;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class LanravoAudio_MembersInjector implements MembersInjector<LanravoAudio> {
  private final Provider<Context> mContextProvider;

  public LanravoAudio_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<LanravoAudio> create(Provider<Context> mContextProvider) {
    return new LanravoAudio_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(LanravoAudio instance) {
    // The provider is queried at injection time, not at construction.
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMContext(LanravoAudio instance, Context mContext) {
    instance.mContext = mContext;
  }
}
