/*
 * Supplies LanravoActionManager to the dependency graph; since the constructor takes no arguments,
 * the factory needs no inputs either.
 */
package com.lanravo;

import dagger.internal.Factory;

public final class LanravoActionManager_Factory implements Factory<LanravoActionManager> {
  private static final LanravoActionManager_Factory INSTANCE = new LanravoActionManager_Factory();

  @Override
  public LanravoActionManager get() {
    // Returns a new manager on every call; this factory keeps no cached instance.
    return new LanravoActionManager();
  }

  public static LanravoActionManager_Factory create() {
    return INSTANCE;
  }

  public static LanravoActionManager newLanravoActionManager() {
    return new LanravoActionManager();
  }
}
