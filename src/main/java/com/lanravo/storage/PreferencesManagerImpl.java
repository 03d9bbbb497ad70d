/*
 * Backs each PreferencesManager contract with a thin adapter over the store that its subcomponent
 * provides. Each adapter's inject builds its subcomponent from the matching builder on the
 * AppComponent, binding initComponent and a fresh module, and then injects its own fields. Calling
 * any other method first dereferences a null store and throws NullPointerException, except
 * LanravoManagerImpl.isFreshInstall. Most methods forward straight to the store. The ones with
 * logic are getGameId, which turns a stored string into an int with a fallback,
 * updateIsFreshInstall, which compares install timestamps, and setDebugHttpHost, which writes one
 * SharedPreferences key.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameSetting;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Implementation for the Dagger module to store user or application preferences.
 */
public class PreferencesManagerImpl implements PreferencesManager {
    public static class LanravoManagerImpl implements LanravoManager {
        @Inject
        @NonNull
        LanravoPreferences mLanravoPreferences;
        /**
         * Keeps the built subcomponent for the life of this adapter; its package-private access is
         * marked as being for tests.
         */
        @VisibleForTesting
        Component mLanravoComponent;
        /**
         * Held only in memory, so it is false for each new instance until updateIsFreshInstall
         * succeeds.
         */
        private boolean isFreshInstall = false;

        @Override
        public void inject(LanravoApplicationDelegate.AppComponent appComponent, LanravoManager initComponent) {
            // initComponent, not this, is what gets bound as LanravoManager inside the
            // subcomponent, while the following inject call fills this object's fields.
            mLanravoComponent = appComponent.lanravoPreferencesManagerBuilder()
                .lanravoManager(initComponent)
                .managerModule(new LanravoManager.ManagerModule())
                .build();
            mLanravoComponent.inject(this);
        }

        @Override
        public boolean isProductionEnvironment() {
            return mLanravoPreferences.isProductionEnvironment();
        }

        @Override
        public boolean useLocalPackager() {
            return mLanravoPreferences.useLocalPackager();
        }

        @Override
        public String getLocalPackagerIp() {
            return mLanravoPreferences.getLocalPackagerIp();
        }

        @Override
        public void setOnSaveAccountScreen(boolean isOnSaveAccountScreen) {
            mLanravoPreferences.setOnSaveAccountScreen(isOnSaveAccountScreen);
        }

        @Override
        public boolean isVirtualCurrencyOnly() {
            return mLanravoPreferences.isVirtualCurrencyOnly();
        }

        @Override
        public boolean hasSeenFTUEPlayTabTutorial() {
            return mLanravoPreferences.hasSeenFTUEPlayTabTutorial();
        }

        @Override
        public boolean hasSeenFTUEMatchStreamTutorial() {
            return mLanravoPreferences.hasSeenFTUEMatchStreamTutorial();
        }

        @Override
        public boolean hasDeniedPermission(String permission) {
            return mLanravoPreferences.hasDeniedPermission(permission);
        }

        @Override
        public void setHasDeniedPermission(String permission) {
            mLanravoPreferences.setHasDeniedPermission(permission);
        }

        @Override
        public boolean isExitAllowed() {
            return mLanravoPreferences.isExitAllowed();
        }

        @Override
        public int getGameId() {
            // Stays -1 when parsing fails: "42" gives 42, while "abc", "" or null make
            // Integer.parseInt throw NumberFormatException, which is printed and swallowed.
            int gameId = -1;
            try {
                gameId = Integer.parseInt(mLanravoPreferences.getGameId());
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            return gameId;
        }

        @Override
        public boolean hasETag(String eTagKey) {
            // A presence check against the stored ETag map; no value comparison is made.
            return mLanravoPreferences.getETags().containsKey(eTagKey);
        }

        @Override
        public String getETag(String eTagKey) {
            return mLanravoPreferences.getETags().get(eTagKey);
        }

        @Override
        public void updateETag(String eTagKey, String eTagValue) {
            mLanravoPreferences.updateETag(eTagKey, eTagValue);
        }

        @Override
        public void removeETag(String eTagKey) {
            mLanravoPreferences.removeETag(eTagKey);
        }

        @Override
        public String getSetting(GameSetting gameSetting) {
            return mLanravoPreferences.getSetting(gameSetting);
        }

        @Override
        public String getSetting(String key) {
            return mLanravoPreferences.getSetting(key);
        }

        @Override
        public boolean isFreshInstall() {
            return isFreshInstall;
        }

        @Override
        public void updateIsFreshInstall(Context context, String packageName) {
            try {
                // Example: a stored 1000 with the package manager reporting 2000 gives true and
                // stores 2000; a later call with the package still at 2000 compares 2000 < 2000
                // and gives false.
                long prevFirstInstallTime = mLanravoPreferences.getFirstInstallTime();
                long newFirstInstallTime = context.getPackageManager()
                        .getPackageInfo(packageName, 0)
                        .firstInstallTime;
                isFreshInstall = prevFirstInstallTime < newFirstInstallTime;
                // Written after the comparison so that the next call compares against this
                // install's time rather than the earlier one.
                mLanravoPreferences.setFirstInstallTime(newFirstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                ContraUtils.log(getClass().getSimpleName(),
                        "e",
                        e,
                        "Could not determine first install time");
            }
        }

        @NonNull
        @Override
        public String getEnvironmentName() {
            return mLanravoPreferences.getEnvironmentName();
        }

        @Override
        public String getOTAVersion() {
            return mLanravoPreferences.getOTAVersion();
        }

        @Override
        public String getApplicationVersion() {
            return mLanravoPreferences.getApplicationVersion();
        }

        @Override
        public boolean isOtaConfigRequired() {
            return mLanravoPreferences.isOtaConfigRequired();
        }

        @Override
        public boolean shouldForcePackagedOtaBundle() {
            return mLanravoPreferences.shouldForcePackagedOtaBundle();
        }

        @Override
        public String getOtaConfigUrl() {
            // Exposes the store's OTA config bundle URL under the shorter interface name.
            return mLanravoPreferences.getOtaConfigBundleUrl();
        }

        @Override
        public void updateSettings(SettingCell[] settingCellsFromSettingsService) {
            mLanravoPreferences.updateSettings(settingCellsFromSettingsService);
        }

        @NonNull
        @Override
        public Map<String, String> getSettings() {
            return mLanravoPreferences.getSettings();
        }

        @Override
        public String getLanravoGameUrl() {
            return mLanravoPreferences.getLanravoGameUrl();
        }

        @Nullable
        @Override
        public String getLastLocation() {
            return mLanravoPreferences.getLastLocation();
        }

        @Override
        public void setLastLocation(String location) {
            mLanravoPreferences.setLastLocation(location);
        }
    }

    public static class UserManagerImpl implements UserManager {
        @Inject
        @NonNull
        LanravoUserPreferences mUserPreferences;
        @VisibleForTesting
        Component mUserComponent;

        @Override
        public void inject(LanravoApplicationDelegate.AppComponent appComponent, UserManager initComponent) {
            // Same build-then-inject order as LanravoManagerImpl, using the user-preferences
            // builder and module.
            mUserComponent = appComponent.userPreferencesManagerBuilder()
                .userManager(initComponent)
                .managerModule(new UserManager.ManagerModule())
                .build();
            mUserComponent.inject(this);
        }

        @Override
        public User getUser() {
            return mUserPreferences.getUser();
        }

        @Override
        public void setSeenFTUE(boolean hasSeenFTUE) {
            mUserPreferences.setSeenFTUE(hasSeenFTUE);
        }
    }

    public static class DefaultManagerImpl implements DefaultManager {
        /**
         * Key under which the debug host string is written to the default SharedPreferences.
         */
        private static final String DEBUG_HTTP_HOST = "debug_http_host";

        @Inject
        @Named("Default")
        @NonNull
        SharedPreferences mDefaultPreferences;
        @VisibleForTesting
        Component mDefaultComponent;

        @Override
        public void inject(LanravoApplicationDelegate.AppComponent appComponent, DefaultManager initComponent) {
            // Same build-then-inject order, with the default-preferences builder supplying the
            // "Default" SharedPreferences.
            mDefaultComponent = appComponent.defaultPreferencesManagerBuilder()
                .defaultManager(initComponent)
                .managerModule(new DefaultManager.ManagerModule())
                .build();
            mDefaultComponent.inject(this);
        }

        @Override
        public void setDebugHttpHost(String debugHttpHost) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, without reporting a write failure.
            mDefaultPreferences.edit().putString(DEBUG_HTTP_HOST, debugHttpHost).apply();
        }
    }
}
