/*
 * Settings screen for the dictionary app: it loads preference widgets from a resource, seeds
 * several check boxes from a private SharedPreferences file, and attaches listeners that write
 * each change back to that file. The status-bar check box posts or cancels an ongoing notification
 * that opens SearchView with the chosen dictionary type as an extra. It decides which to do from a
 * flag kept through setPrefNotification and getPrefNotification, not from the box's own value. The
 * Google ID list is filled at creation with the device's accounts of type com.google.
 */
package ks.app.smartDic;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.util.ArrayList;

public class PreferenceUI extends PreferenceActivity {

	CheckBoxPreference prefStatusBar;
	CheckBoxPreference prefAutoComplete;
	CheckBoxPreference prefSuperCacheing;
	CheckBoxPreference prefSuperVolumeCacheing;
	ListPreference prefResultView;
	ListPreference prefSortOfDictionary;
	ListPreference googleID;
	
	/**
	 * Last notification flag read from storage; getPrefNotification refreshes it on each call.
	 */
	Boolean PrefNotification;
	
	/**
	 * Shared editor, reassigned by each listener before it writes; every write is committed
	 * synchronously.
	 */
	SharedPreferences.Editor spe;
	SharedPreferences sp;
	
	Intent toLaunch;
	PendingIntent intentBack;
	Notification notify;

	NotificationManager notifier;

	private static final int NOTIFICATION_ID = 1;
	
	/**
	 * Names of the com.google accounts, built once in onCreate and used as both the entries and
	 * the values of the Google ID list.
	 */
	String[] gmailArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferenceui);

		notifier = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);

		
		// Every listener and helper below reads and writes through this private file, so it must
		// be opened before any listener can fire.
		sp = getSharedPreferences(getString(R.string.SMARTDIC_PREF_ID),
				Context.MODE_PRIVATE);
		prefStatusBar = (CheckBoxPreference) findPreference(getString(R.string.PREF_STATUS_BAR));
		PrefNotification = sp.getBoolean(getString(R.string.PREF_NOTIFICATION),
				false);
		prefStatusBar.setChecked(PrefNotification);

		prefStatusBar
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The branch follows the stored flag, not the check box: with the flag
						// false a notification is posted and the flag is set true, otherwise it is
						// cancelled and the flag is set false.
						if (getPrefNotification() == false) {
							// set notification
							notify = new Notification(R.drawable.smartdic_icon,
									"스마트 영어사전", System.currentTimeMillis());

							// With no dictionary stored this falls back to "영한사전", which
							// getSortOfDictionary maps to ENG_TO_KOREAN.
							String strCur = sp.getString(
									getString(R.string.PREF_SORT_OF_DICTIONARY),
									"영한사전");

							toLaunch = new Intent(getApplicationContext(),
									SearchView.class);
							toLaunch.putExtra(
									getString(R.string.SORT_OF_DICTIONARY),
									getSortOfDictionary(strCur));

							// FLAG_UPDATE_CURRENT brings a matching existing PendingIntent's
							// extras up to date with the chosen dictionary.
							intentBack = PendingIntent.getActivity(
									getApplicationContext(), 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);

							// An ongoing event stays in the status bar until it is cancelled by
							// NOTIFICATION_ID.
							notify.flags |= Notification.FLAG_ONGOING_EVENT;
							notify.setLatestEventInfo(getApplicationContext(),
									"스마트 영어사전", "단어를 검색하고 싶으면 여기를 클릭!",
									intentBack);

							// Posting under the fixed ID replaces any earlier notification and
							// lets the else branch cancel this one.
							notifier.notify(NOTIFICATION_ID, notify);

							setPrefNotification(true);
						} else {
							// delete notification
							try {
								notifier.cancel(NOTIFICATION_ID);
							} catch (Exception e) {
								ksLog.d("exception", e.getMessage());
							}
							setPrefNotification(false);
						}
						// Returning false leaves the click to default handling, so the check box
						// still toggles.
						return false;
					}
				});

		prefAutoComplete = (CheckBoxPreference) findPreference("prefAutoComplete");
		prefAutoComplete
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						spe = sp.edit();

						spe.putBoolean("prefAutoComplete", (Boolean) newValue);

						spe.commit();
						ksLog.d("auto compete", newValue);
						return true;
					}

				});

		prefSuperCacheing = (CheckBoxPreference) findPreference("prefSuperCacheing");

		// Read under "PrefSuperCacheing" with a capital P, defaulting to true, so the listener
		// below must write that exact key for the state to survive.
		prefSuperCacheing.setChecked(sp.getBoolean("PrefSuperCacheing", true));
		prefSuperCacheing
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						spe = sp.edit();
						spe.putBoolean("PrefSuperCacheing", (Boolean) newValue);
						spe.commit();
						return true;
					}

				});
		
		prefSuperVolumeCacheing = (CheckBoxPreference) findPreference("prefSuperVolumeCacheing");

		// Same pattern as the caching box: the capitalized key, defaulting to true, must match the
		// key written in the listener.
		prefSuperVolumeCacheing.setChecked(sp.getBoolean("PrefSuperVolumeCacheing", true));
		prefSuperVolumeCacheing
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						spe = sp.edit();
						spe.putBoolean("PrefSuperVolumeCacheing", (Boolean) newValue);
						spe.commit();
						return true;
					}

				});

		prefResultView = (ListPreference) findPreference("list_preference");

		prefResultView
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						spe = sp.edit();

						spe.putString(getString(R.string.PREF_RESULT_VIEW),
								newValue + "");

						spe.commit();

						// Returning false rejects the change in the widget itself, so only the
						// private file receives the new value.
						return false;
					}

				});

		prefSortOfDictionary = (ListPreference) findPreference("list_dictionary");

		prefSortOfDictionary
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						spe = sp.edit();

						spe.putString(getString(R.string.PREF_SORT_OF_DICTIONARY),
								newValue + "");

						ksLog.d("new value", String.valueOf(newValue));
						
						spe.commit();

						// As with the result view, the widget's value is not updated and only the
						// private file holds the choice.
						return false;
					}

				});
		// googleID
		googleID = (ListPreference)findPreference("googleID");
		AccountManager am = (AccountManager) getSystemService(ACCOUNT_SERVICE);
		Account[] list = am.getAccounts();

		// put only G-mail address in array list
		ArrayList<String> gmailList = new ArrayList<String>();

		for (Account account : list) { // Type == "com.google"
			// Account types are compared without regard to case.
			if (account.type.equalsIgnoreCase("com.google"))
				gmailList.add(account.name);
		}

        gmailArray = gmailList.toArray(new String[gmailList.size()]); // 타입 지정해서 만들기..
        	googleID.setEntries(gmailArray);
        	googleID.setEntryValues(gmailArray);
        	googleID.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// With no accounts this shows a prompt to register one, then falls through to
					// the second toast, so both appear in turn.
					if(gmailArray.length == 0)
						Toast.makeText(getApplicationContext(), "휴대폰 설정에서 구글ID를 등록해 주세요.", Toast.LENGTH_SHORT).show();
					
					Toast.makeText(getApplicationContext(), "곧 업데이트 될 단어장을 위해 구글ID를 확인합니다.", Toast.LENGTH_SHORT).show();
						
					return false;
				}
			});
        	
        	googleID
        	.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
							
							@Override
							public boolean onPreferenceChange(Preference preference,
									Object newValue) {
								spe = sp.edit();
								  spe.putString(getString(R.string.PREF_GOOGLE_ID), newValue+"");
								  spe.commit();
								  
								  Toast.makeText(getApplicationContext(), newValue +"로 연동합니다.", Toast.LENGTH_SHORT).show();
								  
								// Returning true accepts the change, so the list widget also keeps
								// the chosen name.
								return true;
							}
				
						});
        	
		// google tracker

		GoogleTracker tracker = new GoogleTracker(this, "/main");
		tracker.trackPageView();

	}

	/**
	 * Written with commit so that getPrefNotification sees the new value at once.
	 */
	public void setPrefNotification(Boolean status) {
		spe = sp.edit();
		spe.putBoolean(getString(R.string.PREF_NOTIFICATION), status);
		spe.commit();

	}

	/**
	 * Reads storage again on each call and defaults to false when the flag was never written.
	 */
	public Boolean getPrefNotification() {
		PrefNotification = sp.getBoolean(getString(R.string.PREF_NOTIFICATION),
				false);
		return PrefNotification;
	}

	/**
	 * Maps a Korean dictionary label to its resource string, for example "한영사전" to KOREAN_TO_ENG;
	 * any other label yields null.
	 */
	private String getSortOfDictionary(String str) {
		String s = null;
		ksLog.d("yes", str);
		if (str.compareTo("영한사전") == 0)
			s = getString(R.string.ENG_TO_KOREAN);
		else if (str.compareTo("한영사전") == 0)
			s = getString(R.string.KOREAN_TO_ENG);
		else if (str.compareTo("영영사전") == 0)
			s = getString(R.string.ENG_TO_ENG);
		else if (str.compareTo("국어사전") == 0)
			s = getString(R.string.KOREAN_TO_KOREAN);

		return s;
	}
}
