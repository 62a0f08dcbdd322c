/*
 * Search entry screen for one dictionary kind, whose layout is chosen from that kind before any
 * view lookup. Typed queries (Enter key or search button) go to TabOriginal or tabView according
 * to a saved preference. Spoken queries go to the recognizer, and its candidate list is forwarded
 * to ResultView. Horizontal flings move to the next or previous dictionary screen through
 * ActivityViewSwitcher. Back always launches smartDic. sortOfDictionary, read once in onCreate,
 * flows into layout choice, recognizer language and every outgoing intent.
 */
package ks.app.smartDic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

import net.daum.mobilead.MobileAdView;

public class SearchView extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {
	
    /**
     * Receives every activity touch from onTouchEvent; this activity is its gesture listener, so
     * flings arrive in onFling.
     */
    private GestureDetector gestureScanner;

    MultipleAd mAd;
	MobileAdView adViewAdam;	
	SharedPreferences sp;
	
	PackageManager pm;
	
	ImageView btnVoiceSearch;
	ImageView btnSearch;
	
    AutoCompleteTextForNaverDic editTextSearchName;
	
	String sortOfDictionary;
	/**
	 * Boxed and unset until setDefaultValuesFromPreference runs; onCreate unboxes it afterwards,
	 * so that call must stay before the check.
	 */
	Boolean prefAutoComplete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.gestureScanner = new GestureDetector(this);
		IntentManager im = new IntentManager(this, getIntent());
		sortOfDictionary = im.getSortOfDictionary();
		// Sets the only content view; all findViewById calls below depend on it.
		selectView();
		setDefaultValuesFromPreference();
		// btnVoiceSearch stays null without a recognizer, so no real view can match it in onClick.
		if (HasVoiceRecognition()) {
			btnVoiceSearch = (ImageView) findViewById(R.id.btnVoiceSearch);
			btnVoiceSearch.setOnClickListener(this);
		} else {
			ksLog.d("no voice recognition");
		}
		
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		
		editTextSearchName = (AutoCompleteTextForNaverDic)findViewById(R.id.editTextSearchName);
		// Autocomplete gets its source URL only when the preference is on; it defaults to true.
		if (prefAutoComplete)
			editTextSearchName.setURL(getString(R.string.AUTO_COMPLETE_SOURCE_URL));
		
		editTextSearchName.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down Enter searches, giving one search per press; returning false
				// leaves normal key handling in place.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					switch(keyCode){
					case KeyEvent.KEYCODE_ENTER:
						goSearch();
						break;
					}
				}
				return false;
			}
		});
		
		adViewAdam = (MobileAdView) findViewById(R.id.adviewAdam);
		mAd = new MultipleAd(this.getApplicationContext(), adViewAdam);
		mAd.displayAd();
		
        GoogleTracker gt = new GoogleTracker(this, "/search");
		gt.trackPageView();
		
		Toast.makeText(this, getString(R.string.MESSAGE_NOTIFY_SWIPE), Toast.LENGTH_SHORT).show();
	}
	
	private void setDefaultValuesFromPreference(){
		 // Preference file and key are literals here. A missing key yields true.
		 sp = getSharedPreferences("PrefSmartDic", MODE_PRIVATE);
		 prefAutoComplete = sp.getBoolean("prefAutoComplete", true);
	}
	
	private void selectView(){
		// compareTo returning 0 means the strings are equal. A kind matching none of the four sets
		// no layout.
		if (sortOfDictionary.compareTo(getString(R.string.ENG_TO_KOREAN)) == 0) {
			setContentView(R.layout.engtokor);
		} else if (sortOfDictionary.compareTo(getString(R.string.KOREAN_TO_ENG)) == 0) {
			setContentView(R.layout.kortoeng);
		} else if (sortOfDictionary.compareTo(getString(R.string.ENG_TO_ENG)) == 0) {
			setContentView(R.layout.engtoeng);
		} else if (sortOfDictionary.compareTo(getString(R.string.KOREAN_TO_KOREAN)) == 0) {
			setContentView(R.layout.search);
		}
	}
	/**
	 * Same routing as ResultView.goTab: entry 0 of entries_list_preference selects TabOriginal,
	 * anything else (default entry 1) selects tabView. Empty input only toasts. The field is
	 * cleared after its text is copied.
	 */
	private void goSearch() {
		if (editTextSearchName.getText().length() == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.MESSAGE_EMPTY_INPUT), Toast.LENGTH_SHORT)
					.show();
		} else {

			String[] listName = getResources().getStringArray(
					R.array.entries_list_preference);
			SharedPreferences sp = getSharedPreferences(
					getString(R.string.SMARTDIC_PREF_ID), MODE_PRIVATE);
			String targetClassName = sp.getString(
					getString(R.string.PREF_RESULT_VIEW), listName[1]);

			Intent goSearch;
			if (targetClassName.compareTo(listName[0]) == 0)
				goSearch = new Intent(getApplicationContext(),
						TabOriginal.class);
			else
				goSearch = new Intent(getApplicationContext(), tabView.class);

			goSearch.putExtra(getString(R.string.SORT_OF_DICTIONARY), sortOfDictionary);
			goSearch.putExtra(getString(R.string.QUERY), editTextSearchName
					.getText().toString());
			editTextSearchName.setText(null);
			startActivity(goSearch);
		}
	}

	public void onClick(View v) {

		if (v == btnVoiceSearch) {
			startVoiceRecognitionActivity();
		} else if (v == btnSearch) {
			goSearch();
		}
	}
	
	/**
	 * True when at least one installed activity resolves the speech-recognition intent.
	 */
	private Boolean HasVoiceRecognition() {
		pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0)
			return true;
		else
			return false;
	}

	private void startVoiceRecognitionActivity() {

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Korean-source kinds get Korean recognition; all others use en-US.
		if (sortOfDictionary.compareTo(getString(R.string.KOREAN_TO_ENG)) == 0 || sortOfDictionary.compareTo(getString(R.string.KOREAN_TO_KOREAN)) == 0) {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko");
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					getString(R.string.MESSAGE_EMPTY_VOICE_KO));
		}
		else {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					getString(R.string.MESSAGE_EMPTY_VOICE_EN));
		}
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		startActivityForResult(intent, Integer.parseInt(getString(R.string.VOICE_RECOGNITION_REQUEST_CODE)));
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Successful recognition does not search directly. The whole candidate list goes to
		// ResultView under the DATA key, and the user picks one there.
		if (requestCode == Integer.parseInt(getString(R.string.VOICE_RECOGNITION_REQUEST_CODE)) && resultCode == RESULT_OK) {
			Intent intent = new Intent(getApplicationContext(),
					ResultView.class);
			intent.putStringArrayListExtra(getString(R.string.DATA),
					data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
			intent.putExtra(getString(R.string.SORT_OF_DICTIONARY), sortOfDictionary);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAd.displayAd();
	}

    /**
     * Every touch reaching the activity is routed to the detector; its result is returned as the
     * handled flag.
     */
    public boolean onTouchEvent(MotionEvent me) {
        return gestureScanner.onTouchEvent(me);
    }

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		final ActivityViewSwitcher avs= new ActivityViewSwitcher(this, SearchView.class);
		try{
			// A fling drifting vertically more than SWIPE_MAX_OFF_PATH is rejected. Otherwise
			// horizontal distance decides direction: e1.x 400 to e2.x 150 is 250 leftward, which
			// goes next when it exceeds SWIPE_MIN_DISTANCE and the x speed exceeds
			// SWIPE_THRESHOLD_VELOCITY.
			if (Math.abs(e1.getY() - e2.getY()) > Integer.parseInt(getString(R.string.SWIPE_MAX_OFF_PATH))) return false;
			if(e1.getX() - e2.getX() > Integer.parseInt(getString(R.string.SWIPE_MIN_DISTANCE))
					&& Math.abs(velocityX) > Integer.parseInt(getString(R.string.SWIPE_THRESHOLD_VELOCITY))){
				avs.goNext(sortOfDictionary);
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			}
			else if (e2.getX() - e1.getX() > Integer.parseInt(getString(R.string.SWIPE_MIN_DISTANCE))
					&& Math.abs(velocityX) > Integer.parseInt(getString(R.string.SWIPE_THRESHOLD_VELOCITY))){
				avs.goPrev(sortOfDictionary);			
				overridePendingTransition(R.anim.rightin, R.anim.rightout);
			}
		}catch (Exception e) {
			e.getMessage();
		}
		// True even when neither direction qualified.
		return true;
	}

	public void onLongPress(MotionEvent e) {}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Opens smartDic as a new activity instead of the default finish.
	 */
	@Override
	public void onBackPressed() {
		Intent goMain = new Intent(getApplicationContext(), smartDic.class);
		startActivity(goMain);
	}
}
