package com.lanravo.util;

/**
 * Implemented by fragments that handle the back button themselves.
 */
public interface BackStackMonitor {

    /**
     * @return true if the back press was consumed.
     */
    boolean onBackPressed();
}
