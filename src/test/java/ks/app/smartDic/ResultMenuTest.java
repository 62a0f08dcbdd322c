/*
 * Builds tabView for the Korean-English dictionary and checks its options menu. The menu has four
 * items: the first reopens the same word in the paired Korean dictionary, and the other three open
 * search screens for the remaining dictionaries. Back then opens the search screen without a
 * query.
 */
package ks.app.smartDic;

import static ks.app.smartDic.AppTestSupport.intentTo;
import static org.junit.Assert.assertEquals;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

// J8: 결과 화면의 메뉴와 Back
@RunWith(RobolectricTestRunner.class)
public class ResultMenuTest {

	@Test
	public void menuSwitchesToThePairedDictionaryAndBackOpensItsSearch() {
		tabView tab = Robolectric.buildActivity(tabView.class, intentTo(tabView.class, "KOREAN_TO_ENG", "사과"))
				.setup().get();
		// RoboMenu lets onCreateOptionsMenu run without a real action bar, so the items and their
		// intents can be read.
		Menu menu = new RoboMenu(tab);
		tab.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		assertEquals("국어사전에서 내용보기", menu.getItem(0).getTitle());
		assertEquals(tabView.class.getName(), menu.getItem(0).getIntent().getComponent().getClassName());
		assertEquals("KOREAN_TO_KOREAN", menu.getItem(0).getIntent().getStringExtra("sortOfDictionary"));
		assertEquals("사과", menu.getItem(0).getIntent().getStringExtra("query"));
		// Expected dictionary kinds for items 1 to 3, in menu order.
		String[] others = { "KOREAN_TO_KOREAN", "ENG_TO_KOREAN", "ENG_TO_ENG" };
		for (int i = 0; i < others.length; i++) {
			assertEquals(SearchView.class.getName(), menu.getItem(i + 1).getIntent().getComponent().getClassName());
			assertEquals(others[i], menu.getItem(i + 1).getIntent().getStringExtra("sortOfDictionary"));
		}

		tab.onBackPressed();
		SearchScreenTest.assertOpens(tab, SearchView.class, "KOREAN_TO_ENG", null);
	}
}
