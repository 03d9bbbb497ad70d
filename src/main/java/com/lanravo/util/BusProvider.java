package com.lanravo.util;

import com.squareup.otto.Bus;

/**
 * Holds the Otto bus shared by the home screen fragments.
 */
public class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
