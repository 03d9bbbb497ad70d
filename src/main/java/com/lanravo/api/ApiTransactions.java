package com.lanravo.api;

import android.content.Context;

import com.lanravo.LanravoActionManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import javax.inject.Inject;

/**
 * Holds the dependencies of the payment server client ({@link LanravoClient#setupTransactions},
 * {@link PaymentApi}); nothing in the SDK calls the payment server yet.
 */
public class ApiTransactions {
    private final Context mContext;
    private final DeviceUtils mDeviceUtils;
    private final LocationUtils mLocationUtils;
    private final LanravoActionManager mActionManager;

    /**
     * Dagger builds this through ApiTransactions_Factory, passing in the four dependencies.
     */
    @Inject
    public ApiTransactions(Context context, DeviceUtils deviceUtils, LocationUtils locationUtils,
                           LanravoActionManager actionManager) {
        mContext = context;
        mDeviceUtils = deviceUtils;
        mLocationUtils = locationUtils;
        mActionManager = actionManager;
    }
}
