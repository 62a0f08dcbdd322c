/*
 * Configures and shows ads in a given ad view, choosing an ad network by the SIM's country.
 * Construction reads the country code first and then runs setup, which calls initAdam to set the
 * client id or the test settings. displayAd must be called afterwards to attach the download
 * listener and enable the view. KOREA and FOREIGN_COUNTRY both equal ADAM, so both country paths
 * take the Adam branch.
 */
package ks.app.smartDic;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.MobileAdView;

public class MultipleAd {
	private static final int ADMOB = 1;
	private static final int ADAM = 2;

	static final int KOREA = ADAM;
	static final int FOREIGN_COUNTRY = ADAM;

//for Adam
	private MobileAdView adViewAdam;
	/**
	 * Static, so a value set by one instance's constructor or by setAdamPublishID applies to every
	 * later setup.
	 */
	private static String adamPublishID = "YOUR_ADAM_CLIENT_ID";

	/**
	 * Static and shared by all instances, so the Boolean constructor changes it for everyone.
	 */
	static Boolean DEBUG=false;
	
	private String countrySO;
	private Context context;

	MultipleAd(Context pContext, MobileAdView pAdViewAdam) {
		context = pContext;
		adViewAdam = pAdViewAdam;
		setCountryCode();
		setup();
	}

	MultipleAd(Context pContext, MobileAdView pAdViewAdam, String pAdamPublishID) {
		context = pContext;
		adViewAdam = pAdViewAdam;
		setCountryCode();
		// Assigned before setup because initAdam reads the id.
		adamPublishID = pAdamPublishID;
		setup();
	}
	
	MultipleAd(Context pContext, MobileAdView pAdViewAdam, Boolean pDebug) {
		context = pContext;
		adViewAdam = pAdViewAdam;
		setCountryCode();
		DEBUG = pDebug;
		setup();
	}


	private void initAdMob() {
		adViewAdam.setVisibility(View.VISIBLE);
		adViewAdam.setEnabled(false);

	}

	private void initAdam() {
		
		// In debug mode, the test client id and a test device list are used instead of the
		// publisher id.
		if(!DEBUG){
			AdConfig.setClientId(adamPublishID);
		}
		else{
			AdConfig.setClientId("TestClientId");
			String[] dev = {"Unknown DeviceID"};
			AdConfig.setTestDevice(dev);
		}
	}

	void setup() {
		
		if (isKorea()) {	
			selectAdToSetup(KOREA);
		} else {
			selectAdToSetup(FOREIGN_COUNTRY);
		}
	}

	void displayAd() {
		if (isKorea()) {
			selectAdToDisplay(KOREA);
		} else {
			selectAdToDisplay(FOREIGN_COUNTRY);
		}
	}

	private void displayAdmob() {
	}

	private void displayAdam() {	
		adViewAdam.setAdListener(new AdHttpListener() {
			@Override
			public void didDownloadAd_AdListener() {
			}

			@Override
			public void failedDownloadAd_AdListener(int in_err, String in_errMsg) {
				if (in_err == 1) {
					Log.d("Activity", " add android.permission.INTENER");
				} else if (in_err == 2) {
					Log.d("Activity", " HTTP failed : " + in_errMsg);
				} else if (in_err == 7) {
					Log.d("Activity", " SDK exception : " + in_errMsg);
				} else if(in_err == 3){
					Log.d("Activity", " NO client ID : " + in_errMsg);
				}else if(in_err == 4){
					Log.d("Activity", " invalid device : " + in_errMsg);
				}else if(in_err == 5){
					Log.d("Activity", " invalid AD : " + in_errMsg);
				}else if(in_err == 6){
					Log.d("Activity", " wrong parameter : " + in_errMsg);
				}
				// After a failed download the view stays enabled only if it already holds an ad.
				if (adViewAdam != null && adViewAdam.hasAd()) {
					adViewAdam.setEnabled(true);
				} else {
					adViewAdam.setEnabled(false);
				}
			}

		});
		// Enabled right after the listener is attached. The failure callback may disable it again.
		adViewAdam.setEnabled(true);
	}

	private Boolean isKorea() {
		// Compares the SIM country code to "kr". setCountryCode must run first, which every
		// constructor does before setup.
		return countrySO.compareTo("kr") == 0;
	}

	private void setCountryCode() {
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Uses the SIM's country, not the network's.
		countrySO = tm.getSimCountryIso();
	}

	void setAdamPublishID(String pAdamPublishID) {
		adamPublishID = pAdamPublishID;
	}
	void selectAdToSetup(int pAd) {
		if (pAd == ADMOB){
				initAdMob();
			}
		else if (pAd == ADAM){
				initAdam();
			}
	}

	void selectAdToDisplay(int pAd) {
		if (pAd == ADMOB){
				displayAdmob();	
			}
		else if (pAd == ADAM){
				displayAdam();
			}
	}

}
