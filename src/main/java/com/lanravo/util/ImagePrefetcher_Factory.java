/*
 * Dagger factory that hands out one shared factory instance, while each get call builds a new
 * ImagePrefetcher.
 */
package com.lanravo.util;

import dagger.internal.Factory;

public final class ImagePrefetcher_Factory implements Factory<ImagePrefetcher> {
  private static final ImagePrefetcher_Factory INSTANCE = new ImagePrefetcher_Factory();

  @Override
  public ImagePrefetcher get() {  
    return new ImagePrefetcher();
  }

  public static ImagePrefetcher_Factory create() {
    return INSTANCE;
  }
}
