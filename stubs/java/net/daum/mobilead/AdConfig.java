/*
 * Stand-in for the Daum ad SDK's settings (an ad service that can't be had here): it only keeps
 * what it is given.
 */
package net.daum.mobilead;

public class AdConfig {
	private static String clientId;
	private static String[] testDevices;

	public static void setClientId(String pClientId) {
		clientId = pClientId;
	}

	public static void setTestDevice(String[] pTestDevices) {
		testDevices = pTestDevices;
	}
}
