package com.lanravo.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.model.User;
import com.lanravo.storage.PreferencesManager;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Keeps the crash report keys (user, game, environment and the values sent by JS). No crash
 * reporter is bundled, so the keys are kept here and logged when they change.
 */
public class SKZCrashlyticsUtils {

    private static final String TAG = "SKZCrashlyticsUtils";

    private final PreferencesManager.UserManager mUserManager;
    private final PreferencesManager.LanravoManager mLanravoManager;
    private final Map<String, String> mKeys = new LinkedHashMap<>();

    @Inject
    public SKZCrashlyticsUtils(PreferencesManager.UserManager userManager,
                               PreferencesManager.LanravoManager lanravoManager) {
        mUserManager = userManager;
        mLanravoManager = lanravoManager;
    }

    public synchronized void updateCrashlyticsData() {
        User user = mUserManager.getUser();
        if (user != null) {
            mKeys.put("user_id", user.getId());
            mKeys.put("username", user.getUsername());
        }
        mKeys.put("game_id", String.valueOf(mLanravoManager.getGameId()));
        mKeys.put("environment", mLanravoManager.getEnvironmentName());
        mKeys.put("ota_version", mLanravoManager.getOTAVersion());
        mKeys.put("app_version", mLanravoManager.getApplicationVersion());
        ContraUtils.log(TAG, "d", "Crash keys: " + mKeys);
    }

    /**
     * Adds the key/values of a JSON object sent by JS to the crash keys.
     */
    public synchronized void updateCrashlyticsData(String json) {
        try {
            Map<String, Object> values = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
            if (values != null) {
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    mKeys.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        } catch (RuntimeException e) {
            ContraUtils.log(TAG, "w", "Invalid crash keys json: " + json);
            return;
        }
        ContraUtils.log(TAG, "d", "Crash keys: " + mKeys);
    }
}
