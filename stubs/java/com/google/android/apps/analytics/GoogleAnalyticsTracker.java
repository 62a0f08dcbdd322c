/*
 * Stand-in for the Google Analytics tracker (an analytics service that can't be had here). It sends
 * nothing: every call is accepted and dropped.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackPageView(String pageUrl) {
	}

	public void setProductVersion(String name, String version) {
	}

	public boolean setCustomVar(int index, String name, String value, int scope) {
		return true;
	}

	public boolean dispatch() {
		return true;
	}
}
