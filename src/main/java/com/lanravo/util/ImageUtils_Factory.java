/*
 * Dagger factory for ImageUtils. Its get() calls the no-argument constructor, then hands the
 * injector the Activity provider itself rather than a resolved Activity. The new instance can
 * therefore fetch an Activity each time it needs one.
 */
package com.lanravo.util;

import android.app.Activity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageUtils_Factory implements Factory<ImageUtils> {
  private final Provider<Activity> mActivityProvider;

  public ImageUtils_Factory(Provider<Activity> mActivityProvider) {
    this.mActivityProvider = mActivityProvider;
  }

  @Override
  public ImageUtils get() {
    ImageUtils instance = newImageUtils();
    // The provider object is passed as is, with no get() call, so no Activity is looked up while
    // the object is being built.
    ImageUtils_MembersInjector.injectMActivity(instance, mActivityProvider);
    return instance;
  }

  public static ImageUtils_Factory create(Provider<Activity> mActivityProvider) {
    return new ImageUtils_Factory(mActivityProvider);
  }

  public static ImageUtils newImageUtils() {
    return new ImageUtils();
  }
}
