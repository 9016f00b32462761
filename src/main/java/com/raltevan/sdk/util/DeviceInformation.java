/*
 * Supplies device identity for transaction requests: the telephony device id, read through the
 * held Context, and the first non-loopback address of the wanted family, found by walking each
 * network interface in the order the platform lists them.
 */
package com.raltevan.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device id and IP address sent with transactions.
 */
public class DeviceInformation {

	public Context context;

	public DeviceInformation(Context context) {
		this.context = context;
	}

	/**
	 * Needs READ_PHONE_STATE; throws SecurityException without it.
	 */
	@SuppressWarnings("deprecation")
	public String getIMEINo() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * The first address of this device that is not a loopback one, IPv4 or IPv6 as asked; "" when none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						String host = address.getHostAddress();
						// An IPv6 literal always holds a colon, and a dotted IPv4 literal never
						// does, so this test splits the two families.
						boolean isIPv4 = host.indexOf(':') < 0;
						if (useIPv4 == isIPv4) {
							// A scope suffix is cut off and the hex is upper-cased, so
							// "fe80::1%wlan0" becomes "FE80::1".
							return isIPv4 ? host : host.replaceAll("%.*", "").toUpperCase();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
