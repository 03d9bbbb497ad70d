/*
 * Groups three preference-manager contracts, each paired with a Dagger subcomponent that injects
 * its implementation in PreferencesManagerImpl. Each subcomponent builder binds only the manager
 * and its module, so the Context each provider method needs must come from the parent
 * AppComponent. LanravoManager's module supplies a LanravoPreferences store, DefaultManager's
 * supplies the app's default SharedPreferences under the "Default" qualifier, and UserManager's
 * supplies a LanravoUserPreferences store. Each store is scoped, so one instance serves the life
 * of its subcomponent. LanravoManager exposes app-wide flags, settings, ETags and install state,
 * DefaultManager one debug host value, and UserManager the stored user.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.util.GameSetting;

import dagger.BindsInstance;
import dagger.Provides;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Scope;

/**
 * Public interface for Dagger modules related to storing preferences.
 */
public interface PreferencesManager {
    interface LanravoManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoManager> {
        @LanravoPreferencesScope
        @Subcomponent(
                modules = {
                        ManagerModule.class
                }
        )
        interface Component {
            void inject(PreferencesManagerImpl.LanravoManagerImpl lanravoManagerImpl);

            @Subcomponent.Builder
            interface Builder {
                Component build();

                @BindsInstance
                Builder lanravoManager(LanravoManager lanravoManager);

                @BindsInstance
                Builder managerModule(ManagerModule managerModule);
            }
        }

        @dagger.Module
        class ManagerModule {
            /**
             * Scoped provider: the first request in a subcomponent calls
             * LanravoPreferences.instance(context), and later requests in that same subcomponent
             * reuse the result.
             */
            @LanravoPreferencesScope
            @Provides
            @NonNull
            LanravoPreferences provideLanravoPreferences(Context context) {
                return LanravoPreferences.instance(context);
            }
        }

        @Scope
        @Retention(RetentionPolicy.RUNTIME)
        @Documented
        @interface LanravoPreferencesScope {
        }

        boolean isProductionEnvironment();

        boolean useLocalPackager();

        String getLocalPackagerIp();

        void setOnSaveAccountScreen(boolean isOnSaveAccountScreen);

        boolean isVirtualCurrencyOnly();

        boolean hasSeenFTUEPlayTabTutorial();

        boolean hasSeenFTUEMatchStreamTutorial();

        /**
         * Denials are tracked per permission string; setHasDeniedPermission takes no flag, so
         * through this interface a denial can be recorded but not cleared.
         */
        boolean hasDeniedPermission(String permission);

        void setHasDeniedPermission(String permission);

        boolean isExitAllowed();

        int getGameId();

        /**
         * ETags are stored by key; the implementation reads a Map, so getETag on a key that
         * hasETag reports absent yields null.
         */
        boolean hasETag(String eTagKey);

        String getETag(String eTagKey);

        void updateETag(String eTagKey, String eTagValue);

        void removeETag(String eTagKey);

        String getSetting(GameSetting gameSetting);

        String getSetting(String key);

        /**
         * Must run before isFreshInstall is read; the implementation computes the flag here and
         * keeps it only in memory, so it reads false until this call succeeds.
         */
        void updateIsFreshInstall(Context context, String packageName);

        boolean isFreshInstall();

        @NonNull
        String getEnvironmentName();

        String getOTAVersion();

        String getApplicationVersion();

        boolean isOtaConfigRequired();

        boolean shouldForcePackagedOtaBundle();

        String getOtaConfigUrl();

        /**
         * Accepts the cells as fetched from the settings service; the implementation passes the
         * array on unchanged to the store.
         */
        void updateSettings(SettingCell[] settingCellsFromSettingsService);

        @NonNull
        Map<String, String> getSettings();

        String getLanravoGameUrl();

        /**
         * May return null, so callers must check before use.
         */
        @Nullable
        String getLastLocation();

        void setLastLocation(String location);
    }

    interface DefaultManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, DefaultManager> {
        @DefaultPreferencesScope
        @Subcomponent(
                modules = {
                        ManagerModule.class
                }
        )
        interface Component {
            void inject(PreferencesManagerImpl.DefaultManagerImpl defaultManagerImpl);

            @Subcomponent.Builder
            interface Builder {
                Component build();

                @BindsInstance
                Builder defaultManager(DefaultManager defaultManager);

                @BindsInstance
                Builder managerModule(ManagerModule managerModule);
            }
        }

        @dagger.Module
        class ManagerModule {
            @DefaultPreferencesScope
            @Provides
            @Named("Default")
            @NonNull
            SharedPreferences provideDefaultPreferences(Context context) {
                return PreferenceManager.getDefaultSharedPreferences(context);
            }
        }

        @Scope
        @Retention(RetentionPolicy.RUNTIME)
        @Documented
        @interface DefaultPreferencesScope {
        }

        /**
         * The only operation exposed on the default preferences.
         */
        void setDebugHttpHost(String debugHttpHost);
    }

    interface UserManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, UserManager> {
        @UserPreferencesScope
        @Subcomponent(
                modules = {
                        ManagerModule.class
                }
        )
        interface Component {
            void inject(PreferencesManagerImpl.UserManagerImpl userManagerImpl);

            @Subcomponent.Builder
            interface Builder {
                Component build();

                @BindsInstance
                Builder userManager(UserManager userManager);

                @BindsInstance
                Builder managerModule(ManagerModule managerModule);
            }
        }

        @dagger.Module
        class ManagerModule {
            /**
             * Scoped like the other providers, so LanravoUserPreferences.instance(context) is
             * called at most once per UserManager subcomponent.
             */
            @UserPreferencesScope
            @Provides
            @NonNull
            LanravoUserPreferences provideUserPreferences(Context context) {
                return LanravoUserPreferences.instance(context);
            }
        }

        @Scope
        @Retention(RetentionPolicy.RUNTIME)
        @Documented
        @interface UserPreferencesScope {
        }

        User getUser();

        void setSeenFTUE(boolean hasSeenFTUE);
    }
}
