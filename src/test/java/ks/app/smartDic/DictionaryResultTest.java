/*
 * Drives the result screen tabView end to end against a local HTTP server that acts as the JVM's
 * proxy. Each search starts from SearchView, follows the started activity and polls the main
 * looper until the content text appears or changes. The checks cover the parsed definition for
 * each dictionary kind, the tab buttons and their toasts where a section is missing, searching
 * again with Enter, reporting an unknown word to the server, the database cache that answers a
 * repeat without a page request, and the note methods of SmartDatabase.
 */
package ks.app.smartDic;

import static ks.app.smartDic.AppTestSupport.follow;
import static ks.app.smartDic.AppTestSupport.intentTo;
import static ks.app.smartDic.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// J6: 검색 결과 화면 (사전별 뜻, 탭 버튼, 다시 검색, 결과 없음 보고, 슈퍼 캐싱), J7: 단어 저장
@RunWith(RobolectricTestRunner.class)
public class DictionaryResultTest {
	/**
	 * A new server for each test, so the request and report logs start out empty each time.
	 */
	@Rule
	public AppTestSupport.Web web = new AppTestSupport.Web();

	/** Searches from the dictionary's search screen and waits for the result screen's text. */
	static tabView search(String sortOfDictionary, String query) throws Exception {
		// The intent carries no query, so the screen starts empty and the typed text is what gets
		// searched.
		Activity search = Robolectric.buildActivity(SearchView.class, intentTo(SearchView.class, sortOfDictionary, null))
				.setup().get();
		((TextView) search.findViewById(R.id.editTextSearchName)).setText(query);
		search.findViewById(R.id.btnSearch).performClick();
		tabView tab = (tabView) follow(search);
		// The result comes from a background task. Non-empty text is the sign that the search has
		// finished.
		waitFor(() -> tab.contentList.getText().length() > 0);
		return tab;
	}

	static String text(tabView tab) {
		return tab.contentList.getText().toString();
	}

	/** Clicks a tab button and waits until the text changes. */
	static String tap(tabView tab, int button) throws Exception {
		// The text is read before the click, so the wait sees the new section and not the old one.
		// A click that leaves the text unchanged fails after waitFor's 15 second limit.
		String before = text(tab);
		tab.findViewById(button).performClick();
		waitFor(() -> !text(tab).equals(before));
		return text(tab);
	}

	@Test
	public void eachDictionaryShowsTheParsedDefinition() throws Exception {
		assertTrue(text(search("ENG_TO_KOREAN", "apple")).contains("1. 사과"));
		assertTrue(text(search("KOREAN_TO_ENG", "사과")).contains("2. apology"));
		assertTrue(text(search("ENG_TO_ENG", "apple")).contains("the tree that bears apples"));
		assertTrue(text(search("KOREAN_TO_KOREAN", "사과")).contains("자기의 잘못을 인정하고 용서를 빎."));
	}

	@Test
	public void tabButtonsShowTheSectionsEachDictionaryHas() throws Exception {
		tabView engKor = search("ENG_TO_KOREAN", "apple");
		assertTrue(tap(engKor, R.id.btnWord).contains("the apple of one's eye"));
		assertTrue(tap(engKor, R.id.btnArticle).contains("사과나무"));
		assertTrue(tap(engKor, R.id.btnExample).contains("나는 아침으로 사과를 먹었다."));
		assertTrue(tap(engKor, R.id.btnSynonum).contains("1-1. pome"));

		tabView korEng = search("KOREAN_TO_ENG", "사과");
		// tap is not used here: this button only shows a toast and leaves the text as it is, so
		// waiting for a change would time out.
		korEng.findViewById(R.id.btnSynonum).performClick();
		assertEquals("한영사전에는 유의어/반의어가 없습니다.", ShadowToast.getTextOfLatestToast());

		tabView engEng = search("ENG_TO_ENG", "happy");
		assertTrue(tap(engEng, R.id.btnWord).contains("I am happy to see you."));
		engEng.findViewById(R.id.btnExample).performClick();
		assertEquals("영영사전에서 지원하지 않습니다.", ShadowToast.getTextOfLatestToast());

		tabView korKor = search("KOREAN_TO_KOREAN", "사과");
		assertTrue(tap(korKor, R.id.btnWord).contains("사과 같은 얼굴"));
		assertTrue(tap(korKor, R.id.btnExample).contains("정중히 사과를 하다."));
		assertTrue(tap(korKor, R.id.btnSynonum).contains("(표준어)"));
		assertTrue(tap(korKor, R.id.btnArticle).contains("본문"));
	}

	@Test
	public void enterInTheBoxSearchesAgain() throws Exception {
		tabView tab = search("ENG_TO_KOREAN", "apple");
		tab.editSearchForTab.setText("book");
		String before = text(tab);
		tab.editSearchForTab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> !text(tab).equals(before));
		assertTrue(text(tab).contains("예약하다"));

		// Empty input only raises a toast. The shown text stays the book result, which the
		// following tap then replaces with the example section.
		tab.editSearchForTab.setText("");
		tab.editSearchForTab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("검색어를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(tap(tab, R.id.btnExample).startsWith("* 예문"));
	}

	@Test
	public void unknownWordShowsNoResultAndReportsIt() throws Exception {
		tabView tab = search("KOREAN_TO_KOREAN", "없는낱말");
		assertEquals("없는낱말에 해당하는 검색 결과가 없습니다.", text(tab));
		// The report can arrive on another thread, so the server log is polled until it holds
		// exactly one entry.
		waitFor(() -> web.server.reports().size() == 1);
		Map<String, String> report = web.server.reports().get(0);
		assertEquals("없는낱말", report.get("query"));
		assertEquals("KOREAN_TO_KOREAN", report.get("sort"));
		assertEquals("1", report.get("mode"));
		assertEquals("1", report.get("versionCode"));
	}

	@Test
	public void aSearchThatEndsDuringOnCreateShowsNoResult() throws Exception {
		// The first search's task runs on the calling thread, so it ends before onCreate returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			assertEquals("없는말에 해당하는 검색 결과가 없습니다.", text(search("ENG_TO_KOREAN", "없는말")));
		} finally {
			// Restores the default executor so that later tests run their tasks in the background
			// again.
			ShadowPausedAsyncTask.reset();
		}
	}

	@Test
	public void superCachingAnswersARepeatFromTheDatabase() throws Exception {
		tabView tab = search("ENG_TO_KOREAN", "apple");
		// Page requests made so far. The cached answer must add none.
		int pages = pageRequests();
		// Cleared so that the wait below can only match the toast raised by this click.
		ShadowToast.reset();
		tab.findViewById(R.id.btnDefiniton).performClick();
		waitFor(() -> "슈퍼 캐싱 사용".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text(tab).contains("1. 사과"));
		assertEquals(pages, pageRequests());
	}

	@Test
	public void searchWorksWithSuperCachingOff() throws Exception {
		// One tap turns the caching preference off. SettingsTest reads false after the same tap
		// when the default is true.
		SettingsTest.tap(Robolectric.buildActivity(PreferenceUI.class).setup().get(), "prefSuperCacheing");
		tabView tab = search("ENG_TO_KOREAN", "apple");
		assertTrue(text(tab).contains("1. 사과"));
		int pages = pageRequests();
		ShadowToast.reset();
		tap(tab, R.id.btnWord);
		// With caching off, one section costs exactly one page request and raises no caching
		// toast.
		assertEquals(pages + 1, pageRequests());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	// J7: 단어장 저장 버튼
	@Test
	public void memoButtonMarksTheCachedWordSaved() throws Exception {
		tabView tab = search("ENG_TO_KOREAN", "apple");
		ShadowToast.reset();
		tab.findViewById(R.id.btnMemo).performClick();
		waitFor(() -> "단어장에 저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// Opened by file path, so the check reads the rows the app wrote without going through the
		// app's own helper.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(tab.getDatabasePath("smartDic").getPath(), null, 0);
		Cursor saved = db.rawQuery("select u_date from smartDic where query = ? and sort = ?",
				new String[] { "apple", "ENG_TO_KOREAN" });
		assertTrue(saved.moveToFirst());
		// The memo button marks the row for this query and dictionary kind by setting u_date to Y.
		assertEquals("Y", saved.getString(0));
		saved.close();
		db.close();
	}

	@Test
	public void noteMethodsWriteChangeReadAndDeleteAWord() throws Exception {
		SmartDatabase db = new SmartDatabase(RuntimeEnvironment.getApplication()).open();
		long id = db.createWord("apple", "사과");
		assertTrue(db.updateNote(id, "apple", "사과나무"));
		Cursor note = db.fetchNote(id);
		// Column 2 of the fetched row holds the text passed as the third argument of updateNote.
		assertEquals("사과나무", note.getString(2));
		note.close();
		assertTrue(db.deleteNote(id));
		db.close();
	}

	int pageRequests() {
		List<String> all = web.server.requests();
		// Only URLs that contain the dictionary site's domain are counted, so report and audio
		// requests do not change the comparison.
		all.removeIf(url -> !url.contains("naver.com"));
		return all.size();
	}
}
