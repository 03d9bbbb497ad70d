/*
 * Dagger members injector for ImageUtils. It fills the mActivity field with a Provider<Activity>.
 * The factory calls the static helper directly, and injectMembers does the same for instances
 * built elsewhere.
 */
package com.lanravo.util;

import android.app.Activity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageUtils_MembersInjector implements MembersInjector<ImageUtils> {
  private final Provider<Activity> mActivityProvider;

  public ImageUtils_MembersInjector(Provider<Activity> mActivityProvider) {
    this.mActivityProvider = mActivityProvider;
  }

  public static MembersInjector<ImageUtils> create(Provider<Activity> mActivityProvider) {
    return new ImageUtils_MembersInjector(mActivityProvider);
  }

  @Override
  public void injectMembers(ImageUtils instance) {
    injectMActivity(instance, mActivityProvider);
  }

  public static void injectMActivity(ImageUtils instance, Provider<Activity> mActivity) {
    // The field receives the provider itself, so each later get() on it resolves the Activity at
    // that moment.
    instance.mActivity = mActivity;
  }
}
