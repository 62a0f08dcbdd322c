/*
 * Drives PreferenceUI as a user would: it taps rows through the root adapter and picks list
 * entries in their dialogs. It then reads the results from the PrefSmartDic SharedPreferences, the
 * notification manager and the screens that open next. The checks cover the default dictionary
 * shown in an ongoing status-bar notification, the three switches, the result-screen style that
 * decides which screen a search opens, and the account list. Other test classes reuse tap and
 * choose.
 */
package ks.app.smartDic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// J11: 설정 화면의 선택이 PrefSmartDic에 저장되고 다른 화면이 그것을 따른다
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Taps the preference in the settings list, as a finger would. */
	static void tap(PreferenceUI settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		Preference preference = settings.findPreference(key);
		// onItemClick takes a position, not a preference, so the row is found by identity in the
		// root adapter.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
			if (screen.getRootAdapter().getItem(i) == preference)
				screen.onItemClick(null, null, i, i);
		// Runs whatever the click posted to the main looper, such as showing the list dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a list preference, then the entry with that label in its dialog. */
	static void choose(PreferenceUI settings, String key, String label) {
		tap(settings, key);
		ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The label's index among the preference's entries is also its row in the dialog list, so
		// a label selects its row.
		int position = Arrays.asList(((ListPreference) settings.findPreference(key)).getEntries()).indexOf(label);
		entries.performItemClick(entries.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void choicesAreStoredWhereTheScreensReadThem() {
		// Two accounts of different types. The list checked below holds only the first, so the
		// preference keeps only that account type.
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).addAccount(new Account("me@gmail.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("me@example.com", "com.example"));
		PreferenceUI settings = Robolectric.buildActivity(PreferenceUI.class).setup().get();
		SharedPreferences sp = settings.getSharedPreferences("PrefSmartDic", Context.MODE_PRIVATE);

		choose(settings, "list_dictionary", "국어사전");
		tap(settings, "prefStatusBar");
		NotificationManager notifier = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1. The ongoing flag marks it as a persistent entry, and its content
		// intent opens the search screen of the chosen dictionary.
		Notification notice = shadowOf(notifier).getNotification(1);
		assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent launch = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(SearchView.class.getName(), launch.getComponent().getClassName());
		assertEquals("KOREAN_TO_KOREAN", launch.getStringExtra("sortOfDictionary"));
		// A second tap turns the switch off and removes the notification.
		tap(settings, "prefStatusBar");
		assertNull(shadowOf(notifier).getNotification(1));
		// Changing the dictionary and then turning the switch back on shows that the notification
		// follows the current choice.
		choose(settings, "list_dictionary", "한영사전");
		tap(settings, "prefStatusBar");
		launch = shadowOf(shadowOf(notifier).getNotification(1).contentIntent).getSavedIntent();
		assertEquals("KOREAN_TO_ENG", launch.getStringExtra("sortOfDictionary"));

		tap(settings, "prefAutoComplete");
		// The stored keys differ from the preference keys: the reads below use PrefSuperCacheing
		// and PrefSuperVolumeCacheing with a capital P. With a default of true, a false read
		// proves that a write happened.
		tap(settings, "prefSuperCacheing");
		tap(settings, "prefSuperVolumeCacheing");
		assertFalse(sp.getBoolean("prefAutoComplete", true));
		assertFalse(sp.getBoolean("PrefSuperCacheing", true));
		assertFalse(sp.getBoolean("PrefSuperVolumeCacheing", true));

		choose(settings, "list_preference", "기본 결과 화면 (TabOriginal)");
		SearchView search = SearchScreenTest.open("ENG_TO_ENG");
		((TextView) search.findViewById(R.id.editTextSearchName)).setText("apple");
		search.findViewById(R.id.btnSearch).performClick();
		SearchScreenTest.assertOpens(search, TabOriginal.class, "ENG_TO_ENG", "apple");

		ListPreference googleID = (ListPreference) settings.findPreference("googleID");
		assertEquals(Arrays.asList("me@gmail.com"), Arrays.asList(googleID.getEntries()));
		choose(settings, "googleID", "me@gmail.com");
		// The chosen account is stored under prefGoogleID and announced in a toast.
		assertEquals("me@gmail.com", sp.getString("prefGoogleID", null));
		assertEquals("me@gmail.com로 연동합니다.", ShadowToast.getTextOfLatestToast());
	}
}
