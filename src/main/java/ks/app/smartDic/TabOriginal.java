/*
 * Tabbed screen for the query word. One tab loads the definition page in a WebView, and the other
 * offers two ways to hear the word. The speak button recreates the text-to-speech engine and
 * starts the voice-data check, and a passing result makes play() speak the query. The other button
 * runs backgroundGetMP3, which plays a saved .mp3 from the smartDic folder when one is present.
 * Otherwise it scrapes a pronunciation URL from the definition page, saves a copy through
 * Downloader and streams the URL. The query and dictionary kind from the starting intent go to
 * NaverURLManager, which supplies the page URL for both the tab and the task.
 */
package ks.app.smartDic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import net.daum.mobilead.MobileAdView;

public class TabOriginal extends TabActivity {
	/**
	 * Mode passed to NaverURLManager.getUrl for the definition tab.
	 */
	private static final int MODE_DEFINITION = 1;
	private static final int DIALOG_MP3 = 2;

	private TextToSpeech mTts;

	String sortOfDictionary;
	String query;
	
	MobileAdView adViewAdam;
	MultipleAd mAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TabHost tb;
		tb = getTabHost ();

		// The layout is inflated straight into the tab host's content view, so the view1 and view2
		// ids used as tab contents below can be found.
		LayoutInflater.from(this).inflate(R.layout.taboriginal,
				tb.getTabContentView(),true);

		Intent intent = getIntent();
		sortOfDictionary = intent.getStringExtra(
				getString(R.string.SORT_OF_DICTIONARY));
		query = intent.getStringExtra("query");

		NaverURLManager.setQuery(query);
		NaverURLManager.setSortOfDictionary(sortOfDictionary);

		// The tab tags only identify the tabs; the indicator strings are the labels the user sees.
		tb.addTab(tb.newTabSpec("tab_test1")
				.setIndicator("Definition")
				.setContent(R.id.view1));
		tb.addTab(tb.newTabSpec("tab_test2")
				.setIndicator("Pronunciation")
				.setContent(R.id.view2));

		WebView wv = (WebView)findViewById(R.id.web_holder);
		// JavaScript is enabled for the loaded page, and HelloWebViewClient keeps followed links
		// inside this view.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new HelloWebViewClient());
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		try {
			// Errors are only logged, leaving the tab blank.
			wv.loadUrl(NaverURLManager.getUrl(MODE_DEFINITION));
		} catch (Exception e) {
			ksLog.d(e.getMessage());
		}

		Button listenBtn = (Button)findViewById(R.id.btn_tts);
		listenBtn.setOnClickListener(new View.OnClickListener() {            
			public void onClick(View v) { 
				startTTSActivity(); 
			}
		});

		Button btnListenNAVER = (Button)findViewById(R.id.btn_ttsNAVER);
		btnListenNAVER.setOnClickListener(new View.OnClickListener() {            
			public void onClick(View v) {
				backgroundGetMP3 db = new backgroundGetMP3();
				db.execute();
			}
		});
		
		adViewAdam = (MobileAdView) findViewById(R.id.adviewAdam);
		mAd = new MultipleAd(this.getApplicationContext(), adViewAdam);
		mAd.displayAd();
		
		GoogleTracker tracker = new GoogleTracker(this, "/tabOriginal");		
		tracker.trackPageView();
	}

	void startTTSActivity() {
		if (mTts != null) mTts.shutdown();
		mTts = new TextToSpeech(this, null);

		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// The request code is a string resource parsed as an integer, and onActivityResult parses
		// the same resource to match the reply, so that resource must hold a valid integer or
		// parseInt throws.
		startActivityForResult(checkIntent, Integer.parseInt(getString(R.string.TTS_REQUEST_CODE)));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Integer.parseInt(getString(R.string.TTS_REQUEST_CODE))) {
			// A pass speaks the word and refreshes the ad; otherwise the platform's voice-data
			// installer opens and nothing is spoken.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				play();
				mAd.displayAd();
			} else {
				Intent installIntent = new Intent();
				installIntent.setAction(
						TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	protected void onResume() {
		 super.onResume();
		 mAd.displayAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTts != null) mTts.shutdown();
	}
	
	/**
	 * Requires mTts from startTTSActivity. The locale is set to US English before each call, and
	 * QUEUE_FLUSH drops any speech still queued.
	 */
	private void play() {
		mTts.setLanguage(Locale.US);
		mTts.speak(query, // The String to read.
				TextToSpeech.QUEUE_FLUSH,
				null);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case DIALOG_MP3:
			dialog = new ProgressDialog(this);
			dialog.setMessage("단어 다운로드 중...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		}
		return dialog;

	}

	/**
	 * Issues a GET for fileURL and writes the body to fileName under smartDic on external storage,
	 * up to 1024 bytes at a time. It returns early when the name resolves outside that folder, and
	 * it logs a failure rather than throwing.
	 */
	public class Downloader {
		public void DownloadFile(String fileURL, String fileName) {
			File file = null;
			FileOutputStream f = null;

			try {
				File sdCard = Environment.getExternalStorageDirectory();
				File dir = new File(sdCard.getAbsolutePath() + "/smartDic/");
				dir.mkdirs();

				file = new File(dir, fileName);
				if (!isInsideDir(dir, file)) {
					return;
				}
				URL u = new URL(fileURL);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();

				f = new FileOutputStream(file);

				InputStream in = c.getInputStream();

				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = in.read(buffer)) > 0) {
					f.write(buffer, 0, len1);
				}
				f.close();
			} catch (Exception e) {
				ksLog.d("Downloader", e.getMessage());
				// A download cut off partway leaves no file to pass for the cached word.
				if (f != null) file.delete();
			}

		}
	}

	/**
	 * Cached as query + ".mp3", and always uses the cache when present. Raises the music volume
	 * after prepare; it is restored when the word has played.
	 */
	private class backgroundGetMP3 extends AsyncTask<String, String, String> {

		MediaPlayer mp;
		Downloader dn = new Downloader();
		httpClient hp;
		InputStream http_data;
		jerichoParser jp;
		FileInputStream inputStreamForPlay;

		private static final int STATUS_NONE = 0;
		private static final int STATUS_CACHED = 1;
		private static final int STATUS_GET_URL = 2;
		private static final int STATUS_NO_URL = 3;

		/**
		 * onPostExecute plays for every status except STATUS_NO_URL, which any exception in
		 * doInBackground forces.
		 */
		int playStatus = STATUS_NONE;

		private static final int MODE_DEFINITION = 1;

		/**
		 * Music level to put back when playback completes. It is read at the start of
		 * doInBackground and read again just before the volume is raised.
		 */
		int currentVolume;
		AudioManager am;

		@Override
		protected String doInBackground(String... params) {
			mp = new MediaPlayer();
			am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// remember the volume so a failed load restores it unchanged
			currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			try {
				// 파일이 존재할 경우 바로 플레이
				if (isExist(query)) {
					// MediaPlayer lets the caller close the descriptor once setDataSource returns,
					// so the stream is closed right away.
					mp.setDataSource(inputStreamForPlay.getFD());
					inputStreamForPlay.close();
					playStatus = STATUS_CACHED;
				} else { // 아닐경우 다운로드 후 플레이

					hp = new httpClient();
					jp = new jerichoParser();
					// The definition page is fetched and handed to jerichoParser, which yields the
					// pronunciation URL or null.
					http_data = hp.post(NaverURLManager.getUrl(MODE_DEFINITION));
					String url = jp.getMP3Url(http_data);

					if (url != null) {
						// The copy is saved as query + .mp3 for isExist to find next time; this
						// playback streams from the URL itself.
						dn.DownloadFile(url, query + ".mp3");
						playStatus = STATUS_GET_URL;
					} else {
						playStatus = STATUS_NO_URL;
					}

					if (playStatus != STATUS_NO_URL)
						mp.setDataSource(url);

				}

				if (playStatus != STATUS_NO_URL) {
					// The volume is raised only after prepare succeeds, so a failed load never
					// changes it.
					mp.prepare();
					currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
				}
			} catch (Exception e) {
				// A failed fetch or prepare leaves nothing to play.
				playStatus = STATUS_NO_URL;
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
		}

		protected void onPreExecute() {
			showDialog(DIALOG_MP3);
		}

		/**
		 * Runs on the UI thread; the dialog is removed first so it closes on every outcome.
		 */
		protected void onPostExecute(String result) {
			removeDialog(DIALOG_MP3);
			if (playStatus != STATUS_NO_URL) {

				String message;
				if (playStatus == STATUS_CACHED) {
					message = "내 폰에서 단어 PLAY";
				} else {
					message = "인터넷에서 단어 PLAY";
				}

				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						// Once the word has played, restores the level saved before the raise.
						am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
						player.release();
					}
				});
				mp.start();
			} else {
				// Nothing plays, so the player is released here rather than in the completion
				// listener.
				mp.release();
				Toast.makeText(getApplicationContext(), "단어를 재생 할 수 없습니다.",
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Opens query + .mp3 from the smartDic folder into inputStreamForPlay when the file exists
		 * and lies inside the folder; doInBackground reads that stream right after a true result.
		 * Any failure gives false, and the task then falls back to downloading.
		 */
		private Boolean isExist(String query) {
			Boolean result;
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/smartDic/");
			dir.mkdirs();

			File file = new File(dir, query + ".mp3");
			if (isInsideDir(dir, file) && file.exists()) {
				try {
					inputStreamForPlay = new FileInputStream(file);
					result = true;
				} catch (Exception e) {
					result = false;
				}
			} else {
				result = false;
			}
			return result;
		}
	}

	/**
	 * Compares canonical paths with a trailing separator. A name such as ../x.mp3 that resolves
	 * out of smartDic gives false, as does a sibling folder that shares the prefix. A failure to
	 * resolve also gives false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Loads each followed link in the same WebView; returning true keeps the platform from handing
	 * the link to another app.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, 
				String url) { 
			view.loadUrl(url); 
			return true; 
		} 
	}
}
