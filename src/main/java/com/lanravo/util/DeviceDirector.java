package com.lanravo.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanravo.LanravoApplicationDelegate;

public class DeviceDirector {

	/** Mock location reporting; always false. */
	public static final boolean mock_location = false;

	/** Location services reporting; always true. */
	public static final boolean location_services = true;

	public static String getDeviceID() {
		return LanravoApplicationDelegate.getDeviceUtils().getDeviceId();
	}

	/**
	 * This will get the current WiFi connection status
	 * 
	 * @param context
	 *            The context of the application
	 * @return Returns true if the device is connected to WiFi false otherwise
	 */
	public static boolean getWiFi(Context context) {
		NetworkInfo networkInfo = ((ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE))
			.getActiveNetworkInfo();
		return (networkInfo != null
				&& networkInfo.isConnected() && (networkInfo
				.getType() == ConnectivityManager.TYPE_WIFI));
	}
	
	public static boolean getRooted(Context context) {
		return RootUtil.isDeviceRooted(context);
	}

	/**
	 * This will get the current GPS status of the device
	 * 
	 * @param context
	 * @return Return true if the GPS provider is enabled, false otherwise
	 */
	public static boolean getGPS(Context context) {
		boolean result = false;
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(true)) {
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				result = true;
			}
		}
		return result;
	}

	public static boolean getNetLocation(Context context) {
		boolean result = false;
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(true)) {
			if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
				result = true;
			}
		}
		return result;
	}

	public static boolean getMockLocation() {
		return mock_location;
	}

	public static boolean getLocationServices() {
		return location_services;
	}
}
