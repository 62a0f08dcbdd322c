/*
 * Starts the manifest's launcher activity and clicks each menu button, reading the started
 * intents. The four dictionary buttons must open SearchView with their dictionary kind, the word
 * button only shows a toast, the settings button opens PreferenceUI, and confirming exit sends the
 * home intent.
 */
package ks.app.smartDic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// J1: 런처에서 시작한 메인 메뉴의 여섯 버튼과 종료 확인
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void launcherOpensMenuWhoseButtonsStartTheirScreens() throws Exception {
		Activity menu = AppTestSupport.launch();

		// Paired by index with the dictionaries array. Each click's intent is taken from the queue
		// before the next click, so they are checked in order.
		int[] buttons = { R.id.btnEngToKorean, R.id.btnKorean, R.id.btnKoreanToEng, R.id.BtnEngToEng };
		String[] dictionaries = { "ENG_TO_KOREAN", "KOREAN_TO_KOREAN", "KOREAN_TO_ENG", "ENG_TO_ENG" };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(SearchView.class.getName(), started.getComponent().getClassName());
			assertEquals(dictionaries[i], started.getStringExtra(menu.getString(R.string.SORT_OF_DICTIONARY)));
		}

		menu.findViewById(R.id.btnWord).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(menu.getString(R.string.MESSAGE_NEXT_VERSION), ShadowToast.getTextOfLatestToast());

		menu.findViewById(R.id.btnPreference).performClick();
		assertEquals(PreferenceUI.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		menu.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the dialog's click handler on the main looper before the home intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertEquals(true, home.hasCategory(Intent.CATEGORY_HOME));
	}
}
