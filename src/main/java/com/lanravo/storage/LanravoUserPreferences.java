/*
 * Reads and writes per-user values in the shared settings file: the signed-in user as Gson JSON,
 * plus plain keyed values for credentials, network details, volumes, badge counters and
 * tutorial-seen flags. Instances normally come from instance(), which keeps the first one created,
 * though any instance reads the same file. Writes use apply(), so the in-memory value changes at
 * once and the disk write happens in the background. Storing a non-null user also records its id
 * as the current user id in LanravoPreferences, and change listeners are registered directly on
 * the underlying preferences.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.lanravo.Lanravo;
import com.lanravo.model.User;

/**
 * Stores the signed-in user and the user's progress through tutorials and counters.
 * <p>
 * The values live in the same settings file as {@link LanravoPreferences}, so that
 * {@link LanravoPreferences#clearPrefs()} forgets the user (keeping the FTUE and store
 * tutorial flags), and every instance sees the same data.
 */
public class LanravoUserPreferences {

    /**
     * Set on the first instance() call and kept for the life of the process; context arguments to
     * later calls are ignored.
     */
    private static LanravoUserPreferences sInstance;

    /**
     * Each key string is what is stored on disk, so renaming one, including the irregular ones
     * below, leaves the value already saved under the old key unreachable.
     */
    private static final String USER = "lanravo_user";
    private static final String PENDING_CRED = "pending_cred";
    private static final String MOST_RECENT_IP = "most_recent_ip";
    private static final String MOST_RECENT_IP_TIMESTAMP = "most_recent_ip_timestamp";
    private static final String MUSIC_VOLUME = "lanravo_music_volume";
    private static final String SFX_VOLUME = "sfx_volume";
    private static final String UNCLAIMED_TROPHIES = "unclaimed_trophies";
    private static final String UNREAD_SUPPORT_MESSAGES = "unread_support_messages";
    private static final String UNREAD_CHAT_MESSAGE_COUNT = "unread_chat_message_count";
    private static final String SHOULD_SHOW_LTO = "should_show_lto";
    private static final String CURRENTLY_SYNC_MATCHMAKING = "currently_sync_matchmaking";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String SEEN_FTUE = "seen_FTUE_VIDEO_OR_SLIDE";
    private static final String SEEN_FTUE_INTRO = "seen_ftue_intro";
    private static final String SEEN_FTUE_SSO = "seen_ftue_sso";
    private static final String SEEN_MAIN_TUTORIAL = "seen_main_tutorial";
    private static final String SEEN_TROPHIES = "seen_trophies";
    private static final String SEEN_LEADERBOARDS = "seen_leaderboards";
    private static final String SEEN_STAFF_REFUND = "seen_staff_refund";
    private static final String SEEN_STORE_TUTORIAL = "hasSeenStoreTutorialSKZ";
    private static final String SEEN_TICKETZ = "seen_ticketz";

    private final Context context;
    private final SharedPreferences prefs;

    public LanravoUserPreferences(Context context) {
        // Only the application context is kept, so holding the singleton does not keep an Activity
        // alive.
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(LanravoPreferences.SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
    }

    public synchronized static LanravoUserPreferences instance(Context context) {
        if (sInstance == null) {
            sInstance = new LanravoUserPreferences(context);
        }
        return sInstance;
    }

    @Nullable
    public User getUser() {
        // Each call parses the stored JSON again, so changes made to the returned User are not
        // saved until it is passed to updateUser().
        String json = prefs.getString(USER, null);
        return json == null ? null : Lanravo.GSON.fromJson(json, User.class);
    }

    /**
     * Stores the user; it becomes the current user of {@link LanravoPreferences#getCurrentUserId()}.
     */
    public void updateUser(User user) {
        // Gson writes a null user as the text null, which getUser() parses back to null; the
        // current user id is then left as it was, because the branch below is skipped.
        prefs.edit().putString(USER, Lanravo.GSON.toJson(user)).apply();
        if (user != null) {
            LanravoPreferences.instance(context).setCurrentUserId(user.getId());
        }
    }

    @Nullable
    public String getUsername() {
        User user = getUser();
        return user == null ? null : user.getUsername();
    }

    /**
     * Null when no credential is pending; putString with a null value removes the key, so setting
     * null returns the key to this default.
     */
    public String getPendingCred() {
        return prefs.getString(PENDING_CRED, null);
    }

    public void setPendingCred(String cred) {
        prefs.edit().putString(PENDING_CRED, cred).apply();
    }

    public String getMostRecentIp() {
        // Empty string rather than null when no IP has been stored, and the timestamp getter below
        // behaves the same way.
        return prefs.getString(MOST_RECENT_IP, "");
    }

    public void setMostRecentIP(String ip) {
        prefs.edit().putString(MOST_RECENT_IP, ip).apply();
    }

    public String getMostRecentIpTimeStamp() {
        return prefs.getString(MOST_RECENT_IP_TIMESTAMP, "");
    }

    public void setMostRecentIpTimeStamp(String timeStamp) {
        prefs.edit().putString(MOST_RECENT_IP_TIMESTAMP, timeStamp).apply();
    }

    public float getLanravoMusicVolume() {
        // Both volumes default to full (1) until set; no range is enforced when they are written.
        return prefs.getFloat(MUSIC_VOLUME, 1f);
    }

    public void setLanravoMusicVolume(float volume) {
        prefs.edit().putFloat(MUSIC_VOLUME, volume).apply();
    }

    public float getSFXVolume() {
        return prefs.getFloat(SFX_VOLUME, 1f);
    }

    public void setSFXVolume(float volume) {
        prefs.edit().putFloat(SFX_VOLUME, volume).apply();
    }

    public int getUnclaimedTrophies() {
        return prefs.getInt(UNCLAIMED_TROPHIES, 0);
    }

    public void setUnclaimedTrophies(float count) {
        // The count is rounded and floored at zero before it is stored as an int: 2.5 becomes 3,
        // and -0.4 becomes 0.
        prefs.edit().putInt(UNCLAIMED_TROPHIES, Math.max(0, Math.round(count))).apply();
    }

    public void decrementUnclaimedTrophiesCount() {
        // At zero this passes -1, which the clamp in setUnclaimedTrophies turns back into 0, so
        // the stored count never goes negative.
        setUnclaimedTrophies(getUnclaimedTrophies() - 1);
    }

    public int getUnreadSupportMessages() {
        return prefs.getInt(UNREAD_SUPPORT_MESSAGES, 0);
    }

    public void setUnreadSupportMessages(float count) {
        // Same rounding and zero floor as the trophy count.
        prefs.edit().putInt(UNREAD_SUPPORT_MESSAGES, Math.max(0, Math.round(count))).apply();
    }

    public int getUnreadChatMessageCount() {
        return prefs.getInt(UNREAD_CHAT_MESSAGE_COUNT, 0);
    }

    public boolean getShouldShowLTO() {
        return prefs.getBoolean(SHOULD_SHOW_LTO, false);
    }

    public boolean isCurrentlySyncMatchmaking() {
        return prefs.getBoolean(CURRENTLY_SYNC_MATCHMAKING, false);
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false)
        // is called.
        return prefs.getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(FIRST_LAUNCH, firstLaunch).apply();
    }

    public boolean hasSeenFTUE() {
        return prefs.getBoolean(SEEN_FTUE, false);
    }

    public void setSeenFTUE(boolean seen) {
        prefs.edit().putBoolean(SEEN_FTUE, seen).apply();
    }

    public void setHasSeenFTUE(boolean seen) {
        // Writes the same key as setSeenFTUE, so the two setters can be used interchangeably.
        setSeenFTUE(seen);
    }

    public boolean hasSeenFTUEIntro() {
        return prefs.getBoolean(SEEN_FTUE_INTRO, false);
    }

    public void setHasSeenFTUEIntro(boolean seen) {
        prefs.edit().putBoolean(SEEN_FTUE_INTRO, seen).apply();
    }

    public boolean hasSeenFTUESSO() {
        return prefs.getBoolean(SEEN_FTUE_SSO, false);
    }

    public void setHasSeenFTUESSO(boolean seen) {
        prefs.edit().putBoolean(SEEN_FTUE_SSO, seen).apply();
    }

    public void setSeenMainTutorial(boolean seen) {
        prefs.edit().putBoolean(SEEN_MAIN_TUTORIAL, seen).apply();
    }

    public boolean hasSeenTrophies() {
        return prefs.getBoolean(SEEN_TROPHIES, false);
    }

    public void setSeenTrophies(boolean seen) {
        prefs.edit().putBoolean(SEEN_TROPHIES, seen).apply();
    }

    public void setSeenLeaderboards(boolean seen) {
        prefs.edit().putBoolean(SEEN_LEADERBOARDS, seen).apply();
    }

    public void setSeenStaffRefund(boolean seen) {
        prefs.edit().putBoolean(SEEN_STAFF_REFUND, seen).apply();
    }

    public void setSeenStoreTutorial(boolean seen) {
        prefs.edit().putBoolean(SEEN_STORE_TUTORIAL, seen).apply();
    }

    public void setSeenTicketz(boolean seen) {
        prefs.edit().putBoolean(SEEN_TICKETZ, seen).apply();
    }

    /**
     * The listener fires for changes to any key in the shared file, including LanravoPreferences
     * values. Android holds it only weakly, so the caller must keep its own reference or it may
     * stop being called.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
