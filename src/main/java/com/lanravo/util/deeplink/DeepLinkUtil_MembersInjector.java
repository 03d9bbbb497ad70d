/*
 * Fills the injectable fields of an already constructed DeepLinkUtil from four providers.
 * injectMembers() calls the four static setters in turn. DeepLinkUtil_Factory reuses the same
 * static setters, so both paths assign the fields in the same way. The setters write the fields
 * directly, so those fields must stay visible to this package.
 */
package com.lanravo.util.deeplink;

import android.content.Context;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeepLinkUtil_MembersInjector implements MembersInjector<DeepLinkUtil> {
  private final Provider<HomeActivity> mHomeActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesProvider;

  public DeepLinkUtil_MembersInjector(
      Provider<HomeActivity> mHomeActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider) {
    this.mHomeActivityProvider = mHomeActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mUserPreferencesProvider = mUserPreferencesProvider;
  }

  /**
   * Takes the same providers as the constructor and makes a new injector on every call.
   */
  public static MembersInjector<DeepLinkUtil> create(
      Provider<HomeActivity> mHomeActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider) {
    return new DeepLinkUtil_MembersInjector(mHomeActivityProvider, mContextProvider, mLanravoPreferencesProvider, mUserPreferencesProvider);
  }

  @Override
  public void injectMembers(DeepLinkUtil instance) {
    // The activity field receives the Provider itself rather than a resolved activity, so the
    // activity can be resolved later, where it is used.
    injectMHomeActivity(instance, mHomeActivityProvider);
    // The other three dependencies are resolved with get() here, so each injectMembers call asks
    // their providers again.
    injectMContext(instance, mContextProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
    injectMUserPreferences(instance, mUserPreferencesProvider.get());
  }

  /**
   * A plain field assignment, so calling it again simply overwrites the previous value.
   */
  public static void injectMHomeActivity(DeepLinkUtil instance,
      Provider<HomeActivity> mHomeActivityProvider) {
    instance.mHomeActivity = mHomeActivityProvider;
  }

  public static void injectMContext(DeepLinkUtil instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMLanravoPreferences(DeepLinkUtil instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }

  public static void injectMUserPreferences(DeepLinkUtil instance,
      PreferencesManager.UserManager mUserPreferences) {
    instance.mUserPreferences = mUserPreferences;
  }
}
