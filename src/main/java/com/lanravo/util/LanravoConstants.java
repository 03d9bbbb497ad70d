package com.lanravo.util;

public class LanravoConstants {

    /**
     * Why the SDK is disabled; shown by AppDisabledActivity.
     */
    public enum AppDisabledMode {
        INTEGRATION_ERROR,
        NO_NETWORK_MODE,
        BINARY_DISABLED_MODE,
        FORCE_UPDATE_DISABLED
    }
}
