/*
 * Activity that pronounces the query word it was started with, in one of two ways. The speak
 * button shuts down any earlier text-to-speech engine, creates a new one and asks the platform to
 * check its voice data; only a passing check result makes play() speak the word. The other button
 * runs backgroundGetMP3. That task plays a saved sound file from external storage when caching is
 * on and the file exists. Otherwise it scrapes a pronunciation URL from the dictionary search
 * page, saves a copy through Downloader and streams the URL. A seek bar sets the music stream
 * volume through the AudioManager kept in am.
 */
package ks.app.smartDic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import net.daum.mobilead.MobileAdView;

public class TTS extends Activity implements View.OnClickListener {
	/**
	 * Id passed to showDialog and removeDialog around the pronunciation fetch; onCreateDialog
	 * builds the progress dialog only for this id.
	 */
	private static final int DIALOG_MP3 = 2;
	/**
	 * Request code that ties the voice-data check started in startTTSActivity to its reply in
	 * onActivityResult.
	 */
	private static final int MY_DATA_CHECK_CODE = 4321;

	/**
	 * Null until the first speak tap; each later tap shuts the old engine down and replaces it,
	 * and onDestroy shuts down whichever is left.
	 */
	private TextToSpeech mTts;
	
	SharedPreferences sp;

	String sortOfDictionary;
	String query;

	ImageButton btnBack;
	ImageButton btnHome;
	ImageButton btnTTS;
	ImageButton btnNaver;
	
	MobileAdView adViewAdam;
	MultipleAd mAd;
	GoogleTracker tracker;

	TextView debugText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tts);
		ksLog.d("TTS Start");

		Intent intent = getIntent();
		sortOfDictionary = intent.getStringExtra(
				getString(R.string.SORT_OF_DICTIONARY));
		query = intent.getStringExtra("query");

		// Both extras are handed to NaverURLManager; the back button later forwards the same two
		// values.
		NaverURLManager.setQuery(query);
		NaverURLManager.setSortOfDictionary(sortOfDictionary);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnHome = (ImageButton) findViewById(R.id.btn_home);
		btnHome.setOnClickListener(this);		
		
		btnTTS = (ImageButton) findViewById(R.id.btn_tts);
		btnTTS.setOnClickListener(this);
		
		btnNaver = (ImageButton) findViewById(R.id.btn_ttsNAVER);
		btnNaver.setOnClickListener(this);
		
		sp = this.getSharedPreferences("PrefSmartDic", Context.MODE_PRIVATE);
		// Caching defaults to on when the preference was never saved; the background task reads
		// this field to decide whether to look for a saved file first.
		PrefSuperVolumeCacheing = sp.getBoolean("PrefSuperVolumeCacheing", true);

		am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		SeekBar s = (SeekBar) findViewById(R.id.volumeControl);
		s.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// The progress is set before the listener is attached, so filling in the current level
		// does not write it back to the stream.
		s.setProgress(currentVolume);
		s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Every change, whether or not it comes from the user, sets the music stream level
				// directly; flag 0 asks for no system volume panel.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});

		adViewAdam = (MobileAdView) findViewById(R.id.adviewAdam);
		mAd = new MultipleAd(this.getApplicationContext(), adViewAdam);
		mAd.displayAd();

		tracker = new GoogleTracker(this, "/main");
		tracker.trackPageView();

		debugText = (TextView) findViewById(R.id.debugText);
				
	}

	/**
	 * True only when file's canonical path lies under dir's canonical path; the trailing separator
	 * keeps a sibling folder such as smartDic2 from matching. For example, a query of ../x gives
	 * smartDic/../x.lks, which resolves outside the folder and is rejected. An I/O error while
	 * resolving also gives false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void play() {

		// Runs only from onActivityResult after startTTSActivity has created mTts. QUEUE_FLUSH drops
		// anything already queued.
		mTts.setLanguage(Locale.US);

		mTts.speak(query, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Saves the body of a GET request for fileURL as fileName in the smartDic folder on external
	 * storage, copying up to 1024 bytes at a time until read reports the end. A name that resolves
	 * outside the folder returns before any connection is made. Errors are logged, not thrown, so
	 * the caller cannot tell a failed save from a good one.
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
	 * Set in onCreate and used later by the seek bar listener.
	 */
	AudioManager am;
	/**
	 * Loaded in onCreate and read from the background thread to choose between the saved file and
	 * a fresh fetch.
	 */
	Boolean PrefSuperVolumeCacheing;

	/**
	 * Fetches and plays the word's pronunciation off the UI thread. doInBackground fills
	 * playStatus and prepares mp, and then onPostExecute, on the UI thread, either starts playback
	 * or releases the player according to that status. A new instance is made for each tap,
	 * because a task can execute only once.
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
		 * onPostExecute treats every value except STATUS_NO_URL as playable; any exception in
		 * doInBackground forces STATUS_NO_URL.
		 */
		int playStatus = STATUS_NONE;

		private static final int MODE_DEFINITION = 1;

		/**
		 * The scraped pronunciation URL; it stays null when the saved file was used or nothing was
		 * found, and is only logged.
		 */
		String parsedUrl = null;

		@Override
		protected String doInBackground(String... params) {
			mp = new MediaPlayer();
			String mp3Url = null;

			try {
				// The query is form-encoded, so for example ice cream becomes ice+cream in the
				// search URL.
				mp3Url = "http://endic.naver.com/search.nhn?query="
						+ URLEncoder.encode(query, "UTF-8");
			} catch (Exception e) {
			}

			// 파일이 존재할 경우 바로 플레이
			try {
				// isExist runs only with caching on, and on success it opens inputStreamForPlay,
				// which the next line needs.
				if (PrefSuperVolumeCacheing && isExist(query)) {
					// MediaPlayer lets the caller close the descriptor as soon as setDataSource
					// returns, which is why the stream is closed at once.
					mp.setDataSource(inputStreamForPlay.getFD());
					inputStreamForPlay.close();
					playStatus = STATUS_CACHED;
				} else { // 아닐경우 다운로드 후 플레이

					hp = new httpClient();
					jp = new jerichoParser();
					http_data = hp.post(mp3Url);
					String url = jp.getMP3Url(http_data);
					parsedUrl = url;

					if (url != null) {
						// The copy is saved as query + .lks so that isExist finds it on the next
						// request for this word, while this playback streams from the URL itself.
						dn.DownloadFile(url, query + ".lks");
						playStatus = STATUS_GET_URL;
					} else {
						playStatus = STATUS_NO_URL;
					}

					if (playStatus != STATUS_NO_URL) {
						mp.setDataSource(url);
						tracker.log("TTS_SUCCESS", query);
					}
					else {
						tracker.log("TTS_FAIL", query);
					}

				}

				// prepare blocks while the source loads, which is why it runs here on the
				// background thread rather than in onPostExecute.
				if (playStatus != STATUS_NO_URL)
					mp.prepare();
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
		 * Runs on the UI thread after doInBackground; the dialog is removed first so it closes on
		 * every outcome.
		 */
		protected void onPostExecute(String result) {
			ksLog.d("parsedUrl", parsedUrl);
			
			String message;
			removeDialog(DIALOG_MP3);
			if (playStatus != STATUS_NO_URL) {

				if (playStatus == STATUS_CACHED)
					message = "내 폰에서 PLAY";
				else
					message = "인터넷에서 PLAY";

				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();				
				// The player is released once the word has finished playing.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}
			else {
				// Nothing will play, so the player created in doInBackground is released here
				// rather than by a completion listener.
				mp.release();
				message = "발음이 존재하지 않습니다.";
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
			
			debugText.setText(message);	
			ksLog.d("message", message);
		}

		/**
		 * Looks for query + .lks in the smartDic folder and, when it is found, opens it into
		 * inputStreamForPlay as a side effect that doInBackground relies on. A missing file, a
		 * name that resolves outside the folder or a failed open each give false.
		 */
		private Boolean isExist(String query) {
			Boolean result;
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/smartDic/");
			dir.mkdirs();

			File file = new File(dir, query + ".lks");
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

	@Override
	public void onClick(View v) {

		if (v == btnBack) {
			// Returns to tabView with the same dictionary kind and query that started this screen.
			Intent goTab = new Intent(getApplicationContext(), tabView.class);
			goTab.putExtra(getString(R.string.SORT_OF_DICTIONARY),
					sortOfDictionary);
			goTab.putExtra("query", query);
			startActivity(goTab);
		} else if (v == btnHome) {
			Intent goHome = new Intent(getApplicationContext(), smartDic.class);			
			startActivity(goHome);
		} else if (v == btnTTS) {
			startTTSActivity();
		} else if (v == btnNaver) {
			ksLog.d("btnNaver");
			ksLog.d("btnNaver2");
			// A fresh task for each tap; the progress dialog stays up until the task finishes.
			backgroundGetMP3 db = new backgroundGetMP3();
			db.execute();
			ksLog.d("btnNaver3");
			ksLog.d(db.parsedUrl);
		} 
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_MP3 yields a dialog; any other id returns null.
		ProgressDialog dialog = null;
		switch (id) {
		case DIALOG_MP3:
			dialog = new ProgressDialog(this);
			dialog.setMessage("잠시만 기다려 주세요...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		}
		return dialog;

	}

	/**
	 * Shutting down the previous engine first keeps repeated taps from leaving engines running.
	 * Speech waits for the check's reply in onActivityResult.
	 */
	void startTTSActivity() {
		if (mTts != null) mTts.shutdown();
		mTts = new TextToSpeech(this, null);

		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
			// A passing check speaks the word and refreshes the ad. Any other result opens the
			// platform's voice-data installer instead, and nothing is spoken this time.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				play();
				mAd.displayAd();
			} else {
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	@Override
	protected void onResume() {
		 super.onResume();
		 // The ad is shown again each time the screen comes back to the foreground.
		 mAd.displayAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An engine exists only if the speak button was used at least once.
		if (mTts != null) mTts.shutdown();
	}
}
