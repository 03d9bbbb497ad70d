/*
 * Supplies random UUID strings for temporary passwords and device identifiers.
 */
package com.lanravo.util;

import java.util.UUID;

public class RandomHelper {
    public static String generateTempPassword() {
        return UUID.randomUUID().toString();
    }

    public static String generateRandomDeviceUUID() {
        return UUID.randomUUID().toString();
    }
}
