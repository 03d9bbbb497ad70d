/*
 * Captures device state once, at construction: an identifier, whether the active network is Wi-Fi,
 * whether the device is rooted, and which location providers are enabled.
 * getNetworkConnectionState reads only current connectivity, without building a Device. The nested
 * Builder is separate from this snapshot: it collects values from its setters and writes them into
 * a React Native bridge map, with two extra flags the snapshot lacks.
 */
package com.lanravo.model;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.RootUtil;

@SuppressWarnings("unused")
public class Device {
    /**
     * The public final fields are set once in the constructor and are never recomputed, so a
     * Device goes stale once network or location settings change.
     */
    public final String id;
    public final boolean wifi;
    public final boolean rooted;
    public final boolean gps;
    public final boolean network_location;

    private Device(Context context) {
        id = LanravoApplicationDelegate.getDeviceUtils().getDeviceId();

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        // True only when an active network exists, is connected and is of Wi-Fi type; with mobile
        // data active, it is false even if Wi-Fi is configured.
        wifi = networkInfo != null && networkInfo.isConnected() &&
                networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        rooted = RootUtil.isDeviceRooted(context);

        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        boolean hasGps = false;
        boolean hasNetwork = false;
        // getProviders(true) lists only enabled providers. For example, ["passive", "network"]
        // gives gps = false and network_location = true.
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                hasGps = true;
            }
            if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                hasNetwork = true;
            }
        }

        gps = hasGps;
        network_location = hasNetwork;
    }

    public static Device getDevice(Context context) {
        return new Device(context);
    }

    public static boolean getNetworkConnectionState(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        // Returns false when no network is active (null info), and otherwise reports whether that
        // network is connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isConnected();
    }

    /**
     * The setters return this, so calls chain. Unset booleans default to false, except
     * location_services, which defaults to true.
     */
    public static class Builder {
        private String id;
        private boolean wifi;
        private boolean rooted;
        private boolean gps;
        private boolean network_location;
        private boolean location_services = true;
        private boolean mock_location = false;

        public Builder setID(String id) {
            this.id = id;
            return this;
        }

        public Builder setWiFi(boolean status) {
            this.wifi = status;
            return this;
        }

        public Builder setRooted(boolean status) {
            this.rooted = status;
            return this;
        }

        public Builder setGPS(boolean status) {
            this.gps = status;
            return this;
        }

        public Builder setNetworkLocation(boolean status) {
            this.network_location = status;
            return this;
        }

        public Builder setLocationServices(boolean status) {
            this.location_services = status;
            return this;
        }

        public Builder setMockLocation(boolean status) {
            this.mock_location = status;
            return this;
        }

        public WritableNativeMap create() {
            WritableNativeMap dataWrapper = new WritableNativeMap();
            // If setID was never called, id is still null and is written as a null value.
            dataWrapper.putString("id", id);
            dataWrapper.putBoolean("wifi", wifi);
            dataWrapper.putBoolean("rooted", rooted);
            dataWrapper.putBoolean("gps", gps);
            dataWrapper.putBoolean("network_location", network_location);
            dataWrapper.putBoolean("location_services", location_services);
            dataWrapper.putBoolean("mock_location", mock_location);

            return dataWrapper;
        }
    }
}
