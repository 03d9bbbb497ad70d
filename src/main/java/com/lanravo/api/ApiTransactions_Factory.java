/*
 * Supplies ApiTransactions for injection. get() asks each of its four providers for a value on
 * every call and passes them to the constructor, so this factory keeps no instance between calls.
 * create only wraps the providers, while newApiTransactions builds an instance straight from given
 * values without any provider.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.LanravoActionManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiTransactions_Factory implements Factory<ApiTransactions> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  private final Provider<LocationUtils> locationUtilsProvider;

  private final Provider<LanravoActionManager> actionManagerProvider;

  public ApiTransactions_Factory(
      Provider<Context> contextProvider,
      Provider<DeviceUtils> deviceUtilsProvider,
      Provider<LocationUtils> locationUtilsProvider,
      Provider<LanravoActionManager> actionManagerProvider) {
    this.contextProvider = contextProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
    this.locationUtilsProvider = locationUtilsProvider;
    this.actionManagerProvider = actionManagerProvider;
  }

  @Override
  public ApiTransactions get() {
    // The arguments follow the constructor's order of context, device utils, location utils and
    // action manager; their types all differ, so swapping two of them would not compile.
    return new ApiTransactions(
        contextProvider.get(),
        deviceUtilsProvider.get(),
        locationUtilsProvider.get(),
        actionManagerProvider.get());
  }

  public static ApiTransactions_Factory create(
      Provider<Context> contextProvider,
      Provider<DeviceUtils> deviceUtilsProvider,
      Provider<LocationUtils> locationUtilsProvider,
      Provider<LanravoActionManager> actionManagerProvider) {
    return new ApiTransactions_Factory(
        contextProvider, deviceUtilsProvider, locationUtilsProvider, actionManagerProvider);
  }

  public static ApiTransactions newApiTransactions(
      Context context,
      DeviceUtils deviceUtils,
      LocationUtils locationUtils,
      LanravoActionManager actionManager) {
    // Uses the given values as they are; no provider is involved.
    return new ApiTransactions(context, deviceUtils, locationUtils, actionManager);
  }
}
