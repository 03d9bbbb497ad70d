/*
 * Supplies ConcurrencyUtil objects to Dagger: create() always returns the one shared factory,
 * while each get() or newConcurrencyUtil() call builds a new ConcurrencyUtil with no dependencies.
 */
package com.lanravo.util;

import dagger.internal.Factory;

public final class ConcurrencyUtil_Factory implements Factory<ConcurrencyUtil> {
  private static final ConcurrencyUtil_Factory INSTANCE = new ConcurrencyUtil_Factory();

  @Override
  public ConcurrencyUtil get() {
    return new ConcurrencyUtil();
  }

  public static ConcurrencyUtil_Factory create() {
    return INSTANCE;
  }

  public static ConcurrencyUtil newConcurrencyUtil() {
    return new ConcurrencyUtil();
  }
}
