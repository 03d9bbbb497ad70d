/*
 * Dagger factory for NetworkConnectivityManager. get() builds a new instance on every call,
 * reading both dependencies from their providers at that moment, so any reuse depends on how the
 * factory is wrapped. create() builds the factory from the two providers, and
 * newNetworkConnectivityManager() builds an instance directly from ready values.
 */
package com.lanravo.sync;

import android.net.ConnectivityManager;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkConnectivityManager_Factory implements Factory<NetworkConnectivityManager> {
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider;

  public NetworkConnectivityManager_Factory(
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.lanravoPreferencesProvider = lanravoPreferencesProvider;
  }

  @Override
  public NetworkConnectivityManager get() {
    // No caching here: two get() calls return two separate managers.
    return new NetworkConnectivityManager(
        connectivityManagerProvider.get(), lanravoPreferencesProvider.get());
  }

  public static NetworkConnectivityManager_Factory create(
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<PreferencesManager.LanravoManager> lanravoPreferencesProvider) {
    return new NetworkConnectivityManager_Factory(
        connectivityManagerProvider, lanravoPreferencesProvider);
  }

  public static NetworkConnectivityManager newNetworkConnectivityManager(
      ConnectivityManager connectivityManager,
      PreferencesManager.LanravoManager lanravoPreferences) {
    return new NetworkConnectivityManager(connectivityManager, lanravoPreferences);
  }
}
