/*
 * Lists named game settings as enum constants, and each pairs a configuration key with a default.
 * Every default is held as a string, so booleans such as "false" and numbers such as "5" or
 * "1000000" must be parsed by whoever reads them.
 */
package com.lanravo.util;

public enum GameSetting {
    CASH_ENABLED("cash.enabled", "false"),
    HEARTBEAT_STATUS("heartbeat.status", "CASH"),
    HEARTBEAT_SECONDS("heartbeat.seconds", "5"),
    VERSUS_END_SECONDS("vs.endseconds", "3"),
	VERSUS_MAX_PLAY_AGAIN_Z("vs.z_play_again.max", "0"),
	VERSUS_MAX_PLAY_AGAIN_CASH("vs.play_again.max", "1000000"),
	VERSUS_START_BUTTON_INSTANT("vs.start_button.instant", "false"),
	VERSUS_TICKER_TIME("vs.tickertime", "30"),
    OTA_BASE_PACKAGE_URL("theme.base.url", ""),
    CUSTOM_THEME_URL("theme.custom.url", ""),
    COGNITO_REGION("cognito.region", "us-east-1"),
    COGNITO_POOL_ID("cognito.poolId", "");

    private final String key;
    private final String defaultValue;

    /**
     * The key and the default are fixed per constant when the enum loads, and neither can change
     * afterwards.
     */
    GameSetting(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
