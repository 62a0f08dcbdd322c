/*
 * Drives the autocomplete box on the search screen through Robolectric and checks its suggestion
 * list. Typing two letters makes the box fetch words, and choosing one copies it into the box. A
 * fetch that finishes after a newer one must add no entries. Every group in the JSON answer must
 * feed the list. Each test builds a fresh screen with box(); the third points the box at its own
 * local server instead of the default address.
 */
package ks.app.smartDic;

import static ks.app.smartDic.AppTestSupport.intentTo;
import static ks.app.smartDic.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// J4: 두 글자를 치면 추천 단어를 보여주고, 고르면 검색창에 채운다
@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
	@Rule
	public AppTestSupport.Web web = new AppTestSupport.Web();

	/**
	 * Runs SearchView in English-to-Korean mode through its whole setup lifecycle, then focuses
	 * the box so its drop-down can open once filtering has results.
	 */
	static AutoCompleteTextForNaverDic box() {
		Activity search = Robolectric.buildActivity(SearchView.class, intentTo(SearchView.class, "ENG_TO_KOREAN", null))
				.setup().get();
		AutoCompleteTextForNaverDic box = (AutoCompleteTextForNaverDic) search.findViewById(R.id.editTextSearchName);
		box.requestFocus();
		return box;
	}

	@Test
	public void twoLettersFetchSuggestionsAndChoosingOneFillsTheBox() throws Exception {
		AutoCompleteTextForNaverDic box = box();
		box.setText("ap");
		// The fetch runs off the main thread, so polling is needed until both "ap" words are
		// listed and the popup is open.
		waitFor(() -> box.isPopupShowing() && box.getAdapter().getCount() == 2);
		assertEquals("apple", box.getAdapter().getItem(0));
		assertEquals("apply", box.getAdapter().getItem(1));
		// Selecting index 1 and completing replaces the typed "ap" with that item's text.
		box.setListSelection(1);
		box.performCompletion();
		assertEquals("apply", box.getText().toString());
	}

	@Test
	public void aFetchThatEndsAfterANewerOneAddsNothing() throws Exception {
		List<Runnable> fetches = new ArrayList<Runnable>();
		// The AsyncTask executor now only queues each task, so no fetch runs until the test runs
		// it; the size check shows each setText started exactly one fetch.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		AutoCompleteTextForNaverDic box = box();
		box.setText("ha");
		box.setText("ap");
		assertEquals(2, fetches.size());
		// The fetch for "ha" ends after the one for "ap" was started.
		fetches.forEach(Runnable::run);
		// Waiting for at least two items, then asserting exactly two, catches any "ha" words that
		// the late fetch might have added.
		waitFor(() -> box.isPopupShowing() && box.getAdapter().getCount() >= 2);
		assertEquals(2, box.getAdapter().getCount());
		assertEquals("apple", box.getAdapter().getItem(0));
	}

	@Test
	public void everyGroupOfTheAnswerGivesAllItsWords() throws Exception {
		// Port 0 takes a free port. Every path gets the same body: a first group holding "apple"
		// and a second holding "apply" and "apricot".
		HttpServer source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		source.createContext("/", ex -> {
			byte[] body = "{\"items\":[[[\"apple\"]],[[\"apply\"],[\"apricot\"]]]}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		source.start();
		try {
			AutoCompleteTextForNaverDic box = box();
			box.setURL("http://127.0.0.1:" + source.getAddress().getPort() + "/ac?q=");
			box.setText("ap");
			waitFor(() -> box.isPopupShowing());
			// Three items means the words of both groups were joined in order, so index 1 is
			// "apply", the first word of the second group.
			assertEquals(3, box.getAdapter().getCount());
			assertEquals("apply", box.getAdapter().getItem(1));
		} finally {
			source.stop(0);
		}
	}
}
