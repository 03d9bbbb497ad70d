/*
 * Value object for the over-the-air settings: the bundle directory, the source image directory and
 * the requiredOnOpen flag. All three fields are exposed to Gson and are set only by the
 * constructor or by deserialization, since no setters exist.
 */
package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * Where the over-the-air bundle and source images are served from.
 */
public class OTAConfig {
    @Expose private String otaDirectory;
    @Expose private String sourceImageDirectory;
    @Expose private boolean requiredOnOpen;

    public OTAConfig(String otaDirectory, String sourceImageDirectory, boolean requiredOnOpen) {
        this.otaDirectory = otaDirectory;
        this.sourceImageDirectory = sourceImageDirectory;
        this.requiredOnOpen = requiredOnOpen;
    }

    public String getOtaDirectory() {
        return otaDirectory;
    }

    public String getSourceImageDirectory() {
        return sourceImageDirectory;
    }

    public boolean isRequiredOnOpen() {
        return requiredOnOpen;
    }
}
