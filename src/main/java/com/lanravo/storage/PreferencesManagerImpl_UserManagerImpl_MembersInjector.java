/*
 * Fills the mUserPreferences field of a UserManagerImpl with a LanravoUserPreferences, acting as
 * Dagger's MembersInjector for that type. injectMembers pulls a value from the Provider held since
 * construction and hands it to the static injectMUserPreferences for the assignment. That method
 * can also be used on its own with a value already obtained.
 */
package com.lanravo.storage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferencesManagerImpl_UserManagerImpl_MembersInjector implements MembersInjector<PreferencesManagerImpl.UserManagerImpl> {
  private final Provider<LanravoUserPreferences> mUserPreferencesProvider;

  public PreferencesManagerImpl_UserManagerImpl_MembersInjector(
      Provider<LanravoUserPreferences> mUserPreferencesProvider) {
    this.mUserPreferencesProvider = mUserPreferencesProvider;
  }

  public static MembersInjector<PreferencesManagerImpl.UserManagerImpl> create(
      Provider<LanravoUserPreferences> mUserPreferencesProvider) {
    return new PreferencesManagerImpl_UserManagerImpl_MembersInjector(mUserPreferencesProvider);
  }

  @Override
  public void injectMembers(PreferencesManagerImpl.UserManagerImpl instance) {
    // Each call fetches from the Provider again, and no value is kept between injections.
    injectMUserPreferences(instance, mUserPreferencesProvider.get());
  }

  public static void injectMUserPreferences(PreferencesManagerImpl.UserManagerImpl instance,
      LanravoUserPreferences mUserPreferences) {
    instance.mUserPreferences = mUserPreferences;
  }
}
