/*
 * Checks that the WordPad activity, once set up, loads the word list page into its WebView; the
 * URL read back must be exactly the word-pad list address.
 */
package ks.app.smartDic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// J12: 단어장 화면이 단어장 페이지를 연다
@RunWith(RobolectricTestRunner.class)
public class WordPadTest {

	@Test
	public void opensWordListPage() {
		WordPad pad = Robolectric.buildActivity(WordPad.class).setup().get();
		WebView wv = (WebView) pad.findViewById(R.id.web_holder);
		assertEquals("http://wordpad.example/list", shadowOf(wv).getLastLoadedUrl());
	}
}
