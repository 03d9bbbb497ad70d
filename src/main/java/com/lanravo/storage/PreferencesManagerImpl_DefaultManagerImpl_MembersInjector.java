/*
 * Fills the mDefaultPreferences field of a DefaultManagerImpl with a SharedPreferences, acting as
 * Dagger's MembersInjector for that type. injectMembers takes a value from the Provider stored at
 * construction and passes it to the static injectMDefaultPreferences. That static method does the
 * assignment and can also be called with a value already at hand.
 */
package com.lanravo.storage;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferencesManagerImpl_DefaultManagerImpl_MembersInjector implements MembersInjector<PreferencesManagerImpl.DefaultManagerImpl> {
  private final Provider<SharedPreferences> mDefaultPreferencesProvider;

  public PreferencesManagerImpl_DefaultManagerImpl_MembersInjector(
      Provider<SharedPreferences> mDefaultPreferencesProvider) {
    this.mDefaultPreferencesProvider = mDefaultPreferencesProvider;
  }

  public static MembersInjector<PreferencesManagerImpl.DefaultManagerImpl> create(
      Provider<SharedPreferences> mDefaultPreferencesProvider) {
    return new PreferencesManagerImpl_DefaultManagerImpl_MembersInjector(mDefaultPreferencesProvider);
  }

  @Override
  public void injectMembers(PreferencesManagerImpl.DefaultManagerImpl instance) {
    // The Provider is asked anew on every call, and nothing is cached in this injector.
    injectMDefaultPreferences(instance, mDefaultPreferencesProvider.get());
  }

  public static void injectMDefaultPreferences(PreferencesManagerImpl.DefaultManagerImpl instance,
      SharedPreferences mDefaultPreferences) {
    instance.mDefaultPreferences = mDefaultPreferences;
  }
}
