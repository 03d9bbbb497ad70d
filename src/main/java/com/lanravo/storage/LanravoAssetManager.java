/*
 * Declares the contract for reading, checking, deleting and updating local asset files, along with
 * the Dagger wiring that injects its implementation. Each manager type carries a subcomponent
 * whose builder binds the manager instance and an empty module under a runtime-retained scope, and
 * the nested ThemeManager repeats that pattern for a theme implementation. An update request
 * carries an int id from getFileUpdateId. The same id reappears in
 * FileUpdateObserver.onUpdateResult and onFileUpdateResult, which ties each request to its
 * outcome.
 */
package com.lanravo.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.XmlParseHelper;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

import org.xmlpull.v1.XmlPullParserException;

/**
 * General utility to manage local assets, including their retrieval and processing.
 */
public interface LanravoAssetManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoAssetManager> {
    String TAG = "LANRAVO_ASSET_MANAGER";

    @LanravoAssetManagerScope
    @Subcomponent(
            modules = {
                    ManagerModule.class
            }
    )
    interface Component {
        void inject(LanravoAssetManagerImpl lanravoAssetManagerImpl);

        @Subcomponent.Builder
        interface Builder {
            Component build();

            /**
             * Binding the manager instance lets anything in this subcomponent's graph request a
             * LanravoAssetManager without a provider method.
             */
            @BindsInstance
            Builder lanravoAssetManager(LanravoAssetManager lanravoAssetManager);

            @BindsInstance
            Builder managerModule(ManagerModule managerModule);
        }
    }

    /**
     * Declares no provider methods, so this graph holds only the two builder-bound instances plus
     * whatever the parent component exposes.
     */
    @dagger.Module
    class ManagerModule {
    }

    /**
     * A binding marked with this scope is created once per Component instance; runtime retention
     * keeps the annotation visible to reflection.
     */
    @Scope
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @interface LanravoAssetManagerScope {
    }

    /**
     * Theme counterpart with the same builder, module and scope shape, injecting
     * LanravoAssetManagerImpl.ThemeManagerImpl instead.
     */
    interface ThemeManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, ThemeManager> {
        @ThemeScope
        @Subcomponent(
                modules = {
                        ThemeManager.ManagerModule.class
                }
        )
        interface Component {
            void inject(LanravoAssetManagerImpl.ThemeManagerImpl themeManagerImpl);

            @Subcomponent.Builder
            interface Builder {
                Component build();

                @BindsInstance
                Builder themeManager(ThemeManager themeManager);

                @BindsInstance
                Builder managerModule(ThemeManager.ManagerModule managerModule);
            }
        }

        @dagger.Module
        class ManagerModule {
        }

        @Scope
        @Retention(RetentionPolicy.RUNTIME)
        @Documented
        @interface ThemeScope {
        }
    }

    /**
     * Callback to broadcast the result of an attempted update of a local asset.
     */
    interface FileUpdateObserver {
        /**
         * Receives the id that was passed to the update call that started the attempt, so one
         * observer can serve several updates; resultCode values are not defined here.
         */
        void onUpdateResult(int updateId, int resultCode);
    }

    int getFileUpdateId(String localPath);

    void updateLocalFile(int fileUpdateId,
                         @Nullable String url,
                         @Nullable String localFilePath,
                         @Nullable FileUpdateObserver updateObserver,
                         OtaPackageType otaPackageType);

    /**
     * Same as the five-argument overload plus findAgainIfFileDownloaded; url, path and observer
     * may all be null.
     */
    void updateLocalFile(int fileUpdateId,
                         @Nullable String url,
                         @Nullable String localFilePath,
                         @Nullable FileUpdateObserver updateObserver,
                         boolean findAgainIfFileDownloaded,
                         OtaPackageType otaPackageType);

    @NonNull
    String getLocalFileDataString(@NonNull final String filePath);

    @NonNull
    String[] getDirectoryFileNames(String dirPath);

    boolean existsLocalFile(@NonNull String filePath);

    /**
     * Reports through a FileUpdateProgressReceiver rather than a FileUpdateObserver.
     */
    void forceUpdateLocalFile(int fileUpdateId, @Nullable String url, @Nullable String localFilePath, OtaPackageType otaPackageType, FileUpdateProgressReceiver progressReceiver);

    boolean isMinimumFileSize(@NonNull String filePath, int minFileSize);

    boolean deleteLocalFile(String assetName);

    @NonNull
    String getFileAbsolutePath(String assetFileName);

    @NonNull
    String getResourceFileDataString(int assetId);

    /**
     * May return null, and T must implement XmlParseHelper.XmlParsable; callers must handle the
     * XML pull-parser, reflective instantiation and I/O failures declared in the throws clause.
     */
    @Nullable
    <T extends XmlParseHelper.XmlParsable> T getResourceFileData(int assetId, Class<T> type) throws XmlPullParserException, InstantiationException, IllegalAccessException, IOException;

    /**
     * Takes a boxed Integer result, unlike the int resultCode of FileUpdateObserver, so null can
     * be passed here.
     */
    void onFileUpdateResult(int fileUpdateId, Integer updateResult);
}
