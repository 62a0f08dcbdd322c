/*
 * Feeds jerichoParser hand-built HTML pages to reach its fallback branches. These are the entry
 * list used when the main definition block is absent, spelling suggestions, empty output for an
 * empty page, the suggestion message on no-result pages, and the two places an MP3 link is read
 * from. The last method runs httpClient against the local server to show that a failed post
 * returns null and clears the stored body.
 */
package ks.app.smartDic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webstub.DictionaryServer;

// jerichoParser의 대체 경로(다른 배치, 철자 추천, 결과 없음)와 httpClient의 오류 경로
@RunWith(RobolectricTestRunner.class)
public class JerichoParserTest {

	/**
	 * Wraps a body fragment in a page whose meta tag declares UTF-8 and encodes the page as UTF-8,
	 * so the declared charset matches the bytes.
	 */
	static InputStream page(String body) {
		return new ByteArrayInputStream(("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
				+ "</head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void definitionFallsBackToTheEntryListThenToSpellingSuggestions() {
		String entries = new jerichoParser("run").parseDefinition(page(
				"<span class=\"dht4f\">run (verb)</span><span class=\"fz12 tx8\">[rʌn]</span>"
				+ "<ul class=\"li3\"><li><span class=\"tx6\">run</span><span class=\"tt1\">달리다</span></li></ul>"));
		assertTrue(entries.startsWith("<font><h1>* <b>run</b> </h1></font>"));
		assertTrue(entries.contains("[rʌn]"));
		assertTrue(entries.contains("달리다"));

		String suggestions = new jerichoParser("aple").parseDefinition(page(
				"<ul class=\"li4t\"><li><a>apple</a> <span class=\"fz12 tx7\">사과</span></li></ul>"));
		assertTrue(suggestions.startsWith("<b>aple</b>에 해당하는 단어가 없습니다."));
		assertTrue(suggestions.contains("<font color=\"#0068b1\">apple</font> 사과"));

		// When none of the expected elements are present, both methods return the empty string,
		// not null.
		assertEquals("", new jerichoParser("zzz").parseDefinition(page("")));
		assertEquals("", new jerichoParser("zzz").parseWord(page("")));
	}

	@Test
	public void noResultPagesOfferTheSuggestedWord() {
		String eng = new jerichoParser("aple").parseOnlyEngDefinition(page("<a class=\"blue01\">apple</a>"));
		assertEquals("aple에 해당하는 검색 결과가 없습니다.<br /> <br />혹시 원하시는 단어가 "
				+ "<font color=\"#0068b1\">apple</font>입니까?", eng);
		assertTrue(new jerichoParser("aple").parseOnlyEngWord(page("<a class=\"blue01\">apple</a>")).contains("apple"));
		String kor = new jerichoParser("사고").parseKorDefinition(page("<div class=\"result\"><a>사과</a></div>"), "단어");
		assertTrue(kor.startsWith("<font color=\"#0068b1\">사고</font>에 해당하는 검색 결과가 없습니다."));
		assertTrue(kor.contains("사과"));
		assertEquals("", new jerichoParser("사고").parseKorDefinition(page("<div class=\"result\"></div>"), "예문"));
	}

	@Test
	public void mp3LinkComesFromPlay3ThenFromSbt3() {
		// The playlist attribute of a play3 anchor is tried first, then the href of an sbt3
		// anchor. An anchor with neither class yields null, and so does a null stream.
		assertEquals("http://a/x.mp3", new jerichoParser().getMP3Url(page("<a class=\"play3\" playlist=\"http://a/x.mp3\">")));
		assertEquals("http://a/y.mp3", new jerichoParser().getMP3Url(page("<a class=\"sbt3\" href=\"http://a/y.mp3\">")));
		assertNull(new jerichoParser().getMP3Url(page("<a href=\"http://a/z.mp3\">")));
		assertNull(new jerichoParser().getMP3Url(null));
	}

	@Test
	public void failedPostGivesNullAndForgetsTheLastBody() throws Exception {
		DictionaryServer web = AppTestSupport.startWeb();
		try {
			httpClient client = new httpClient();
			// A successful post comes first, so the later null shows that the stored body was
			// cleared and not merely never set.
			assertEquals("2", client.postAndGetStr("http://versions.example/cloud/getSmartDicVersionCode.php"));
			assertNull(client.post("http://versions.example/missing"));
			assertNull(client.generateString());
		} finally {
			web.stop();
		}
	}
}
