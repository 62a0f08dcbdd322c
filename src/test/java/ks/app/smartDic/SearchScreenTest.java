/*
 * Checks SearchView for each dictionary kind. The checks cover its layout, starting tabView with
 * the typed query from the button or Enter, emptying the box afterwards, a toast for empty input,
 * horizontal flings that switch dictionaries, and Back returning to the main menu. Other test
 * classes reuse open and assertOpens to build the screen and to check the next started intent.
 */
package ks.app.smartDic;

import static ks.app.smartDic.AppTestSupport.intentTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// J3: 사전별 검색 화면 (화면 배치, 검색 버튼과 Enter, 빈 입력, 좌우로 밀기, Back)
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

	static SearchView open(String sortOfDictionary) {
		return Robolectric.buildActivity(SearchView.class, intentTo(SearchView.class, sortOfDictionary, null)).setup().get();
	}

	/**
	 * Takes the next started intent from the queue. A null query means the intent must carry no
	 * query extra.
	 */
	static void assertOpens(Activity from, Class<?> screen, String sortOfDictionary, String query) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(sortOfDictionary, next.getStringExtra("sortOfDictionary"));
		assertEquals(query, next.getStringExtra("query"));
	}

	@Test
	public void eachDictionaryHasItsLayoutAndSearchesWithButtonOrEnter() {
		assertNotNull(open("ENG_TO_KOREAN").findViewById(R.id.layoutEngToKor));
		assertNotNull(open("KOREAN_TO_ENG").findViewById(R.id.layoutKorToEng));
		assertNotNull(open("ENG_TO_ENG").findViewById(R.id.layoutEngToEng));
		SearchView search = open("KOREAN_TO_KOREAN");
		assertNotNull(search.findViewById(R.id.layoutKorToKor));

		TextView box = (TextView) search.findViewById(R.id.editTextSearchName);
		box.setText("사과");
		search.findViewById(R.id.btnSearch).performClick();
		assertOpens(search, tabView.class, "KOREAN_TO_KOREAN", "사과");
		// The box is emptied after the search starts, so the later click on the search button
		// finds no input.
		assertEquals("", box.getText().toString());

		box.setText("책");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertOpens(search, tabView.class, "KOREAN_TO_KOREAN", "책");

		search.findViewById(R.id.btnSearch).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(search.getString(R.string.MESSAGE_EMPTY_INPUT), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipesCycleTheDictionariesAndBackOpensTheMenu() {
		SearchView search = open("ENG_TO_ENG");
		// Down at x 400 and up at x 200, 100 ms later, with only 10 pixels of vertical travel, so
		// the gesture counts as horizontal.
		MotionEvent right = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0);
		MotionEvent left = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, 310, 0);
		// From ENG_TO_ENG, a leftward fling with negative x velocity opens KOREAN_TO_KOREAN, and
		// the reverse fling opens ENG_TO_KOREAN.
		search.onFling(right, left, -800, 0);
		assertOpens(search, SearchView.class, "KOREAN_TO_KOREAN", null);
		search.onFling(left, right, 800, 0);
		assertOpens(search, SearchView.class, "ENG_TO_KOREAN", null);
		// An up point at y 700 gives 400 pixels of vertical travel, so this fling starts nothing.
		search.onFling(right, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, 700, 0), -800, 0);
		assertNull(shadowOf(search).getNextStartedActivity());

		search.onBackPressed();
		assertEquals(smartDic.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}
}
