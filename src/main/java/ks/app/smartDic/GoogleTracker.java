/*
 * Reports a named screen and the app's version code to Google Analytics. The constructor stores
 * the view name and reads the account id from resources. trackPageView starts the tracker with
 * that id, records the page view, attaches the version and dispatches the queued data. log sends a
 * label and value as a custom variable.
 */
package ks.app.smartDic;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GoogleTracker {
	Context context;
	String trackerId,definedViewName;
	GoogleAnalyticsTracker tracker;
	public GoogleTracker(Context pContext,String pDefinedViewName) {
		context=pContext;
		tracker = GoogleAnalyticsTracker.getInstance();
		definedViewName=pDefinedViewName;
		trackerId=context.getString(R.string.GOOGLE_ANALYTICS_ID);
	}
	
	public void trackPageView(){
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start(trackerId, 20, context);
		tracker.trackPageView(definedViewName);
		tracker.setProductVersion("ver",getVersionCode()+"");
		tracker.setCustomVar(1, "version",getVersionCode()+"", 1);
		tracker.dispatch();
	}
	public void log(String label,String log){
		// Uses custom variable slot 1, the same slot trackPageView fills with the version, so the
		// latest call decides what that slot holds.
		tracker.setCustomVar(1,label,log, 1);
		tracker.dispatch();
	}
	
	/**
	 * Reads versionCode from the package manager. If the lookup throws, the exception is logged
	 * and 0 is reported.
	 */
	private int getVersionCode(){
		int versionCode=0;
		try {
			versionCode=this.context.getPackageManager().getPackageInfo(this.context.getPackageName(),0).versionCode;
		} catch (Exception e) {
		ksLog.d("versionException", e.getMessage());
		}
		return versionCode;
	}
	
}
