/*
 * Stand-in for the Daum ad SDK's settings (an ad service that can't be had here). There is no ad
 * server to send them to, so both settings are dropped.
 */
package net.daum.mobilead;

public class AdConfig {
	public static void setClientId(String pClientId) {
	}

	public static void setTestDevice(String[] pTestDevices) {
	}
}
