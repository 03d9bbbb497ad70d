/*
 * Builds a CognitoTrackManager from five collaborators: a Context, LocationUtils, the Lanravo and
 * User preference managers, and DeviceUtils. The factory holds one provider for each of them, plus
 * the module that does the construction. get resolves all five providers and passes them to the
 * static proxy, which calls the module's provideCognitoManager and rejects a null result. The
 * constructor, create and the proxy must keep the same parameter order, because the two preference
 * managers and the other values are matched by position.
 */
package com.lanravo;

import android.content.Context;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory implements Factory<CognitoTrackManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<LocationUtils> locationUtilsProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoManagerProvider;

  private final Provider<PreferencesManager.UserManager> userManagerProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  /**
   * The providers are only stored here; none is resolved until get runs.
   */
  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<Context> contextProvider,
      Provider<LocationUtils> locationUtilsProvider,
      Provider<PreferencesManager.LanravoManager> lanravoManagerProvider,
      Provider<PreferencesManager.UserManager> userManagerProvider,
      Provider<DeviceUtils> deviceUtilsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.locationUtilsProvider = locationUtilsProvider;
    this.lanravoManagerProvider = lanravoManagerProvider;
    this.userManagerProvider = userManagerProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
  }

  @Override
  public CognitoTrackManager get() {
    // Java evaluates these arguments left to right, so the providers are asked in the listed
    // order. If, say, the location provider throws, the two preference managers and DeviceUtils
    // are never requested and the module is not called.
    return proxyProvideCognitoManager(module, contextProvider.get(), locationUtilsProvider.get(), lanravoManagerProvider.get(), userManagerProvider.get(), deviceUtilsProvider.get());
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<Context> contextProvider,
      Provider<LocationUtils> locationUtilsProvider,
      Provider<PreferencesManager.LanravoManager> lanravoManagerProvider,
      Provider<PreferencesManager.UserManager> userManagerProvider,
      Provider<DeviceUtils> deviceUtilsProvider) {
    // Same as the constructor, so changing the argument order must be done in both places.
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory(module, contextProvider, locationUtilsProvider, lanravoManagerProvider, userManagerProvider, deviceUtilsProvider);
  }

  /**
   * Static entry point that takes already-resolved values. It checks only the returned manager for
   * null and passes the arguments on as they are.
   */
  public static CognitoTrackManager proxyProvideCognitoManager(
      LanravoApplicationDelegate.LanravoApplicationModule instance, Context context,
      LocationUtils locationUtils, PreferencesManager.LanravoManager lanravoManager,
      PreferencesManager.UserManager userManager, DeviceUtils deviceUtils) {
    return Preconditions.checkNotNull(instance.provideCognitoManager(context, locationUtils, lanravoManager, userManager, deviceUtils),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
