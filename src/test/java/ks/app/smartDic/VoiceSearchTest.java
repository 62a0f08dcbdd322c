/*
 * Exercises voice search from the search screen through to the result list. The voice button sends
 * a speech recognition request, and hear() answers it with words, which the result activity lists.
 * Picking a listed word, or typing one and pressing search, opens the tab screen for that word. A
 * search with an empty box shows a toast instead. A second voice search from the result screen
 * replaces the list.
 */
package ks.app.smartDic;

import static ks.app.smartDic.AppTestSupport.follow;
import static ks.app.smartDic.AppTestSupport.intentTo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

// J5: 음성 검색 결과 목록 (ResultView)
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

	/** Answers the recognizer request the activity sent last with the words heard. */
	static void hear(Activity activity, String language, String... words) {
		// Takes the next activity started for a result; the asserts require it to be a speech
		// recognition request with the given language tag.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		assertEquals(language, asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(words)));
		// Delivers RESULT_OK with the words under EXTRA_RESULTS back to the activity, as though
		// the recognizer had returned them.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, heard);
	}

	@Test
	public void recognizedWordsAreListedAndEachOneSearches() throws Exception {
		// Registers an activity for ACTION_RECOGNIZE_SPEECH so that intent resolves in the package
		// manager.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.recognizer";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

		Activity search = Robolectric.buildActivity(SearchView.class, intentTo(SearchView.class, "KOREAN_TO_ENG", null))
				.setup().get();
		search.findViewById(R.id.btnVoiceSearch).performClick();
		// In KOREAN_TO_ENG mode the request must carry the language tag "ko".
		hear(search, "ko", "사과", "사고");
		Activity result = follow(search);
		ListView list = (ListView) result.findViewById(R.id.mList);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is "사고", the second word heard.
		list.performItemClick(null, 1, 1);
		SearchScreenTest.assertOpens(result, tabView.class, "KOREAN_TO_ENG", "사고");

		result.findViewById(R.id.resultSearchBtn).performClick();
		// Pressing search while the result screen's text box is empty must show the empty-input
		// message.
		assertEquals(result.getString(R.string.MESSAGE_EMPTY_INPUT), ShadowToast.getTextOfLatestToast());
		((TextView) result.findViewById(R.id.editTextSearchNameForResult)).setText("책");
		result.findViewById(R.id.resultSearchBtn).performClick();
		SearchScreenTest.assertOpens(result, tabView.class, "KOREAN_TO_ENG", "책");

		result.findViewById(R.id.resultVoiceBtn).performClick();
		hear(result, "ko", "물");
		// The ListView found earlier now holds only "물", so the new words replace the old ones on
		// the same screen.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("물", list.getAdapter().getItem(0));
	}
}
