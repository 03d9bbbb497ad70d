/*
 * Stores the SDK's app-wide settings in one private SharedPreferences file, and merges them with
 * read-only values from the app manifest's meta-data and with static values that a Unity or
 * Cordova host sets at runtime. A single instance is built lazily by instance(Context). Later
 * calls, and the static client-property helpers, all reach that same object. Getters that depend
 * on the environment resolve in a fixed order: manifest meta-data first, then the crossplatform
 * statics when the manifest marks the build as Unity or Cordova, then prefs overrides. Those
 * overrides only take effect when the package name starts with the test-app prefix. Structured
 * values are saved as JSON strings through Gson, and almost every write is queued with apply().
 */
package com.lanravo.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.OAuthApi;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.Match;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.OTAConfig;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRoutingService;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameSetting;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Each instance method reads or writes the same prefs file directly, with no separate cache.
 * Because SharedPreferences updates its in-memory copy on apply(), a getter sees a write made just
 * before it, even if the write has not yet reached disk.
 */
public class LanravoPreferences {

    /**
     * Set once by the first instance(Context) call and never reset. Both static accessors are
     * synchronized on the class, so concurrent first calls cannot create two instances.
     */
    private static LanravoPreferences sInstance;

    /**
     * Used only as a log tag by getPendingMatch. The file actually opened is SETTINGS_FILE_NAME.
     */
    private static final String LANRAVO_PREFERENCES = "LANRAVO_PREFERENCES";

    /**
     * Display names returned by getEnvironmentName. Custom is the result whenever the server host
     * matches none of the known hosts.
     */
    public static final String LANRAVO_SANDBOX_NAME = "Sandbox";
    public static final String LANRAVO_STAGING_NAME = "Staging";
    public static final String LANRAVO_PRODUCTION_NAME = "Production";
    public static final String LANRAVO_QA_NAME = "Development";
    public static final String LANRAVO_CUSTOM_NAME = "Custom";

    /**
     * getServerUrl chooses between the production and sandbox constants. getLanravoGameUrl and
     * getLanravoPaymentUrl compare whole strings against these constants, so a server URL with an
     * extra path or trailing slash is not rewritten.
     */
    public static final String LANRAVO_PRODUCTION_URL = "https://ts.gameplatform.example";
    public static final String LANRAVO_QA_URL = "https://qa.gameplatform.example";
    public static final String LANRAVO_SANDBOX_URL = "https://sandbox.gameplatform.example";
    public static final String LANRAVO_GAMES_URL = "http://games.gameplatform.example/game/";
    public static final String LANRAVO_STAGING_URL = "https://staging.gameplatform.example";

    /**
     * Keys looked up in the application's manifest meta-data bundle through getMetadata or
     * getReferencedMetadata. The manifest is read-only at runtime, so none of these keys can be
     * written from here.
     */
    private static final String METADATA_IS_UNITY = "lanravo_is_unity";
    private static final String METADATA_IS_CORDOVA = "lanravo_is_cordova";
    public static final String METADATA_PRODUCTION = "lanravo_production";
    private static final String METADATA_SERVER_URL = "lanravo_server_url";
    private static final String METADATA_GAME_ID = "lanravo_game_id";
    private static final String METADATA_LANRAVO_ORIENTATION = "lanravo_orientation";
    private static final String METADATA_GAME_ACTIVITY = "lanravo_game_activity";
    private static final String METADATA_EXIT_ACTIVITY = "lanravo_exit_activity";
    private static final String METADATA_GCM_SENDER_ID = "lanravo_gcm_sender_id";
    private static final String METADATA_ALLOW_EXIT = "lanravo_allow_exit";
    private static final String METADATA_OTA_VERSION = "com.lanravo.ota.android.version";
    private static final String METADATA_DISABLE_CHECKS = "lanravo_disable_checks";

    /**
     * Keys inside the prefs file itself. Most are preserved by neither clearPrefs nor
     * clearPrefsExceptGrantInfoAndOtaConfig.
     */
    private static final String SERVER_URL = "server_url";
    private static final String GRANT_TIMESTAMP = "grant_timestamp";
    private static final String OAUTH_GRANT = "oauth_grant";
    private static final String MOPUB_UNITS = "moPubAdInfo";
    private static final String MOPUB_UNITS_KEYWORDS = "MOPUB_UNITS_KEYWORDS";
    private static final String SETTINGS = "settings";
    private static final String IS_TUTORIAL_VIEWED = "is_tutorial_viewed";
    private static final String GAME_ORIENTATION = "lanravo_orientation";
    private static final String ORIENTATION = "orientation";
    public static final String PORTRAIT = "portrait";
    public static final String LANDSCAPE = "landscape";
    public static final String LAST_LOCATION = "LAST_LOCATION";

    private static final String GAME_ID = "game_id";
    private static final String CURRENT_USER_ID = "current_user_id";
    private final static String DEVICE_UUID = "device_uuid";
    private final static String CURRENT_REPLAY_SETTING = "current_replay_settings";
    private final static String REPLAY_BETA_SETTING = "replay_beta_setting";
    private final static String REPLAY_BETA_ENABLED = "replayBetaEnabled";
    private final static String HAS_DENIED_PERMISSION = "has_denied_permission";
    private static final String RATE_APP_REMINDER = "rate_app_reminder";
    /**
     * Despite the name, this string is the whole key used by toggleLoggingStatus and
     * getLoggingStatus. Nothing is appended to it.
     */
    private static final String LOGGING_STATUS_PREFIX = "com.lanravo.util.logging";
    private static final String YOJIMBO_LOGGING_STATUS = "YOJIMBO_LOGGING_STATUS";
    private static final String SYNC_ANALYTICS_STATUS = "SYNC_ANALYTICS_STATUS";
    private static final String OTA_VERSION = "ota_version";
    private static final String PLAY_AGAIN_CURRENT_NUMBER_Z = "play_again_current_number_z";
    private static final String PLAY_AGAIN_CURRENT_NUMBER_CASH = "play_again_current_number_cash";
    private static final String REQUIRE_SAVE_ACCOUNT = "needsDepositInfoSKZ";
    private static final String ON_SAVE_ACCOUNT_SCREEN = "onSaveAccountScreenSKZ";
    private static final String PRESENTATION_ORIENTATION = "com.lanravo.presentation.orientation";
    private static final String LEAK_CANARY_ENABLED = "com.lanravo.leak_canary_enabled";

    private static final String IS_GDPR_ENABLED = "gdpr_enabled";
    private static final String VIRTUAL_CURRENCY_ONLY = "virtual_currency_only";
    private static final String SKIP_FTUE = "skip_ftue";
    private static final String MUSIC_API = "music_api";
    private static final String MUSIC_DEFAULT = "music_default";

    private static final String HAS_SHOWN_TICKETZ_TUTORIAL_SKZ = "hasShownTicketzTutorialSKZ";
    private static final String FIRST_INSTALL_TIME = "first_install_time";

    /**
     * A pending match is stored as two independent JSON strings. getPendingMatch returns nothing
     * unless both keys are present and both parse.
     */
    private static final String PENDING_MATCH_USER = "pending_match_user";
    private static final String PENDING_MATCH_MATCH = "pending_match_match";
    /**
     * Holds a JSON array of PushMessage. savePushMessage appends to it and getPushMessages drains
     * it.
     */
    static final String PUSH_MESSAGES = "push_messages";
    /**
     * Values meant for setReplayRecordingSetting. getReplayRecordingSetting falls back to the
     * server-controlled value when nothing is stored.
     */
    public static final String REPLAY_BETA_VALUE_ALWAYS_ON = "alwaysOn";
    public static final String REPLAY_BETA_VALUE_SERVER_CONTROLLED = "serverControlled";
    public static final String REPLAY_BETA_VALUE_ALWAYS_OFF = "alwaysOff";

    /**
     * The name of the main Lanravo settings file.
     */
    public static final String SETTINGS_FILE_NAME = "lanravo";

    /**
     * toggleSyncAnalyticsStatus steps through these values and wraps from MAX back to MIN.
     * Starting from the default NONE (0), successive toggles give 1, 2, 3, -1, 0, and so on.
     */
    public static final int SYNC_ANALYTICS_STATUS_ALL = -1;
    public static final int SYNC_ANALYTICS_STATUS_NONE = 0;
    public static final int SYNC_ANALYTICS_STATUS_CLIENT_API = 1;
    public static final int SYNC_ANALYTICS_STATUS_INTERNAL = 2;
    public static final int SYNC_ANALYTICS_STATUS_JNI_BRIDGE = 3;
    private static final int SYNC_ANALYTICS_STATUS_MAX = SYNC_ANALYTICS_STATUS_JNI_BRIDGE;
    private static final int SYNC_ANALYTICS_STATUS_MIN = SYNC_ANALYTICS_STATUS_ALL;

    /**
     * A package whose name starts with this prefix may override the server URL, game ID,
     * presentation orientation, skip-FTUE flag and music preference through prefs. For any other
     * package these stored values are ignored.
     */
    private final static String TEST_APP_PACKAGE_PREFIX = "com.lanravo.android.shellgame.";
    /**
     * Keys into the server settings map, not top-level pref keys. They are read through
     * getBooleanClientProperty, which defaults each one to false.
     */
    public static final String OTA_LOAD_BUNDLE = "ota.load.bundle";
    public static final String OTA_LOAD_THEME = "ota.load.theme";
    public static final String OTA_LOAD_IMAGES = "ota.load.images";
    public static final String OTA_LOAD_DISABLE_FTUE = "ota.load.disable.ftue";
    public static final String OTA_LOAD_FORCE_PACKAGED = "ota.load.force.packaged";

    /**
     * Written together by setOtaConfig, and preserved across
     * clearPrefsExceptGrantInfoAndOtaConfig.
     */
    public static final String OTA_CONFIG_SOURCE_IMAGE_URL = "otaconfig_source_image_url";
    public static final String OTA_CONFIG_BUNDLE_URL = "otaconfig_bundle_url";
    public static final String OTA_CONFIG_REQUIRED = "otaconfig_required";

    private static final String FRIEND_INVITATION = "friend_invitation";

    /**
     * Default returned by getLocalPackagerIp when no address has been stored.
     */
    private static final String EMULATOR_LOCAL_HOST_8081 = "10.0.2.2:8081";
    /**
     * Holds a JSON object that maps a path to its ETag string. It is read and rewritten as a whole
     * by the ETag methods.
     */
    private static final String E_TAGS_MAP = "ETagsMap";
    private static final String LOCAL_PACKAGER_IP = "local_packager_ip";
    private static final String USE_LOCAL_PACKAGER = "use_local_packager";
    private static final String LOCAL_SYNC_SERVER_IP = "local_sync_server_ip";
    private static final String USE_LOCAL_SYNC_SERVER = "use_local_sync_server";
    private static final String LAST_KNOWN_SERVER_URL = "last_known_server_url";
    private static final String LAST_KNOWN_GAME_ID = "last_known_game_id";
    private static final String LAST_KNOWN_CODE_VERSION = "last_known_code_version";
    private static final String PUSH_TOKEN_IS_SAVED = "push_token_is_saved";

    private SharedPreferences prefs;
    /**
     * Always the application context (see the constructor), so the long-lived singleton does not
     * keep a passed-in Activity alive.
     */
    Context context;

    /**
     * Process-wide values pushed in by a Unity or Cordova host through the static setters. They
     * are consulted only when the manifest flags the app as Unity or Cordova, and they are never
     * persisted.
     */
    private static String mCrossplatformGameId = "";
    private static String mCrossplatformGameOrientation = "";
    private static Boolean mCrossplatformGameEnvironment = false;

    /**
     * Returned by getCordovaDelegateClass only when the manifest marks the app as Cordova.
     */
    private static Object mCordovaDelegate = null;


    /**
     * Kept only in memory and shared by the whole process. It starts as true on each launch
     * regardless of earlier calls to the setter.
     */
    private static Boolean shouldSuspendHomeScreenState = true;

    // private to enforce the singleton
    private LanravoPreferences(Context context) {
        this.context = context.getApplicationContext();
        // The passed context is enough here, because SharedPreferences instances are process-wide
        // per file name.
        this.prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call builds the instance and registers the push lifecycle monitor. Later
     * calls ignore their context argument, so registration happens once per process.
     */
    public synchronized static LanravoPreferences instance(Context context) {
        if (sInstance == null) {
            sInstance = new LanravoPreferences(context);
            PushRoutingService.registerLifeCycleMonitor(context);
        }

        return sInstance;
    }

    /**
     * Returns null until instance(Context) has run. Static helpers such as getIntClientProperty
     * call this and would then fail with a NullPointerException.
     */
    public synchronized static LanravoPreferences instance() {
        return sInstance;
    }

    /**
     * Serialises with the shared Lanravo.GSON, so getReplaySettings must parse with the same
     * instance to read the fields back consistently.
     */
    public void updateReplaySettings(ReplaySettings replaySettings) {
        final String settings = Lanravo.GSON.toJson(replaySettings);
        prefs.edit().putString(CURRENT_REPLAY_SETTING, settings).apply();
        ContraUtils.log(getClass().getSimpleName(), "d", "Replay settings updated: " + replaySettings.toString());
    }

    public ReplaySettings getReplaySettings() {
        // A null result means no settings have ever been stored, or the key was removed by a
        // clear.
        final String json = prefs.getString(CURRENT_REPLAY_SETTING, null);
        if (json != null) {
            return Lanravo.GSON.fromJson(json, ReplaySettings.class);
        } else {
            return null;
        }
    }

    public void setReplayBetaEnabled(boolean enabled) {
        ContraUtils.log(getClass().getSimpleName(), "d", "Replay beta enabled: " + enabled);
        prefs.edit().putBoolean(REPLAY_BETA_ENABLED, enabled).apply();
    }

    public boolean replayBetaEnabled() {
        return prefs.getBoolean(REPLAY_BETA_ENABLED, false);
    }

    public void setReplayRecordingSetting(String replaySetting) {
        prefs.edit().putString(REPLAY_BETA_SETTING, replaySetting).apply();
    }

    /**
     * The stored string is returned exactly as saved. Nothing checks it against the three
     * REPLAY_BETA_VALUE constants.
     */
    public String getReplayRecordingSetting() {
        String setting = prefs.getString(REPLAY_BETA_SETTING, null);

        if (setting == null) {
            // Allows the server to control replays
            setting = REPLAY_BETA_VALUE_SERVER_CONTROLLED;
        }

        return setting;
    }

    /**
     * @return the current device UUID
     */
    public String getDeviceUUID() {
        // Created lazily on the first call and persisted, so it stays stable across launches.
        // clearPrefs does not keep this key, so the next call after a clear generates a new UUID.
        if (prefs.contains(DEVICE_UUID)) {
            return prefs.getString(DEVICE_UUID, "");
        } else {
            UUID value = UUID.randomUUID();
            prefs.edit().putString(DEVICE_UUID, value.toString()).apply();
            return value.toString();
        }
    }

    /**
     * @param hasSeenTicketz sets whether or not the new ticketz currency has already has been seen
     *                       by the user on the current device
     */
    public void setSeenTicketz(boolean hasSeenTicketz) {
        prefs.edit().putBoolean(HAS_SHOWN_TICKETZ_TUTORIAL_SKZ, hasSeenTicketz).apply();
    }

    public String getCurrentUserId() {
        return prefs.getString(CURRENT_USER_ID, null);
    }

    public void setCurrentUserId(String userId) {
        prefs.edit().putString(CURRENT_USER_ID, userId).apply();
    }

    public void setFirstInstallTime(long time) {
        prefs.edit().putLong(FIRST_INSTALL_TIME, time).apply();
    }

    /**
     * Returns 0 when no time was ever stored. clearPrefs carries this value across the clear.
     */
    public long getFirstInstallTime() {
        return prefs.getLong(FIRST_INSTALL_TIME, 0);
    }

    /**
     * Called to get the user who was in the process of being matched against before the game
     * closed.
     */
    public Pair<User, Match> getPendingMatch() {
        // Both parts must be present. A missing user or match makes the whole pending match count
        // as absent.
        String userString = prefs.getString(PENDING_MATCH_USER, null);
        String matchString = prefs.getString(PENDING_MATCH_MATCH, null);

        if (userString == null || matchString == null) {
            ContraUtils.log(LANRAVO_PREFERENCES, "d", "getPendingMatch: stored match does exist or does not match specified format");
            return null;
        }

        Gson gson = new Gson();
        User user = gson.fromJson(userString, User.class);
        Match match = gson.fromJson(matchString, Match.class);

        // Gson returns null for an empty JSON string, so a stored empty value is treated the same
        // as a missing one.
        if (user == null || match == null) {
            ContraUtils.log(LANRAVO_PREFERENCES, "d", "getPendingMatch: Parsed object does not match specified format");
            return null;
        }

        return new Pair<>(user, match);
    }

    /**
     * Called to store the user's pending opponent match. Passing null for either argument
     * clears the stored match.
     *
     * @param user  the pending opponent
     * @param match the pending match
     */
    public void setPendingMatch(User user, Match match) {
        // Putting null through a SharedPreferences editor removes the key, so this branch deletes
        // both entries.
        if (user == null || match == null) {
            prefs.edit().putString(PENDING_MATCH_USER, null).apply();
            prefs.edit().putString(PENDING_MATCH_MATCH, null).apply();
        } else {
            Gson gson = new Gson();
            prefs.edit().putString(PENDING_MATCH_USER, gson.toJson(user, User.class)).apply();
            prefs.edit().putString(PENDING_MATCH_MATCH, gson.toJson(match, Match.class)).apply();
        }
    }

    /**
     * Sets whether they should be reminded to rate the app.
     *
     * @param remind true if we should remind them to rate the app.
     */
    public void setRateAppReminder(boolean remind) {
        prefs.edit().putBoolean(RATE_APP_REMINDER, remind).apply();
    }

    /**
     * Called to see if they should be reminded to rate the app.
     *
     * @return true if we should remind them to rate the app.
     */
    public boolean hasRateAppReminder() {
        // Defaults to true, so the reminder stays on until setRateAppReminder(false) is stored.
        return prefs.getBoolean(RATE_APP_REMINDER, true);
    }

    // packaged test apps only
    public void setServerUrl(String url) {
        prefs.edit().putString(SERVER_URL, url).apply();
    }

    public String getServerUrl() {
        // Resolution order, traced: a non-empty manifest server URL wins outright. Otherwise the
        // production flag picks between the production and sandbox URLs. Last, a test-app package
        // may replace the result with the value stored by setServerUrl.
        String serverUrl = getMetadata(METADATA_SERVER_URL);
        if (serverUrl == null || serverUrl.length() == 0) {
            boolean isExplicitlySet = getMetadata(METADATA_PRODUCTION) != null;

            // isExplicitlySet first records only whether the production meta-data exists. For a
            // Unity or Cordova app without it, the runtime environment flag decides. Every other
            // case parses the meta-data, and parseBoolean(null) gives false, so a missing flag
            // selects sandbox.
            if ((isUnity() || isCordova()) && !isExplicitlySet) {
                isExplicitlySet = mCrossplatformGameEnvironment;
            } else {
                isExplicitlySet = Boolean.parseBoolean(getMetadata(METADATA_PRODUCTION));
            }

            if (isExplicitlySet) {
                serverUrl = LANRAVO_PRODUCTION_URL;
            } else {
                serverUrl = LANRAVO_SANDBOX_URL;
            }
        }

        // test apps may override the server url, see setServerUrl
        return context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)
                ? prefs.getString(SERVER_URL, serverUrl) : serverUrl;
    }

    public String getProductionValue() {
        // For crossplatform apps this is always the string "true" or "false" from the runtime
        // flag. For other apps it is the raw meta-data value, which may be null.
        if (isUnity() || isCordova()) {
            return String.valueOf(mCrossplatformGameEnvironment);
        }

        return getMetadata(METADATA_PRODUCTION);
    }

    public String getLanravoPaymentUrl() {
        String url = getServerUrl();
        // Only the production URL is rewritten, and the match ignores case. Sandbox, staging, QA
        // and custom URLs are returned unchanged.
        if (LanravoPreferences.LANRAVO_PRODUCTION_URL.equalsIgnoreCase(url)) {
            URI uri = null;
            try {
                uri = new URI(url);
                // the payment host is the server host prefixed with "payment."
               url = uri.getScheme() + "://payment." + uri.getHost();
            } catch (URISyntaxException e) {
                ContraUtils.log(getClass().getSimpleName(), "e", e, "Could not parse " + uri);
            }
        }
        return url;
    }

    /**
     *
     * @return the game url from the server url.
     */
    public String getLanravoGameUrl() {
        // For a game ID of "abc", production becomes the scheme followed by "abc." and the host.
        // Staging and QA become the scheme followed by "abc.ts." and the host. Every other URL is
        // returned unchanged. Unlike the payment URL, these comparisons are case-sensitive.
        String url = getServerUrl();
        // get game url from server url
        if (url.equals(LANRAVO_PRODUCTION_URL)) {
            URI uri = null;
            try {
                uri = new URI(url);
                url = uri.getScheme() + "://" + getGameId()  + "." + uri.getHost();
            } catch (URISyntaxException e) {
                ContraUtils.log(getClass().getSimpleName(), "e", e, "Could not parse " + url);
            }
        }
        // If Development or Staging environment
        else if (url.equals(LANRAVO_STAGING_URL) || url.equals(LANRAVO_QA_URL)){
            URI uri = null;
            try {
                uri = new URI(url);
                url = uri.getScheme() + "://" + getGameId()  + ".ts." + uri.getHost();
            } catch (URISyntaxException e) {
                ContraUtils.log(getClass().getSimpleName(), "e", e, "Could not parse " + url);
            }
        }

        return url;
    }
    @NonNull
    public String getEnvironmentName() {
        // Compares hosts by substring in a fixed order: production, sandbox, staging, then QA. The
        // first match wins, so any host that contains the production host is reported as
        // Production.
        try {
            String url = new URL(getServerUrl()).getHost().toLowerCase();
            if (url.contains(new URL(LANRAVO_PRODUCTION_URL).getHost().toLowerCase())) {
                return LANRAVO_PRODUCTION_NAME;
            } else if (url.contains(new URL(LANRAVO_SANDBOX_URL).getHost().toLowerCase())) {
                return LANRAVO_SANDBOX_NAME;
            } else if (url.contains(new URL(LANRAVO_STAGING_URL).getHost().toLowerCase())) {
                return LANRAVO_STAGING_NAME;
            } else if (url.contains(new URL(LANRAVO_QA_URL).getHost().toLowerCase())) {
                return LANRAVO_QA_NAME;
            }
        } catch (MalformedURLException e) {
            ContraUtils.log(getClass().getSimpleName(), "e", e, "Could not determine environment name");
        }

        return LANRAVO_CUSTOM_NAME;
    }

    public String getApplicationVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers receive an empty string, never null, when the package cannot be found.
            return "";
        }
    }

    public String getAcceptLanguage() {
        // Returns only the language code, for example "en", with no region.
        return Locale.getDefault().getLanguage();
    }

    public void setGameId(String gameId) {
        prefs.edit().putString(GAME_ID, gameId).apply();
    }

    public String getGameId() {
        // Returns null when the manifest has no ID, no runtime ID applies, and the package is not
        // a test app. For a test app, the stored GAME_ID overrides even a manifest ID.
        String gameId = getMetadata(METADATA_GAME_ID);

        // Unity or Cordova games without a game ID in the manifest use the one set at runtime;
        // a game ID from the manifest is never overridden
        if ((isUnity() || isCordova()) && mCrossplatformGameId.length() > 0 && (gameId == null || gameId.length() == 0)) {
            return mCrossplatformGameId;
        }

        // test apps may override the game id, see setGameId
        return context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)
                ? prefs.getString(GAME_ID, gameId) : gameId;
    }

    public String getManifestGameId() {
        // This uses the opposite precedence from getGameId. For a Unity or Cordova app, a
        // non-empty runtime ID wins over the manifest, and no test-app override is applied.
        String gameId;
        if ((isUnity() || isCordova()) && mCrossplatformGameId.length() > 0) {
            gameId = mCrossplatformGameId;
        } else {
            gameId = getMetadata(METADATA_GAME_ID);
        }

        return gameId;
    }

    public void setHasDeniedPermission(String permission) {
        // One key per permission, built by appending the permission string to the prefix. Nothing
        // here resets it to false.
        prefs.edit().putBoolean(HAS_DENIED_PERMISSION + permission, true).apply();
    }

    public boolean hasDeniedPermission(String permission) {
        return prefs.getBoolean(HAS_DENIED_PERMISSION + permission, false);
    }

    public static void setCrossplatformGameId(String gameId) {
        mCrossplatformGameId = gameId;
    }

    public static void setCrossplatformGameEnvironment(String environment) {
        // Only a case-insensitive "true" gives true. Any other string, including null, gives
        // false.
        mCrossplatformGameEnvironment = Boolean.parseBoolean(environment);
    }

    public static void setCrossplatformGameOrientation(String orientation) {
        // The argument must be non-null. An unrecognised value is logged and ignored, so the
        // previous orientation stays in effect.
        if (orientation.equals(LANDSCAPE) || orientation.equals(PORTRAIT)) {
            mCrossplatformGameOrientation = orientation;
        } else {
            ContraUtils.log(LanravoPreferences.class.getSimpleName(), "d",
                    "Incorrect value sent to setCrossplatformGameOrientation. Expected \"" +
                    LANDSCAPE + "\" or \"" + PORTRAIT + "\". Got: " + orientation);
        }
    }

    public static void setCordovaDelegate(Object delegate) {
        mCordovaDelegate = delegate;
    }

    public Object getCordovaDelegateClass() {
        if (isCordova()) {
            return mCordovaDelegate;
        } else {
            return null;
        }
    }

    public void toggleLoggingStatus() {
        // Reads the current flag, defaulting to false, then stores its negation. The first toggle
        // therefore turns logging on.
        prefs.edit().putBoolean(LOGGING_STATUS_PREFIX, !prefs.getBoolean(LOGGING_STATUS_PREFIX, false)).apply();
    }

    public void toggleYojimboLoggingStatus() {
        prefs.edit().putBoolean(YOJIMBO_LOGGING_STATUS, !prefs.getBoolean(YOJIMBO_LOGGING_STATUS, false)).apply();
    }

    public void toggleSyncAnalyticsStatus() {
        // Values outside MIN..MAX are not expected. The wrap happens only on an exact match with
        // MAX; anything else is incremented.
        int current = prefs.getInt(SYNC_ANALYTICS_STATUS, SYNC_ANALYTICS_STATUS_NONE);
        if(current == SYNC_ANALYTICS_STATUS_MAX){
            current = SYNC_ANALYTICS_STATUS_MIN;
        }else{
            current+= 1;
        }
        prefs.edit().putInt(SYNC_ANALYTICS_STATUS, current).apply();
    }

    public Boolean getLoggingStatus() {
        return prefs.getBoolean(LOGGING_STATUS_PREFIX, false);
    }

    public Boolean getYojimboLoggingStatus() {
        return prefs.getBoolean(YOJIMBO_LOGGING_STATUS, false);
    }

    public int getSyncAnalyticsStatus() {
        return prefs.getInt(SYNC_ANALYTICS_STATUS, SYNC_ANALYTICS_STATUS_NONE);
    }

    public String getOTAVersion() {
        // A non-empty stored version takes precedence over the manifest version. An empty string
        // counts as not stored.
        String version = prefs.getString(OTA_VERSION, null);
        if (version == null || "".equals(version)) {
            version = getMetadata(METADATA_OTA_VERSION);
        }

        return version;
    }

    public String getManifestOTAVersion() {
        return getMetadata(METADATA_OTA_VERSION);
    }

    public Boolean isExitAllowed() {
        // A missing meta-data entry is treated as "false", so exit is disallowed by default.
        return Boolean.parseBoolean(getMetadata(METADATA_ALLOW_EXIT, "false"));
    }

    public Boolean isLeakCanaryEnabled() {
        return prefs.getBoolean(LEAK_CANARY_ENABLED, false);
    }

    public void setLeakCanaryEnabled(Boolean enabled) {
        prefs.edit().putBoolean(LEAK_CANARY_ENABLED, enabled).apply();
    }

    public Boolean isUnity() {
        // getMetadata turns a boolean meta-data value into "true" or "false", so both boolean and
        // string manifest entries parse here.
        return Boolean.parseBoolean(getMetadata(METADATA_IS_UNITY));
    }

    public String getLanravoOrientation() {
        // Test apps use the full presentation-orientation resolution, including the prefs
        // override. Other apps skip the prefs step and default to portrait.
        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            return getGamePresentationOrientation();
        }

        if ((isUnity() || isCordova()) && !TextUtils.isEmpty(mCrossplatformGameOrientation)) {
            return mCrossplatformGameOrientation;
        } else {
            return getMetadata(METADATA_LANRAVO_ORIENTATION, PORTRAIT);
        }
    }

    public Boolean isCordova() {
        return Boolean.parseBoolean(getMetadata(METADATA_IS_CORDOVA, "false"));
    }

    public Boolean checksDisabled() {
        return Boolean.parseBoolean(getMetadata(METADATA_DISABLE_CHECKS));
    }

    public String getGameActivityClassName() {
        return getMetadata(METADATA_GAME_ACTIVITY);
    }

    public String getGameActivityPackageName() {
        return context.getPackageName();
    }

    public String getExitActivityClassName() {
        return getMetadata(METADATA_EXIT_ACTIVITY);
    }

    public String getSenderId() {
        // The sender ID meta-data must reference a string resource, so its value is read as a
        // resource ID.
        return getReferencedMetadata(METADATA_GCM_SENDER_ID);
    }

    public void setGamePresentationOrientation(String str) {
        prefs.edit().putString(ORIENTATION, str).apply();
    }

    public boolean hasLandscapeGamePresentationOrientation() {
        // The comparison ignores case, so a stored "Landscape" or "LANDSCAPE" also counts as
        // landscape.
        return getGamePresentationOrientation().compareToIgnoreCase(LANDSCAPE) == 0;
    }

    public String getGamePresentationOrientation() {
        String orientation;
        // only test apps can override the manifest orientation through prefs
        if (prefs.contains(ORIENTATION)
                && context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            orientation = prefs.getString(ORIENTATION, PORTRAIT);
            ContraUtils.log(getClass().getSimpleName(), "d", "Get game presentation exists in prefs: "+orientation);
        } else if ((isUnity() || isCordova()) && !TextUtils.isEmpty(mCrossplatformGameOrientation)) {
            orientation = mCrossplatformGameOrientation;
        } else {
            orientation = getMetadata(METADATA_LANRAVO_ORIENTATION, PORTRAIT);
            ContraUtils.log(getClass().getSimpleName(), "d", "Get game presentation not in prefs: "+orientation);
        }

        return orientation;
    }

    public void setCurrentPresentationOrientation(String orientation) {
        // Removing the key makes getCurrentPresentationOrientation fall back to portrait.
        if (orientation == null) {
            prefs.edit().remove(PRESENTATION_ORIENTATION).apply();

        } else {
            prefs.edit().putString(PRESENTATION_ORIENTATION, orientation).apply();
        }
    }

    public String getCurrentPresentationOrientation() {
        return prefs.getString(PRESENTATION_ORIENTATION, PORTRAIT);
    }

    private String getMetadata(String key) {
        try {
            // Asks PackageManager for the meta-data bundle on every call, with no caching.
            // String.valueOf turns integer or boolean manifest values into their text form.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                Object out = applicationInfo.metaData.get(key);
                // Returns null for both a missing bundle and a missing key, so callers cannot tell
                // the two apart.
                return out == null ? null : String.valueOf(out);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ContraUtils.log(getClass().getSimpleName(), "e", e, "Could not get metadata with name " + key);
        }

        return null;
    }

    private String getMetadata(@NonNull String key, @NonNull String defaultValue) {
        String metadata = getMetadata(key);
        // Only null is replaced. An empty meta-data string is returned as it is.
        if (metadata == null) {
            metadata = defaultValue;
        }
        return metadata;
    }

    private String getReferencedMetadata(String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo.metaData != null) {
                // Bundle.getInt returns 0 for a missing key, and getString(0) then throws. The
                // broad catch below turns that into a logged null result.
                int resourceId = applicationInfo.metaData.getInt(key);
                return context.getString(resourceId);
            }
        } catch (Exception e) {
            ContraUtils.log(getClass().getSimpleName(), "e", e, "Could not get metadata with name " + key);
        }

        return null;
    }

    public void savePushMessage(PushMessage message) {
        // Read-modify-write of the whole array: the stored array is parsed, copied into one larger
        // array, and the new message is placed last. With two saved messages the result has three,
        // still in arrival order.
        String json = prefs.getString(PUSH_MESSAGES, "[]");
        PushMessage[] messages = Lanravo.GSON.fromJson(json, PushMessage[].class);
        PushMessage[] newPushMessages = new PushMessage[messages.length + 1];
        System.arraycopy(messages, 0, newPushMessages, 0, messages.length);
        newPushMessages[newPushMessages.length - 1] = message;

        prefs.edit().putString(PUSH_MESSAGES, Lanravo.GSON.toJson(newPushMessages)).apply();
    }

    /**
     * Returns an array of the pending messages that have been saved, and removes them from
     * shared preferences
     */
    public PushMessage[] getPushMessages() {
        String json = prefs.getString(PUSH_MESSAGES, "[]");
        // Draining read: the key is removed right after parsing, so a second call returns a
        // zero-length array parsed from the "[]" default.
        PushMessage[] messages = Lanravo.GSON.fromJson(json, PushMessage[].class);
        prefs.edit().remove(PUSH_MESSAGES).apply();
        return messages;
    }

    public void saveFriendInvitation(FriendInvitation invitation) {
        // Only one invitation is kept. Each save overwrites the previous one.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FRIEND_INVITATION, Lanravo.GSON.toJson(invitation)).apply();
        editor.apply();
    }

    public FriendInvitation getFriendInvitation() {
        String json = prefs.getString(FRIEND_INVITATION, null);
        if (json != null) {
            return Lanravo.GSON.fromJson(json, FriendInvitation.class);
        }
        return null;
    }

    public void setPushEnabled(Boolean enabled) {
        // A null argument leaves the stored value untouched. When nothing is stored, isPushEnabled
        // reports true.
        if (enabled != null) {
            prefs.edit().putBoolean(PUSH_TOKEN_IS_SAVED, enabled).apply();
        }
    }

    public Boolean isPushEnabled() {
        return prefs.getBoolean(PUSH_TOKEN_IS_SAVED, true);
    }

    public void clearPrefs() {
        // Snapshots the values that must survive, clears the file, then writes them back. Several
        // come from getters, so resolved values such as the computed server URL and game ID are
        // stored as plain prefs afterwards. The device UUID, grant, user ID and push messages are
        // not kept. The device-orientation call requires the application delegate to be set up
        // already.
        Map<String, String> settingsMap = getSettings();
        String serverUrl = getServerUrl();
        String packagerIp = getLocalPackagerIp();
        String localSyncServerIp = getLocalSyncServerIp();
        boolean useLocalPackager = useLocalPackager();
        boolean useLocalSyncServer = useLocalSyncServer();
        String gameId = getGameId();
        boolean isVirtualCurrencyOnly = isVirtualCurrencyOnly();
        String deviceOrientation = LanravoApplicationDelegate.getDeviceUtils().getOrientation();
        String presentationOrientation = prefs.getString(ORIENTATION, PORTRAIT);
        boolean hasSeenStoreTutorial = prefs.getBoolean("hasSeenStoreTutorialSKZ", false);
        boolean hasSeenFtue = prefs.getBoolean("seen_FTUE_VIDEO_OR_SLIDE", false);
        long firstInstallTime = prefs.getLong(FIRST_INSTALL_TIME, 0);

        // The clear and the restore use separate editors. Both apply() calls update memory in
        // submission order, so the restore lands after the clear.
        prefs.edit().clear().apply();
        prefs.edit().putString(SETTINGS, new Gson().toJson(settingsMap))
                .putString(SERVER_URL, serverUrl)
                .putString(LOCAL_PACKAGER_IP, packagerIp)
                .putString(LOCAL_SYNC_SERVER_IP, localSyncServerIp)
                .putBoolean(USE_LOCAL_PACKAGER, useLocalPackager)
                .putBoolean(USE_LOCAL_SYNC_SERVER, useLocalSyncServer)
                .putString(GAME_ID, gameId)
                .putBoolean(VIRTUAL_CURRENCY_ONLY, isVirtualCurrencyOnly)
                .putString(PRESENTATION_ORIENTATION, deviceOrientation)
                .putString(ORIENTATION, presentationOrientation)
                .putBoolean("hasSeenStoreTutorialSKZ", hasSeenStoreTutorial)
                .putBoolean("seen_FTUE_VIDEO_OR_SLIDE", hasSeenFtue)
                .putLong(FIRST_INSTALL_TIME, firstInstallTime)
                .apply();
    }

    /**
     * Determines whether the environment is set to production or not, based on the
     * server url.
     *
     * @return true if in production, false otherwise
     */
    public boolean isProductionEnvironment() {
        // Goes through the host-substring test in getEnvironmentName, not through the production
        // meta-data.
        return getEnvironmentName().equals(LANRAVO_PRODUCTION_NAME);
    }

    /**
     * Determines whether the environment is set to sandbox or not, based on the
     * server url.
     *
     * @return true if sandbox, false otherwise
     */
    public boolean isSandboxEnvironment() {
        return getEnvironmentName().equals(LANRAVO_SANDBOX_NAME);
    }

    public boolean isCustomEnvironment() {
        return getEnvironmentName().equals(LANRAVO_CUSTOM_NAME);
    }

    public void updateSettings(SettingCell[] settings) {
        // Replaces the whole settings map instead of merging into it. When two cells share a key,
        // the later one wins.
        Map<String, String> settingsMap = new HashMap<>();
        for (SettingCell setting : settings) {
            settingsMap.put(setting.getKey(), setting.getValue());
        }
        prefs.edit().putString(SETTINGS, new Gson().toJson(settingsMap)).apply();
    }

    public Map<String, String> getSettings() {
        // The settings are parsed fresh on every call. With nothing stored, the "{}" default gives
        // an empty map, so lookups return null rather than throwing.
        String json = prefs.getString(SETTINGS, "{}");
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        return new Gson().fromJson(json, type);
    }

    public static int getIntClientProperty(String key) {
        // Requires the singleton. A missing key and an unparsable value both give -1: "12" returns
        // 12, while "1.5" prints a stack trace and returns -1.
        try {
            String valueString = instance().getSettings().get(key);
            if (valueString != null) {
                return Integer.parseInt(valueString);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean getBooleanClientProperty(String key, boolean defaultFallback) {
        String booleanProperty = instance().getSettings().get(key);

        if (booleanProperty == null) {
            return defaultFallback;
        }

        // Any value other than true or false, ignoring case, is logged and treated as false rather
        // than as defaultFallback. For example, "yes" returns false.
        boolean valueBoolean = booleanProperty.equalsIgnoreCase("true");

        if (!valueBoolean && !booleanProperty.equalsIgnoreCase("false")){
            ContraUtils.log(LanravoPreferences.class.getSimpleName(),
                    "w", "getBooleanClientProperty for " + key + " is not a boolean");
        }

        return valueBoolean;
    }

    public String getSetting(GameSetting gameSetting) {
        // Reads from the server settings map and falls back to the setting's own default when the
        // key is absent.
        String value = getSettings().get(gameSetting.getKey());
        if (value == null) {
            return gameSetting.getDefaultValue();
        }

        return value;
    }

    public String getSetting(String key) {
        // Unlike getSetting(GameSetting), this reads a top-level pref key rather than the settings
        // map, with an empty-string default. setSetting writes into the same namespace.
        return prefs.getString(key, "");
    }

    public int getIntegerSetting(String key) {
        return prefs.getInt(key, 0);
    }

    public void setIntegerSetting(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean useLocalPackager() {
        // When no choice has been stored, the default is whether AppUtils reports an emulator.
        return prefs.getBoolean(USE_LOCAL_PACKAGER, AppUtils.isEmulator());
    }

    public void setUseLocalPackager(boolean useLocalPackager) {
        prefs.edit().putBoolean(USE_LOCAL_PACKAGER, useLocalPackager).apply();
    }

    public String getLocalPackagerIp() {
        return prefs.getString(LOCAL_PACKAGER_IP, EMULATOR_LOCAL_HOST_8081);
    }

    public void setLocalPackagerIp(String localPackagerIp) {
        prefs.edit().putString(LOCAL_PACKAGER_IP, localPackagerIp).apply();
    }

    public boolean useLocalSyncServer() {
        return prefs.getBoolean(USE_LOCAL_SYNC_SERVER, false);
    }

    public void setUseLocalSyncServer(boolean useLocalSyncServer) {
        prefs.edit().putBoolean(USE_LOCAL_SYNC_SERVER, useLocalSyncServer).apply();
    }

    public String getLocalSyncServerIp() {
        // Default address used when no sync server address has been stored.
        return prefs.getString(LOCAL_SYNC_SERVER_IP, "10.0.2.2:10120");
    }

    public void setLocalSyncServerIp(String ip) {
        prefs.edit().putString(LOCAL_SYNC_SERVER_IP, ip).apply();
    }

    public void setLastKnownServerUrl(String url) {
        prefs.edit().putString(LAST_KNOWN_SERVER_URL, url).apply();
    }

    public String getLastKnownServerUrl() {
        return prefs.getString(LAST_KNOWN_SERVER_URL, null);
    }

    public void setLastKnownGameId(String id) {
        prefs.edit().putString(LAST_KNOWN_GAME_ID, id).apply();
    }

    public String getLastKnownGameId() {
        return prefs.getString(LAST_KNOWN_GAME_ID, null);
    }

    public String getLastKnownCodeVersion() {
        return prefs.getString(LAST_KNOWN_CODE_VERSION, null);
    }

    public void setLastKnownVersionCode(String version) {
        prefs.edit().putString(LAST_KNOWN_CODE_VERSION, version).apply();
    }

    public void addPlayAgain(boolean isZMatch) {
        // Read-then-write increment with separate counters for Z and cash matches. A stored count
        // of 2 becomes 3.
        int playAgainNumber = getPlayAgainNumber(isZMatch) + 1;
        setPlayAgainNumber(isZMatch, playAgainNumber);
    }

    private void setPlayAgainNumber(boolean isZMatch, int playAgainNumber) {
        String key = getCurrentPlayAgainKey(isZMatch);
        prefs.edit().putInt(key, playAgainNumber).apply();
    }

    public void resetPlayAgain() {
        setPlayAgainNumber(true, 0);
        setPlayAgainNumber(false, 0);
    }

    public int getPlayAgainNumber(boolean isZMatch) {
        String key = getCurrentPlayAgainKey(isZMatch);
        return prefs.getInt(key, 0);
    }

    public int getMaxPlayAgainNumber(boolean isZMatch) {
        // The chosen setting must be a decimal integer string. Otherwise Integer.valueOf throws
        // NumberFormatException to the caller.
        GameSetting settingKey = isZMatch ? GameSetting.VERSUS_MAX_PLAY_AGAIN_Z :
                GameSetting.VERSUS_MAX_PLAY_AGAIN_CASH;

        String playAgain = getSetting(settingKey);

        return Integer.valueOf(playAgain);
    }

    public long getGrantTime() {
        // Returns 0 when no grant time is stored, for example after clearGrant.
        return prefs.getLong(GRANT_TIMESTAMP, 0);
    }

    public void clearGrant() {
        // Both keys are removed in one edit, so the grant and its timestamp disappear together.
        prefs.edit().remove(OAUTH_GRANT).remove(GRANT_TIMESTAMP).apply();
    }

    public void updateGrant(OAuthApi.Grant grant, long time) {
        String json = Lanravo.GSON.toJson(grant);
        // The grant and its timestamp are written in a single edit, so they are always updated as
        // a pair.
        prefs.edit().putString(OAUTH_GRANT, json).putLong(GRANT_TIMESTAMP, time).apply();
    }

    public void setMopubAdUnits(String mopubAdInfoStr) {
        // The string must be a JSON object, because getMopubAdUnits parses it as a map.
        prefs.edit().putString(MOPUB_UNITS, mopubAdInfoStr).apply();
    }

    public MoPubAdUnits[] getMopubAdUnits() {

        // The "{}" default gives an empty map when nothing is stored. Turning the map into units
        // is left to MoPubAdUnits.createFromMap.
        String json = prefs.getString(MOPUB_UNITS, "{}");
        Type type = new TypeToken<Map<String, Object>>() {}.getType();
        Map<String, Object> map = new Gson().fromJson(json, type);

        return MoPubAdUnits.createFromMap(map);
    }

    public void updateMopubAdUnits(MoPubAdUnits[] mopubAdUnits) {

        // Keywords are saved before the unit map. This call accepts a null array, but the loop
        // below does not.
        setMopubAdUnitsKeywords(mopubAdUnits);

        Map<String, Map<String, String>> mopubUnitsMap = new HashMap<>();
        // Keyed by location, so when two units share a location the later one wins.
        for (MoPubAdUnits adUnit : mopubAdUnits) {
            mopubUnitsMap.put(adUnit.getLocation(), adUnit.getValue());
        }
        Gson gson = new Gson();
        String adUnits = gson.toJson(mopubUnitsMap);
        prefs.edit().putString(MOPUB_UNITS, adUnits).apply();

    }

    private void setMopubAdUnitsKeywords(MoPubAdUnits[] mopubAdUnits) {

        String keywords = null;

        // Only the first unit's keywords are kept. Null, empty or a null first element store null,
        // which removes the key.
        if (mopubAdUnits != null && mopubAdUnits.length > 0 && mopubAdUnits[0] != null) {
            keywords = mopubAdUnits[0].getKeywords();
        }

        prefs.edit().putString(MOPUB_UNITS_KEYWORDS, keywords).apply();

    }

    public String getMopubAdUnitsKeywords() {
        // With the key absent, callers receive the four-letter string "null", not a Java null.
        return prefs.getString(MOPUB_UNITS_KEYWORDS, "null");
    }

    public OAuthApi.Grant getGrant() {
        String json = prefs.getString(OAUTH_GRANT, null);
        if (json != null) {
            return Lanravo.GSON.fromJson(json, OAuthApi.Grant.class);
        }
        return null;
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void clearPrefsExceptGrantInfoAndOtaConfig() {
        // An empty-string default is stored back when no grant existed. Gson then parses that
        // empty string to null, so getGrant still reports no grant.
        final String grant = prefs.getString(OAUTH_GRANT, "");
        final long grantTime = prefs.getLong(GRANT_TIMESTAMP, 0);
        final String otaConfigBundleUrl = getOtaConfigBundleUrl();
        // This goes through getSourceImageUrl, so when the bundle feature is off or no URL is
        // stored, the server's base package URL is what gets saved back.
        final String otaConfigSourceImageUrl = getSourceImageUrl();
        final boolean otaConfigIsRequired = isOtaConfigRequired();

        final OTAConfig otaConfig = new OTAConfig(otaConfigBundleUrl, otaConfigSourceImageUrl,
                otaConfigIsRequired);
        // clear everything
        this.clearPrefs();

        // then put back the grant info and ota config
        prefs
                .edit()
                .putString(OAUTH_GRANT, grant)
                .putLong(GRANT_TIMESTAMP, grantTime)
                .commit();

        setOtaConfig(otaConfig);
    }

    @SuppressLint("CommitPrefEdits")
    public void setSetting(String key, String value) {
        // Writes synchronously with commit() into a top-level key, which getSetting(String) reads
        // back.
        prefs
                .edit()
                .putString(key, value)
                .commit();
    }

    public boolean isGameTutorialViewed() {
        return prefs.getBoolean(IS_TUTORIAL_VIEWED, false);
    }

    public boolean isTournamentTutorialViewed(String tournamentId) {
        // One flag per tournament, with the key built by appending the tournament ID to the
        // tutorial key.
        return prefs.getBoolean(IS_TUTORIAL_VIEWED+tournamentId, false);
    }

    public void setTournamentTutorialViewed(String tournamentId, boolean isViewed) {
        prefs.edit().putBoolean(IS_TUTORIAL_VIEWED+tournamentId, isViewed).apply();
    }

    public void setGameTutorialViewed(boolean isViewed) {
        prefs.edit().putBoolean(IS_TUTORIAL_VIEWED, isViewed).apply();
    }

    private String getCurrentPlayAgainKey(boolean isZMatch) {
        return isZMatch ? PLAY_AGAIN_CURRENT_NUMBER_Z : PLAY_AGAIN_CURRENT_NUMBER_CASH;
    }

    public boolean isVirtualCurrencyOnly() {
        // Reads the server settings map. A missing value parses to false.
        return Boolean.valueOf(getSettings().get(VIRTUAL_CURRENCY_ONLY));
    }

    public boolean isGDPREnabled() {
        return Boolean.valueOf(getSettings().get(IS_GDPR_ENABLED));
    }

    public boolean shouldForceSaveAccount() {
        return prefs.getBoolean(REQUIRE_SAVE_ACCOUNT, false);
    }

    public void setShouldForceSaveAccount(boolean shouldForceSaveAccount) {
        prefs.edit().putBoolean(REQUIRE_SAVE_ACCOUNT, shouldForceSaveAccount).apply();
    }

    public boolean onSaveAccountScreen() {
        return prefs.getBoolean(ON_SAVE_ACCOUNT_SCREEN, false);
    }

    public void setOnSaveAccountScreen(boolean onSaveAccountScreen) {
        prefs.edit().putBoolean(ON_SAVE_ACCOUNT_SCREEN, onSaveAccountScreen).apply();
    }

    public String getSkipFTUE() {
        // only test apps read this from prefs
        return context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)
                ? prefs.getString(SKIP_FTUE, "NO") : "NO";
    }

    public String getMusicPreference() {
        // only test apps read this from prefs
        return context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)
                ? prefs.getString(MUSIC_API, MUSIC_DEFAULT) : MUSIC_DEFAULT;
    }

    public void setSkipFTUE(String skipFTUE) {
        prefs.edit().putString(SKIP_FTUE, skipFTUE).apply();
    }

    public void setMusicPreference(String preference) {
        prefs.edit().putString(MUSIC_API, preference).apply();
    }

    public void setOtaConfig(OTAConfig config) {
        // A null config stores false and removes both URL keys, because putString with null
        // deletes them. Each of the three keys is written in its own edit.
        boolean required = config != null && config.isRequiredOnOpen();
        String baseUrl = config == null ? null : config.getOtaDirectory();
        String sourceImageUrl = config != null ? config.getSourceImageDirectory() : null;

        prefs.edit().putBoolean(OTA_CONFIG_REQUIRED, required).apply();
        prefs.edit().putString(OTA_CONFIG_SOURCE_IMAGE_URL, sourceImageUrl).apply();
        prefs.edit().putString(OTA_CONFIG_BUNDLE_URL, baseUrl).apply();
    }

    public boolean isOtaConfigRequired() {
        return prefs.getBoolean(OTA_CONFIG_REQUIRED, false);
    }

    public String getOtaConfigBundleUrl() {
        return prefs.getString(OTA_CONFIG_BUNDLE_URL, null);
    }

    public String getSourceImageUrl() {
        String sourceImageUrl = prefs.getString(OTA_CONFIG_SOURCE_IMAGE_URL, null);

        // The stored directory is used only when the bundle feature is enabled and a value exists.
        if (!isOtaLoadBundleEnabled() || sourceImageUrl == null) {
            // if the base package feature is not enabled or no source image directory is set,
            // then fall back to the base package url provided by the server
            return getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
        }

        return sourceImageUrl;
    }

    public boolean isOtaLoadBundleEnabled() {
        // These client-property toggles read the settings map through the static helper, so the
        // singleton must already exist.
        return getBooleanClientProperty(OTA_LOAD_BUNDLE, false);
    }

    public boolean isOtaLoadThemeEnabled() {
        return getBooleanClientProperty(OTA_LOAD_THEME, false);
    }

    public boolean isOtaLoadImagesEnabled() {
        return getBooleanClientProperty(OTA_LOAD_IMAGES, false);
    }

    public boolean shouldBypassStartupDownloadsForFTUE() {
        return getBooleanClientProperty(OTA_LOAD_DISABLE_FTUE, false);
    }

    public boolean shouldForcePackagedOtaBundle() {
        return getBooleanClientProperty(OTA_LOAD_FORCE_PACKAGED, false);
    }

    public boolean hasSeenFTUEPlayTabTutorial() {
        // These keys are literal strings that no constant or setter here writes. They default to
        // false.
        return prefs.getBoolean("SKZFTUETabTutorialViewed", false);
    }

    public boolean hasSeenFTUEMatchStreamTutorial() {
        return prefs.getBoolean("SKZFTUEMatchStreamTutorialViewed", false);
    }

    @NonNull
    public Map<String, String> getETags() {
        // An empty string marks the map as missing. getMapFromJson then returns a new empty map
        // instead of parsing.
        String json = prefs.getString(E_TAGS_MAP, "");
        return getMapFromJson(json);
    }

    public void updateETag(String path, String etag) {
        // Read-modify-write of the whole map. Concurrent updates can each overwrite the other's
        // change.
        String json = prefs.getString(E_TAGS_MAP, "");
        Map<String, String> eTagsMap = getMapFromJson(json);
        eTagsMap.put(path, etag);
        prefs.edit().putString(E_TAGS_MAP, Lanravo.GSON.toJson(eTagsMap)).apply();
    }

    public void removeETag(String path) {
        String json = prefs.getString(E_TAGS_MAP, "");
        Map<String, String> eTagsMap = getMapFromJson(json);
        // The map is written back even when the path was absent, so the stored JSON is rewritten
        // on every call.
        if (eTagsMap.containsKey(path))
            eTagsMap.remove(path);
        prefs.edit().putString(E_TAGS_MAP, Lanravo.GSON.toJson(eTagsMap)).apply();
    }

    @NonNull
    private Map<String, String> getMapFromJson(String json) {
        Type stringStringMap = new TypeToken<Map<String, String>>() {}.getType();
        return !json.equals("") ? Lanravo.GSON.fromJson(json, stringStringMap) : new HashMap<>();
    }

    @Nullable
    public String getLastLocation() {
        return prefs.getString(LAST_LOCATION, null);
    }

    public void setLastLocation(String location) {
        prefs.edit().putString(LAST_LOCATION, location).apply();
    }

    public void setSuspsendHomeActivityState(boolean state) {
        // Changes a static field, so the value is shared across the process and lost on restart.
        shouldSuspendHomeScreenState = state;
    }

    public boolean shouldSuspendHomeActivityState() {
        return LanravoPreferences.shouldSuspendHomeScreenState;
    }

    public String getOrientation() {return PORTRAIT;}

    @SuppressWarnings("UnusedParameters")
    public void setOrientation(String orientation) {}

}
