package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * One key/value pair of the game settings.
 */
public class SettingCell {
    @Expose private String key;
    @Expose private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
