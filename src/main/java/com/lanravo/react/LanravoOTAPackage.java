/*
 * Chooses where the React Native JS bundle, theme JSON and image prefetch list are loaded from,
 * and keeps their over-the-air copies current. Each resource has a remote URL built from
 * LanravoPreferences settings and a local path under the ota directory with the SDK version as a
 * suffix. The same map keys pair the remote URL with the local path. A local OTA copy is used only
 * if it exists, is not older than the SDK version, meets a minimum size, and packaged assets are
 * not forced; otherwise packaged assets or the raw theme resource are used. Downloads go through
 * LanravoAssetManager, outcomes are tracked as Cognito events, and signature checks guard the JS
 * bundle and asset themes. The source getters report whatever the last path or string lookup
 * chose.
 */
package com.lanravo.react;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.react.LanravoReactNativeControllerImpl.Source;
import com.lanravo.storage.FileUpdateFailedException;
import com.lanravo.storage.FileUpdateProgressReceiver;
import com.lanravo.storage.OtaPackageType;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.SecurityUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

@LanravoReactNativeController.LanravoReactNativeScope
class LanravoOTAPackage implements LanravoAssetManager.FileUpdateObserver {

    private static final String TAG = "LANRAVO_OTA_PACKAGE";
    private static final String ROOTED_DEVICE_DETECTED = "Rooted Device Detected!";
    @VisibleForTesting
    static final String BASE_PACKAGE_URL = "theme.base.url";
    @VisibleForTesting
    static final String CUSTOM_THEME_URL = "theme.custom.url";
    @VisibleForTesting
    static final String INDEX_ANDROID_BUNDLE = "index.android.bundle";
    @VisibleForTesting
    static final String THEME_JSON = "theme.json";
    @VisibleForTesting
    static final String CUSTOM_THEME_JSON = "custom_theme.json";
    @VisibleForTesting
    static final String IMAGE_PREFETCH_JSON = "image-prefetch-list.json";

    /**
     * Local file names carry this version as a suffix, and it is the threshold below which files
     * in the ota directory count as stale.
     */
    private static final String SDK_VERSION_CODE = "23.2.1.756";
    /**
     * Map keys shared by getRemoteUrls and getLocalPaths, so one key yields both the download URL
     * and the local target of the same resource.
     */
    private static final String PACKAGE_URL = "PACKAGE_URL";
    private static final String THEME_URL = "THEME_URL";
    private static final String IMAGE_URL = "IMAGE_URL";
    /**
     * Event names and result values sent through mCognitoTrackManager.trackEvent, with the result
     * stored under the RESULT key.
     */
    private static final String JS_VALIDATION_RESULT = "JS_VALIDATION_RESULT";
    private static final String THEME_VALIDATION_RESULT = "THEME_VALIDATION_RESULT";
    private static final String UPDATE_JS_RESULT = "UPDATE_JS_RESULT";
    private static final String UPDATE_THEME_RESULT = "UPDATE_THEME_RESULT";
    private static final String UPDATE_APPLIED = "UPDATE_APPLIED";
    private static final String UPDATE_FAILED = "UPDATE_FAILED";
    private static final String CLIENT_FAILED_UPDATE = "CLIENT_FAILED_UPDATE";
    private static final String NOT_REQUIRED = "NOT_REQUIRED";
    private static final String DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS";
    private static final String DOWNLOAD_FAILED = "DOWNLOAD_FAILED";
    private static final String CLIENT_FAILED_DOWNLOAD = "CLIENT_FAILED_DOWNLOAD";
    private static final String VALIDATION_PASSED = "VALIDATION_PASSED";
    private static final String VALIDATION_FAILED = "VALIDATION_FAILED";
    private static final String RESULT = "result";
    private static final String VERSION_MAJOR = "versionMajor";
    private static final String VERSION_MINOR = "versionMinor";
    private static final String VERSION_PATCH = "versionPatch";
    private static final String VERSION_BUILD = "versionBuild";
    /**
     * Lower bounds handed to mAssetManager.isMinimumFileSize before a local OTA copy is accepted.
     * The image prefetch list uses 0 instead.
     */
    private static final int MINIMUM_JS_BUNDLE_SIZE = 4000000;
    private static final int MINIMUM_THEME_JSON_SIZE = 5000;
    @VisibleForTesting
    static final String ASSETS_SCHEME = "assets://";
    @VisibleForTesting
    static final String JS_BUNDLE_FILE_NAME = "index_android_bundle";

    @Inject @NonNull LanravoAssetManager mAssetManager;
    @Inject @NonNull CognitoTrackManager mCognitoTrackManager;
    @Inject @NonNull Context mContext;
    @Inject @Named("Current") @Nullable Provider<Activity> mActivity;

    /**
     * Set only by getJsBundlePath, so it reflects the last call there and stays ASSETS until then.
     */
    private Source mJsBundleSource = Source.ASSETS;
    /**
     * Set by getThemeJsonString and its helpers; stays NONE until a theme has been read.
     */
    private Source mThemeSource = Source.NONE;
    private String mVersion;
    private PreferencesManager.LanravoManager mLanravoPreferences;

    /**
     * Ids returned by getFileUpdateId for the background updates, kept so onUpdateResult can tell
     * which download finished.
     */
    private int mThemeRequestCode;
    private int mJsBundleRequestCode;

    @Inject
    LanravoOTAPackage(PreferencesManager.LanravoManager lanravoPreferences) {
        this.mLanravoPreferences = lanravoPreferences;
        this.mVersion = lanravoPreferences.getOTAVersion();
    }

    void releaseStaleAssets() {
        Map<String, String> paths = getRemoteUrls();
        if (!arePathsValid(paths)) {
            return;
        }

        boolean forceUpdate = mLanravoPreferences.shouldForcePackagedOtaBundle();

        for (String filePath : mAssetManager.getDirectoryFileNames("ota")) {
            HashMap<String, Integer> filePathSemanticVersions = getSemanticVersions(filePath);
            HashMap<String, Integer> sdkSemanticVersions = getSemanticVersions(SDK_VERSION_CODE);
            if (forceUpdate || isStaleVersion(filePathSemanticVersions, sdkSemanticVersions)) {
                // getDirectoryFileNames yields bare names, so the directory is put back in front
                // before deleting.
                String relativeFilePath = "ota" + File.separator + filePath;
                if(mAssetManager.deleteLocalFile(relativeFilePath)) {
                    ContraUtils.log("LANRAVO_OTA_PACKAGE", "d", "Deleted file: " + filePath);
                } else {
                    ContraUtils.log("LANRAVO_OTA_PACKAGE", "d", "Unable to delete local file: " + filePath);
                }
            }
        }
        // When the packaged bundle is the one chosen, the ETag kept for the bundle URL is removed,
        // so it no longer stands for a local copy the app is not running. getJsBundlePath also
        // updates mJsBundleSource as a side effect.
        if (getJsBundlePath().equals(ASSETS_SCHEME + JS_BUNDLE_FILE_NAME) || forceUpdate) {
            mLanravoPreferences.removeETag(paths.get(PACKAGE_URL));
        }

        // A themePath of R.raw.theme or the packaged custom theme means no OTA theme is in use, so
        // its ETag is cleared the same way.
        Object themePath = getThemeJsonPath(false);
        if ((themePath instanceof Integer && ((int) themePath) == R.raw.theme)
                || (ASSETS_SCHEME + CUSTOM_THEME_JSON).equals(themePath)
                || forceUpdate) {
            mLanravoPreferences.removeETag(paths.get(THEME_URL));
        }

        // A null path, meaning no prefetch list at all, leaves the ETag in place unless packaged
        // assets are forced.
        String imagePrefetchPath = getImagePrefetchJsonPath();
        if ((imagePrefetchPath != null && imagePrefetchPath.equals(ASSETS_SCHEME + IMAGE_PREFETCH_JSON))
                || forceUpdate) {
            mLanravoPreferences.removeETag(paths.get(IMAGE_URL));
        }
    }

    @CheckResult
    private boolean isStaleVersion(HashMap<String, Integer> fileSemanticVersions, HashMap<String, Integer> baseSemanticVersions) {
        double fileVersion = fileSemanticVersions.get(VERSION_MAJOR) * 100 * 100 +
                fileSemanticVersions.get(VERSION_MINOR) * 100 +
                fileSemanticVersions.get(VERSION_PATCH) +
                0.01 * fileSemanticVersions.get(VERSION_BUILD);

        double baseVersion = baseSemanticVersions.get(VERSION_MAJOR) * 100 * 100 +
                baseSemanticVersions.get(VERSION_MINOR) * 100 +
                baseSemanticVersions.get(VERSION_PATCH) +
                0.01 * baseSemanticVersions.get(VERSION_BUILD);
        return fileVersion < baseVersion;
    }

    @NonNull
    public String getJsBundlePath() {
        Map<String, String> paths = getLocalPaths();

        if (isValidLocalFile(paths, PACKAGE_URL, MINIMUM_JS_BUNDLE_SIZE)
                && !mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            mJsBundleSource = Source.OTA;
            return mAssetManager.getFileAbsolutePath(paths.get(PACKAGE_URL));
        }
        mJsBundleSource = Source.ASSETS;
        return ASSETS_SCHEME + JS_BUNDLE_FILE_NAME;
    }

    @SuppressLint("StaticFieldLeak")
    void handleJsBundleFileAuthentication() {
        AsyncTask<Void, Void, Boolean> authenticationTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... unused) {
                File localFile;
                String bundlePath = LanravoOTAPackage.this.getJsBundlePath();
                String jsBundleString = mAssetManager.getLocalFileDataString(bundlePath);
                boolean jsBundleSignatureResult = SecurityUtil.verifyJsBundleSignature(jsBundleString);
                if (!jsBundleSignatureResult) {
                    // an unverified OTA bundle is deleted so the packaged bundle gets used instead
                    if (!bundlePath.equals(ASSETS_SCHEME + JS_BUNDLE_FILE_NAME)) {
                        localFile = new File(bundlePath);
                        // Starts from exists() so the logged flag is true only if a file was there
                        // and delete() also succeeded.
                        boolean deleted = localFile.exists();
                        deleted &= localFile.delete();
                        ContraUtils.log(TAG, "w", "Invalid OTA JS bundle detected: deleting file, success: " + deleted);
                    }
                }
                return jsBundleSignatureResult;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                handleAuthenticationResults(result, true);
            }
        };

        authenticationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tracks the validation outcome for both bundle and theme. Only a failed JS bundle with a
     * current activity blocks the user. A plain Activity gets a toast and is finished at once,
     * while an AppCompatActivity gets the failure dialog. A failed theme is only tracked here,
     * because its caller falls back to the raw theme.
     */
    private void handleAuthenticationResults(boolean result, boolean isJsBundle) {
        String verifyResultString = isJsBundle ? JS_VALIDATION_RESULT : THEME_VALIDATION_RESULT;
        Map<String, String> map = new HashMap<>();
        map.put(RESULT, result ? VALIDATION_PASSED : VALIDATION_FAILED);
        mCognitoTrackManager.trackEvent(verifyResultString, map, null);

        Activity activity = mActivity.get();

        if (!result && isJsBundle && activity != null) {
            if (!(activity instanceof AppCompatActivity)) {
                Toast.makeText(activity, ROOTED_DEVICE_DETECTED, Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                showAuthenticationFailureDialog((AppCompatActivity) activity);
            }
        }
    }

    // only call this if the activity is an AppCompatActivity
    private void showAuthenticationFailureDialog(@NonNull final AppCompatActivity activity) {
        // The dialog has only the OK button because the cancel button is hidden. Both listener
        // callbacks finish the activity, so dismissing it always ends the screen.
        GeneralAlertDialog alertDialog = GeneralAlertDialog.newInstance(R.string.skz_block_unverified_code_title, R.string.skz_block_unverified_code_message, R.string.skz_ok);
        GeneralAlertDialog.setShowCancelButton(false);
        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                activity.finish();
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                activity.finish();
            }
        });
        alertDialog.show(activity.getSupportFragmentManager());
    }

    @NonNull
    public String getThemeJsonString() {
        String themeJson = "";
        Object themePath = getThemeJsonPath(false);
        if (themePath instanceof Integer) {
            mThemeSource = Source.RAW;
            themeJson = mAssetManager.getResourceFileDataString((int) themePath);
        } else if (themePath instanceof String && ((String) themePath).startsWith(ASSETS_SCHEME)) {
            mThemeSource = Source.ASSETS;
            themeJson = getAuthenticatedThemeJsonString((String) themePath);
        } else if (themePath instanceof String) {
            mThemeSource = Source.OTA;
            themeJson = mAssetManager.getLocalFileDataString((String) themePath);
        } else {
            mThemeSource = Source.NONE;
        }
        return themeJson;
    }

    @Nullable
    public String getImagePrefetchJsonString() {
        String imagePrefetchJsonPath = getImagePrefetchJsonPath();
        return imagePrefetchJsonPath == null ? null : mAssetManager.getLocalFileDataString(imagePrefetchJsonPath);
    }

    /**
     * Checks the signature of the packaged custom theme and reports it. A passing theme is
     * decrypted if needed, and a failing one is replaced by the raw theme resource.
     */
    private String getAuthenticatedThemeJsonString(String themePath) {
        String themeJsonString = mAssetManager.getLocalFileDataString(themePath);
        boolean themeJsonSignatureResult = SecurityUtil.verifyThemeJsonSignature(themeJsonString);

        handleAuthenticationResults(themeJsonSignatureResult, false);

        return themeJsonSignatureResult ? getDecryptedThemeJson(themeJsonString) : getResourceThemeJson();
    }

    @NonNull
    private String getDecryptedThemeJson(String themeJsonString) {
        // Plain JSON passes through unchanged; only content that SecurityUtil.isEncrypted
        // recognises is decrypted.
        String jsonToReturn = SecurityUtil.isEncrypted(themeJsonString) ? SecurityUtil.getDecryptedThemeJson(themeJsonString) : themeJsonString;
        mThemeSource = Source.ASSETS;
        return jsonToReturn;
    }

    @NonNull
    private String getResourceThemeJson() {
        // With packagedOnly set, getThemeJsonPath returns R.raw.theme, so the Integer branch is
        // the one taken.
        mThemeSource = Source.RAW;
        Object object = getThemeJsonPath(true);
        return object instanceof Integer ? mAssetManager.getResourceFileDataString((int) object) : "";
    }

    @NonNull
    private Object getThemeJsonPath(boolean packagedOnly) {
        Map<String, String> paths = getLocalPaths();

        if (!packagedOnly
                && isValidLocalFile(paths, THEME_URL, MINIMUM_THEME_JSON_SIZE)
                && !mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            return paths.get(THEME_URL);
        }

        if (!packagedOnly && mAssetManager.existsLocalFile(ASSETS_SCHEME + CUSTOM_THEME_JSON)) {
            return ASSETS_SCHEME + CUSTOM_THEME_JSON;
        }

        return R.raw.theme;
    }

    @Nullable
    private String getImagePrefetchJsonPath() {
        Map<String, String> paths = getLocalPaths();

        if (isValidLocalFile(paths, IMAGE_URL, 0) && !mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            return paths.get(IMAGE_URL);
        }

        return mAssetManager.existsLocalFile(ASSETS_SCHEME + IMAGE_PREFETCH_JSON) ? ASSETS_SCHEME + IMAGE_PREFETCH_JSON : null;
    }

    /**
     * Starts background downloads of the JS bundle and theme with this object as the observer; the
     * results arrive in onUpdateResult. It does nothing when packaged assets are forced, when
     * settings are missing, or when the maps lack the bundle or theme keys.
     */
    void updateOtaAndThemeOnBackground() {
        if (mLanravoPreferences.shouldForcePackagedOtaBundle()) return;

        Map<String, String> remotePaths = getRemoteUrls();
        Map<String, String> localPaths = getLocalPaths();
        if (!arePathsValid(remotePaths, localPaths)) {
            return;
        }

        String jsRemotePath = remotePaths.get(PACKAGE_URL);
        String jsLocalPath = localPaths.get(PACKAGE_URL);
        String themeRemotePath = remotePaths.get(THEME_URL);
        String themeLocalPath = localPaths.get(THEME_URL);

        // Both request codes are stored before either update starts, so onUpdateResult can match
        // whichever result comes back first.
        mJsBundleRequestCode = mAssetManager.getFileUpdateId(jsLocalPath);
        mThemeRequestCode = mAssetManager.getFileUpdateId(themeLocalPath);

        mAssetManager.updateLocalFile(mJsBundleRequestCode, jsRemotePath, jsLocalPath, this, false, OtaPackageType.JsBundle);
        mAssetManager.updateLocalFile(mThemeRequestCode, themeRemotePath, themeLocalPath, this, false, OtaPackageType.Theme);
    }

    /**
     * Forces a JS bundle download and reports progress to the given receiver instead of this
     * observer. Each early return is reported through onError with a FileUpdateFailedException
     * when a receiver is given, and a null receiver is allowed.
     */
    void updateOtaPackageWithProgress(final FileUpdateProgressReceiver updateRequestListener) {
        if (mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            if (updateRequestListener != null) {
                updateRequestListener.onError(new FileUpdateFailedException("Forcing packaged OTA bundle"));
            }
            return;
        }

        Map<String, String> remotePaths = getRemoteUrls();
        Map<String, String> localPaths = getLocalPaths();
        if (!arePathsValid(remotePaths, localPaths)) {
            if (updateRequestListener != null) {
                updateRequestListener.onError(new FileUpdateFailedException("Invalid paths"));
            }
            return;
        }

        String jsBundleRemotePath = remotePaths.get(PACKAGE_URL);
        String jsBundleLocalPath = localPaths.get(PACKAGE_URL);
        int jsBundleRequestCode = mAssetManager.getFileUpdateId(jsBundleLocalPath);
        mAssetManager.forceUpdateLocalFile(jsBundleRequestCode, jsBundleRemotePath, jsBundleLocalPath, OtaPackageType.JsBundle, updateRequestListener);
    }

    /**
     * Same flow as updateOtaPackageWithProgress, applied to the theme URL and its local path.
     */
    void updateThemeWithProgress(final FileUpdateProgressReceiver updateRequestListener) {
        if (mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            if (updateRequestListener != null) {
                updateRequestListener.onError(new FileUpdateFailedException("Forcing packaged theme"));
            }
            return;
        }

        Map<String, String> remotePaths = getRemoteUrls();
        Map<String, String> localPaths = getLocalPaths();
        if (!arePathsValid(remotePaths, localPaths)) {
            if (updateRequestListener != null) {
                updateRequestListener.onError(new FileUpdateFailedException("Invalid paths"));
            }
            return;
        }

        String themeBundleRemotePath = remotePaths.get(THEME_URL);
        String themeBundleLocalPath = localPaths.get(THEME_URL);
        int themeBundleRequestCode = mAssetManager.getFileUpdateId(themeBundleLocalPath);
        mAssetManager.forceUpdateLocalFile(themeBundleRequestCode, themeBundleRemotePath, themeBundleLocalPath, OtaPackageType.Theme, updateRequestListener);
    }

    /**
     * Same flow as the other progress updates. arePathsValid checks only the bundle and theme
     * keys, but both path maps always hold IMAGE_URL as well.
     */
    void updateImagePrefetchListWithProgress(final FileUpdateProgressReceiver updateRequestListener) {
        if (mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            if (updateRequestListener != null) {
                updateRequestListener.onError(new FileUpdateFailedException("Forcing packaged image prefetch list"));
            }
            return;
        }

        Map<String, String> remotePaths = getRemoteUrls();
        Map<String, String> localPaths = getLocalPaths();
        if (!arePathsValid(remotePaths, localPaths)) {
            if (updateRequestListener != null) {
                updateRequestListener.onError(new FileUpdateFailedException("Invalid paths"));
            }
            return;
        }

        String imagePrefetchRemotePath = remotePaths.get(IMAGE_URL);
        String imagePrefetchLocalPath = localPaths.get(IMAGE_URL);
        int imagePrefetchRequestCode = mAssetManager.getFileUpdateId(imagePrefetchLocalPath);
        mAssetManager.forceUpdateLocalFile(imagePrefetchRequestCode, imagePrefetchRemotePath, imagePrefetchLocalPath, OtaPackageType.ImagePrefetchList, updateRequestListener);
    }

    @Override
    public void onUpdateResult(int updateCode, int result) {
        Map<String, String> map = new HashMap<>();
        if (updateCode == mJsBundleRequestCode) {
            String resultMessage = getJsBundleResultMessage(result);
            map.put(RESULT, resultMessage);
            mCognitoTrackManager.trackEvent(UPDATE_JS_RESULT, map, null);
        } else if (updateCode == mThemeRequestCode) {
            String resultMessage = getThemeResultMessage(result);
            map.put(RESULT, resultMessage);
            mCognitoTrackManager.trackEvent(UPDATE_THEME_RESULT, map, null);
        }
    }

    /**
     * Maps HTTP 200 to an applied update and 304 to no update needed. -1 becomes a client-side
     * failure and every other code a failed update.
     */
    private String getJsBundleResultMessage(int result) {
        String resultMessage;
        switch (result) {
            case HttpURLConnection.HTTP_OK:
                resultMessage = UPDATE_APPLIED;
                break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                resultMessage = NOT_REQUIRED;
                break;
            case -1:
                resultMessage = CLIENT_FAILED_UPDATE;
                break;
            default:
                resultMessage = UPDATE_FAILED;
                break;
        }
        return resultMessage;
    }

    /**
     * Same mapping as getJsBundleResultMessage, with download wording for the theme event.
     */
    private String getThemeResultMessage(int result) {
        String resultMessage;
        switch (result) {
            case HttpURLConnection.HTTP_OK:
                resultMessage = DOWNLOAD_SUCCESS;
                break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                resultMessage = NOT_REQUIRED;
                break;
            case -1:
                resultMessage = CLIENT_FAILED_DOWNLOAD;
                break;
            default:
                resultMessage = DOWNLOAD_FAILED;
                break;
        }
        return resultMessage;
    }

    @Nullable
    @CheckResult
    private Map<String, String> getRemoteUrls() {
        LanravoPreferences instance = LanravoPreferences.instance();
        // retrieve the settings, or return null if they hadn't been set yet
        Map<String, String> settings = instance != null ? instance.getSettings() : null;
        if (settings == null) {
            return null;
        }

        Map<String, String> paths = new HashMap<>();
        String base = getPackageRemoteUrl();
        String baseTheme = getThemeRemoteUrl();
        String bundle = base != null ? base + "/" + INDEX_ANDROID_BUNDLE : null;
        String theme = baseTheme != null ? baseTheme + "/" + THEME_JSON : null;
        String prefetch = base != null ? base + "/" + IMAGE_PREFETCH_JSON : null;
        paths.put(PACKAGE_URL, bundle);
        paths.put(THEME_URL, theme);
        paths.put(IMAGE_URL, prefetch);
        return paths;
    }

    /**
     * The OTA config bundle URL takes precedence when load-bundle is enabled. Otherwise it uses
     * the base package URL from settings, or null if absent.
     */
    private String getPackageRemoteUrl() {
        LanravoPreferences instance = LanravoPreferences.instance();
        Map<String, String> settings = instance.getSettings();
        boolean useLoadBundle = instance.isOtaLoadBundleEnabled();
        if (useLoadBundle) {
            return instance.getOtaConfigBundleUrl();
        }
        if (settings.containsKey(BASE_PACKAGE_URL) && !useLoadBundle) {
            return settings.get(BASE_PACKAGE_URL);
        }
        return null;
    }

    /**
     * The theme base URL is chosen in this order: the custom theme URL, then the OTA config bundle
     * URL, then the base package URL. The last one is null when settings lack it.
     */
    private String getThemeRemoteUrl() {
        LanravoPreferences instance = LanravoPreferences.instance();
        Map<String, String> settings = instance != null ? instance.getSettings() : null;
        String url;
        if (settings.containsKey(CUSTOM_THEME_URL)) {
            url = settings.get(CUSTOM_THEME_URL);
        } else if (instance.isOtaLoadBundleEnabled()) {
            url = instance.getOtaConfigBundleUrl();
        } else {
            url = settings.get(BASE_PACKAGE_URL);
        }
        return url;
    }

    @NonNull
    @CheckResult
    private Map<String, String> getLocalPaths() {
        Map<String, String> paths = new HashMap<>();
        String bundle = getFormattedFilePath(INDEX_ANDROID_BUNDLE);
        String theme = getFormattedFilePath(THEME_JSON);
        String prefetch = getFormattedFilePath(IMAGE_PREFETCH_JSON);
        paths.put(PACKAGE_URL, bundle);
        paths.put(THEME_URL, theme);
        paths.put(IMAGE_URL, prefetch);
        return paths;
    }

    @VisibleForTesting
    @CheckResult
    String getFormattedFilePath(String fileName) {
        return String.format(Locale.getDefault(), "%s%s%s-%s", "ota", File.separator, fileName, getSDKVersionCode());
    }

    @CheckResult
    private String getSDKVersionCode() {
        HashMap<String, Integer> semanticVersions = getSemanticVersions(SDK_VERSION_CODE);
        return String.format(Locale.getDefault(), "%d.%d.%d.%d", semanticVersions.get(VERSION_MAJOR), semanticVersions.get(VERSION_MINOR), semanticVersions.get(VERSION_PATCH), semanticVersions.get(VERSION_BUILD));
    }

    @NonNull
    @CheckResult
    private HashMap<String, Integer> getSemanticVersions(String packageVersion) {
        // Uses find(), so the first major.minor.patch run anywhere in the string counts, such as
        // the suffix of a file name. The build defaults to 0 when absent. The map stays empty when
        // no version matches.
        HashMap<String, Integer> map = new HashMap<>();
        String regex = "(\\d+)\\.(\\d+)\\.(\\d+)(?:\\.(\\d+))?"; // major.minor.patch.(build)
        Matcher matcher = Pattern.compile(regex).matcher(packageVersion);
        if (matcher.find()) {
            map.put(VERSION_MAJOR, toInt(matcher.group(1)));
            map.put(VERSION_MINOR, toInt(matcher.group(2)));
            map.put(VERSION_PATCH, toInt(matcher.group(3)));
            map.put(VERSION_BUILD, 0);
            if (matcher.group(4) != null) {
                map.put(VERSION_BUILD, toInt(matcher.group(4)));
            }
        }
        return map;
    }

    @CheckResult
    private int toInt(String version) {
        int value;
        try {
            value = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            value = -1;
        }
        return value;
    }

    @CheckResult
    private boolean isValidLocalFile(Map<String, String> paths, String key, int minimumSize) {
        return arePathsValid(paths) &&
                mAssetManager.existsLocalFile(paths.get(key)) &&
                !isStaleVersion(getSemanticVersions(paths.get(key)), getSemanticVersions(SDK_VERSION_CODE)) &&
                mAssetManager.isMinimumFileSize(paths.get(key), minimumSize);
    }

    private boolean arePathsValid(Map<String, String> remotePaths) {
        // Checks for presence of the keys only; containsKey is true even when the mapped URL is
        // null.
        return remotePaths != null && remotePaths.containsKey(PACKAGE_URL) && remotePaths.containsKey(THEME_URL);
    }

    private boolean arePathsValid(Map<String, String> remotePaths, Map<String, String> localPaths) {
        return arePathsValid(remotePaths) && arePathsValid(localPaths);
    }

    @NonNull
    public Source getJsBundleSource() {
        // The local packager setting overrides the recorded source with LOCAL.
        return mLanravoPreferences.useLocalPackager() ? Source.LOCAL : mJsBundleSource;
    }

    @NonNull
    public Source getThemeSource() {
        return mThemeSource;
    }

    /**
     * Starts as the OTA version stored in preferences at construction and changes only through
     * onLaunchDataUpdated.
     */
    public String getOTAVersion() {
        return mVersion;
    }

    public void onLaunchDataUpdated(String version) {
        // with the local packager the stored OTA version is kept
        mVersion = mLanravoPreferences.useLocalPackager() ? mLanravoPreferences.getOTAVersion() : version;
    }
}
