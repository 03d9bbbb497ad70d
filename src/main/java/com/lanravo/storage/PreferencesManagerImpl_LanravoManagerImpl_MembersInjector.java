/*
 * Fills the mLanravoPreferences field of a LanravoManagerImpl with a LanravoPreferences, acting as
 * Dagger's MembersInjector for that type. injectMembers obtains the value from the Provider kept
 * since construction and delegates the write to the static injectMLanravoPreferences. That method
 * can also be called directly with a ready value.
 */
package com.lanravo.storage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferencesManagerImpl_LanravoManagerImpl_MembersInjector implements MembersInjector<PreferencesManagerImpl.LanravoManagerImpl> {
  private final Provider<LanravoPreferences> mLanravoPreferencesProvider;

  public PreferencesManagerImpl_LanravoManagerImpl_MembersInjector(
      Provider<LanravoPreferences> mLanravoPreferencesProvider) {
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  public static MembersInjector<PreferencesManagerImpl.LanravoManagerImpl> create(
      Provider<LanravoPreferences> mLanravoPreferencesProvider) {
    return new PreferencesManagerImpl_LanravoManagerImpl_MembersInjector(mLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(PreferencesManagerImpl.LanravoManagerImpl instance) {
    // get() runs on each injection, so whether instances share one LanravoPreferences is up to the
    // Provider.
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  public static void injectMLanravoPreferences(PreferencesManagerImpl.LanravoManagerImpl instance,
      LanravoPreferences mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
