package ks.app.smartDic;

import static ks.app.smartDic.AppTestSupport.follow;
import static ks.app.smartDic.AppTestSupport.intentTo;
import static ks.app.smartDic.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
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

import java.io.File;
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

// J9: 발음 화면 (TTS, 네이버 MP3 내려받기와 캐시, 볼륨, 뒤로/처음), J10: 기본 결과 화면 (TabOriginal)
@RunWith(RobolectricTestRunner.class)
public class PronunciationTest {
	@Rule
	public AppTestSupport.Web web = new AppTestSupport.Web();
	List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void device() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Taps the TTS button and answers the voice-data check as a device would. */
	static void speak(Activity screen, int button, int checkResult) {
		screen.findViewById(button).performClick();
		ShadowActivity.IntentForResult check = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		shadowOf(screen).receiveResult(check.intent, checkResult, new Intent());
	}

	static String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	int audioRequests() {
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
		File cached = new File(Environment.getExternalStorageDirectory(), "smartDic/apple.lks");
		assertTrue(new String(Files.readAllBytes(cached.toPath()), "UTF-8").startsWith("ID3"));
		assertTrue(players.get(players.size() - 1).isPlaying());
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
		waitFor(() -> "발음이 존재하지 않습니다.".equals(message.getText().toString()));

		((SeekBar) tts.findViewById(R.id.volumeControl)).setProgress(5);
		assertEquals(5, ((AudioManager) tts.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		tts.findViewById(R.id.btn_back).performClick();
		SearchScreenTest.assertOpens(tts, tabView.class, "KOREAN_TO_ENG", "사과");
		tts.findViewById(R.id.btn_home).performClick();
		assertEquals(smartDic.class.getName(), shadowOf(tts).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void classicResultScreenShowsThePageAndPronouncesTheWord() throws Exception {
		SettingsTest.choose(Robolectric.buildActivity(PreferenceUI.class).setup().get(), "list_preference",
				"기본 결과 화면 (TabOriginal)");
		SearchView search = SearchScreenTest.open("ENG_TO_KOREAN");
		((TextView) search.findViewById(R.id.editTextSearchName)).setText("book");
		search.findViewById(R.id.btnSearch).performClick();
		TabOriginal classic = (TabOriginal) follow(search);
		assertEquals("http://m.endic.naver.com/search.nhn?query=book",
				shadowOf((android.webkit.WebView) classic.findViewById(R.id.web_holder)).getLastLoadedUrl());

		speak(classic, R.id.btn_tts, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		assertEquals("book", spoken());

		classic.findViewById(R.id.btn_ttsNAVER).performClick();
		waitFor(() -> "인터넷에서 단어 PLAY".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "smartDic/book.mp3").exists());
		classic.findViewById(R.id.btn_ttsNAVER).performClick();
		waitFor(() -> "내 폰에서 단어 PLAY".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, audioRequests());
	}
}
