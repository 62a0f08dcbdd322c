/*
 * Exercises the pronunciation screen TTS and the classic result screen TabOriginal. The checks
 * cover speech after the voice-data check, downloading an MP3 through the local server, caching it
 * on external storage, playing the cached copy on the second tap, the volume bar, the navigation
 * buttons, and failures while preparing or downloading. A create listener records every
 * MediaPlayer, so a test can ask whether the latest one is playing. Audio request counts show
 * whether a second tap went back to the network.
 */
package ks.app.smartDic;

import static ks.app.smartDic.AppTestSupport.follow;
import static ks.app.smartDic.AppTestSupport.intentTo;
import static ks.app.smartDic.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

// J9: 발음 화면 (TTS, 네이버 MP3 내려받기와 캐시, 볼륨, 뒤로/처음), J10: 기본 결과 화면 (TabOriginal)
@RunWith(RobolectricTestRunner.class)
public class PronunciationTest {
	@Rule
	public AppTestSupport.Web web = new AppTestSupport.Web();
	/**
	 * Every MediaPlayer created during the test, in creation order. The last entry is the player
	 * for the most recent tap.
	 */
	List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void device() {
		// Robolectric's player shadow needs media info for a data source, so every source gets
		// empty info. Preparing then succeeds unless addException registers a failure for that
		// source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Taps the TTS button and answers the voice-data check as a device would. */
	static void speak(Activity screen, int button, int checkResult) {
		screen.findViewById(button).performClick();
		// The button first starts the voice-data check for a result instead of speaking at once.
		// The reply code decides what follows.
		ShadowActivity.IntentForResult check = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		// A PASS reply lets the screen speak. A MISSING_DATA reply makes it start the install-data
		// activity instead, as the first test checks.
		shadowOf(screen).receiveResult(check.intent, checkResult, new Intent());
	}

	static String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	int audioRequests() {
		// Audio downloads are the URLs containing /audio/, so this count separates network plays
		// from cached ones.
		return (int) web.server.requests().stream().filter(url -> url.contains("/audio/")).count();
	}

	@Test
	public void listenButtonSpeaksOrPlaysTheDownloadedThenCachedMp3() throws Exception {
		tabView tab = DictionaryResultTest.search("ENG_TO_KOREAN", "apple");
		tab.findViewById(R.id.btn_ttsNAVER).performClick();
		TTS tts = (TTS) follow(tab);

		speak(tts, R.id.btn_tts, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		assertEquals("apple", spoken());
		speak(tts, R.id.btn_tts, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(tts).getNextStartedActivity().getAction());

		TextView message = (TextView) tts.findViewById(R.id.debugText);
		tts.findViewById(R.id.btn_ttsNAVER).performClick();
		waitFor(() -> "인터넷에서 PLAY".equals(message.getText().toString()));
		// The TTS screen stores the MP3 under smartDic with an .lks name. The ID3 header shows
		// that real audio bytes were written.
		File cached = new File(Environment.getExternalStorageDirectory(), "smartDic/apple.lks");
		assertTrue(new String(Files.readAllBytes(cached.toPath()), "UTF-8").startsWith("ID3"));
		assertTrue(players.get(players.size() - 1).isPlaying());
		// One download so far. The second tap must play the cached file without a new request.
		assertEquals(1, audioRequests());

		tts.findViewById(R.id.btn_ttsNAVER).performClick();
		waitFor(() -> "내 폰에서 PLAY".equals(message.getText().toString()));
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertEquals(1, audioRequests());
	}

	@Test
	public void wordWithoutLinkVolumeAndNavigation() throws Exception {
		TTS tts = Robolectric.buildActivity(TTS.class, intentTo(TTS.class, "KOREAN_TO_ENG", "사과")).setup().get();
		TextView message = (TextView) tts.findViewById(R.id.debugText);
		tts.findViewById(R.id.btn_ttsNAVER).performClick();
		// For a word whose page gives no MP3 link, the attempt ends with this message and no
		// playback.
		waitFor(() -> "발음이 존재하지 않습니다.".equals(message.getText().toString()));

		((SeekBar) tts.findViewById(R.id.volumeControl)).setProgress(5);
		// The bar's progress is set directly as the music stream volume, so 5 on the bar reads
		// back as 5.
		assertEquals(5, ((AudioManager) tts.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		tts.findViewById(R.id.btn_back).performClick();
		// Back reopens the result screen for the same dictionary and word.
		SearchScreenTest.assertOpens(tts, tabView.class, "KOREAN_TO_ENG", "사과");
		tts.findViewById(R.id.btn_home).performClick();
		assertEquals(smartDic.class.getName(), shadowOf(tts).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void classicResultScreenShowsThePageAndPronouncesTheWord() throws Exception {
		// This choice of result screen makes a search open TabOriginal instead of tabView.
		SettingsTest.choose(Robolectric.buildActivity(PreferenceUI.class).setup().get(), "list_preference",
				"기본 결과 화면 (TabOriginal)");
		SearchView search = SearchScreenTest.open("ENG_TO_KOREAN");
		((TextView) search.findViewById(R.id.editTextSearchName)).setText("book");
		search.findViewById(R.id.btnSearch).performClick();
		TabOriginal classic = (TabOriginal) follow(search);
		// The classic screen loads the dictionary's mobile page for the query straight into a
		// WebView.
		assertEquals("http://m.endic.naver.com/search.nhn?query=book",
				shadowOf((android.webkit.WebView) classic.findViewById(R.id.web_holder)).getLastLoadedUrl());

		speak(classic, R.id.btn_tts, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		assertEquals("book", spoken());

		classic.findViewById(R.id.btn_ttsNAVER).performClick();
		waitFor(() -> "인터넷에서 단어 PLAY".equals(ShadowToast.getTextOfLatestToast()));
		// TabOriginal caches the file under the word with an .mp3 name, where the TTS screen uses
		// .lks.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "smartDic/book.mp3").exists());
		classic.findViewById(R.id.btn_ttsNAVER).performClick();
		waitFor(() -> "내 폰에서 단어 PLAY".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, audioRequests());
	}

	@Test
	public void aPlayerThatFailsToPrepareIsNotStarted() throws Exception {
		// Registers a prepare failure for the audio URL of book, so both screens get a player that
		// cannot prepare.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://endic.naver.com/audio/book.mp3"),
				new IOException("prepare failed"));
		TTS tts = Robolectric.buildActivity(TTS.class, intentTo(TTS.class, "ENG_TO_KOREAN", "book")).setup().get();
		TextView message = (TextView) tts.findViewById(R.id.debugText);
		tts.findViewById(R.id.btn_ttsNAVER).performClick();
		waitFor(() -> message.getText().length() > 0);
		assertEquals("발음이 존재하지 않습니다.", message.getText().toString());

		ShadowToast.reset();
		TabOriginal classic = Robolectric.buildActivity(TabOriginal.class,
				intentTo(TabOriginal.class, "ENG_TO_KOREAN", "book")).setup().get();
		classic.findViewById(R.id.btn_ttsNAVER).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("단어를 재생 할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		// After either failure, no created player may be playing.
		assertTrue(players.stream().noneMatch(MediaPlayer::isPlaying));
	}

	@Test
	public void aDownloadCutOffPartwayLeavesNoCachedFile() throws Exception {
		// A backlog of two matches the two downloads below, and the thread serves exactly two
		// connections.
		ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Each answer breaks off inside its body, as a dropped connection does.
			for (int i = 0; i < 2; i++) {
				try (Socket s = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					String line;
					while ((line = request.readLine()) != null && !line.isEmpty()) {
					}
					OutputStream out = s.getOutputStream();
					// The chunk header announces 0x400, that is 1024 bytes, but only 8 follow
					// before the socket closes, so reading the body fails partway.
					out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nID3 part".getBytes("UTF-8"));
					out.flush();
				} catch (IOException e) {
				}
			}
		}).start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/audio/book.mp3";
		TTS tts = Robolectric.buildActivity(TTS.class, intentTo(TTS.class, "ENG_TO_KOREAN", "book")).setup().get();
		// Called on the test thread, so the download has ended by the time the file check runs.
		tts.new Downloader().DownloadFile(url, "book.lks");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "smartDic/book.lks").exists());
		TabOriginal classic = Robolectric.buildActivity(TabOriginal.class,
				intentTo(TabOriginal.class, "ENG_TO_KOREAN", "book")).setup().get();
		classic.new Downloader().DownloadFile(url, "book.mp3");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "smartDic/book.mp3").exists());
		server.close();
	}
}
