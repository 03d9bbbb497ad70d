/*
 * Dagger members injector for ReactVersusManagerModule. It holds one Provider per @Inject field,
 * and injectMembers pulls a value from each and assigns it through the matching static setter.
 * create is the factory form of the constructor, and the static inject methods also let a single
 * field be set on its own. The setters write package-private fields, so this class must share the
 * module's package.
 */
package com.lanravo.react.modules;

import android.content.Context;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.ReportScoreManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReactVersusManagerModule_MembersInjector implements MembersInjector<ReactVersusManagerModule> {
  /**
   * Providers are kept rather than values, so each injectMembers call asks every provider again;
   * whether that yields a new or a shared instance depends on the binding.
   */
  private final Provider<Context> mContextProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  private final Provider<PermissionUtils> mPermissionUtilsProvider;

  private final Provider<ReportScoreManager> mReportScoreManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public ReactVersusManagerModule_MembersInjector(Provider<Context> mContextProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<PermissionUtils> mPermissionUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mContextProvider = mContextProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
    this.mPermissionUtilsProvider = mPermissionUtilsProvider;
    this.mReportScoreManagerProvider = mReportScoreManagerProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  public static MembersInjector<ReactVersusManagerModule> create(
      Provider<Context> mContextProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<PermissionUtils> mPermissionUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new ReactVersusManagerModule_MembersInjector(mContextProvider, mLocationUtilsProvider, mPermissionUtilsProvider, mReportScoreManagerProvider, mLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(ReactVersusManagerModule instance) {
    // Fields are assigned in declaration order, one provider call each.
    injectMContext(instance, mContextProvider.get());
    injectMLocationUtils(instance, mLocationUtilsProvider.get());
    injectMPermissionUtils(instance, mPermissionUtilsProvider.get());
    injectMReportScoreManager(instance, mReportScoreManagerProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  /**
   * Static, so one field can be set without building a whole injector.
   */
  public static void injectMContext(ReactVersusManagerModule instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMLocationUtils(ReactVersusManagerModule instance,
      LocationUtils mLocationUtils) {
    instance.mLocationUtils = mLocationUtils;
  }

  public static void injectMPermissionUtils(ReactVersusManagerModule instance,
      PermissionUtils mPermissionUtils) {
    instance.mPermissionUtils = mPermissionUtils;
  }

  public static void injectMReportScoreManager(ReactVersusManagerModule instance,
      ReportScoreManager mReportScoreManager) {
    instance.mReportScoreManager = mReportScoreManager;
  }

  public static void injectMLanravoPreferences(ReactVersusManagerModule instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
