package ks.app.smartDic;

import static ks.app.smartDic.AppTestSupport.intentTo;
import static ks.app.smartDic.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// J4: 두 글자를 치면 추천 단어를 보여주고, 고르면 검색창에 채운다
@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
	@Rule
	public AppTestSupport.Web web = new AppTestSupport.Web();

	@Test
	public void twoLettersFetchSuggestionsAndChoosingOneFillsTheBox() throws Exception {
		Activity search = Robolectric.buildActivity(SearchView.class, intentTo(SearchView.class, "ENG_TO_KOREAN", null))
				.setup().get();
		AutoCompleteTextForNaverDic box = (AutoCompleteTextForNaverDic) search.findViewById(R.id.editTextSearchName);
		box.requestFocus();
		box.setText("ap");
		waitFor(() -> box.isPopupShowing() && box.getAdapter().getCount() == 2);
		assertEquals("apple", box.getAdapter().getItem(0));
		assertEquals("apply", box.getAdapter().getItem(1));
		box.setListSelection(1);
		box.performCompletion();
		assertEquals("apply", box.getText().toString());
	}
}
