/*
 * Shows a list of candidate query strings handed in by the launching intent and turns a chosen or
 * typed query into a search screen. Tapping a list item always opens tabView with that string and
 * the dictionary kind. Typed queries go through goTab, which picks TabOriginal or tabView from a
 * saved preference. The voice button starts the speech recognizer, and a successful result
 * replaces the list in onActivityResult. sortOfDictionary is read once in onCreate; it is carried
 * into every search intent and also sets the recognizer language.
 */
package ks.app.smartDic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.daum.mobilead.MobileAdView;

public class ResultView extends Activity implements View.OnClickListener{
	
	    /**
	     * Created in onCreate and asked to display again in every onResume, so onCreate's ordering
	     * guarantees it exists before the first onResume.
	     */
	    MultipleAd mAd;
	    MobileAdView adViewAdam;	   
	    EditText editTextSearchNameForResult;
		/**
		 * Dictionary kind string, compared with resources such as KOREAN_TO_ENG and passed
		 * unchanged to every launched search.
		 */
		String sortOfDictionary;
    	/**
    	 * Backing list of the adapter on mList; onActivityResult replaces it wholesale with
    	 * recognizer results.
    	 */
    	ArrayList<String> matches;                    		
    	ImageView resultSearchBtn;
    	ImageView resultVoiceBtn;
        private ListView mList;        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.result);
            
    		IntentManager im = new IntentManager(this, getIntent());
    		sortOfDictionary = im.getSortOfDictionary();
    		matches = im.getData();        	
           
            resultSearchBtn = (ImageView) findViewById(R.id.resultSearchBtn);
            resultSearchBtn.setOnClickListener(this);
            resultVoiceBtn = (ImageView) findViewById(R.id.resultVoiceBtn);
            resultVoiceBtn.setOnClickListener(this);
            mList = (ListView) findViewById(R.id.mList);
            mList.setAdapter(new ArrayAdapter(this,
                    android.R.layout.simple_list_item_single_choice, matches));
            
        	// Item taps ignore the result-view preference that goTab reads and always open
        	// tabView.
        	mList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

    			public void onItemClick(AdapterView<?> parent, View view, int position,
    					long id) {

    				String queryToSend = mList.getItemAtPosition(position).toString();
    		        
    				Intent goSearch = new Intent(getApplicationContext(), tabView.class);
    		        goSearch.putExtra(getString(R.string.QUERY), queryToSend);
    		        goSearch.putExtra(getString(R.string.SORT_OF_DICTIONARY), sortOfDictionary);	
    		        
    				startActivity(goSearch);
    			}
    		});
        	
            
            editTextSearchNameForResult = (EditText) findViewById(R.id.editTextSearchNameForResult);
            editTextSearchNameForResult.setOnKeyListener(new View.OnKeyListener() {

    			public boolean onKey(View v, int keyCode, KeyEvent event) {
    				// Only the key-down half of Enter searches, so one press launches one search
    				// rather than two; returning false still lets the EditText handle the key
    				// itself.
    				if (event.getAction() == KeyEvent.ACTION_DOWN) {
    					switch (keyCode) {
    					case KeyEvent.KEYCODE_ENTER:
    						goTab();
    						break;
    					}
    				}
    				return false;
    			}

    		});
            
    		adViewAdam = (MobileAdView) findViewById(R.id.adviewAdam);
    		mAd = new MultipleAd(this.getApplicationContext(), adViewAdam);
    		mAd.displayAd();
            
            GoogleTracker gt = new GoogleTracker(this, "/resultview");
    		gt.trackPageView();
        }
        
        /**
         * Empty input only shows a toast. Otherwise the saved result-view name is compared with
         * the preference entry list: equal to entry 0 opens TabOriginal, anything else opens
         * tabView. With no saved value the default is entry 1, so a fresh install opens tabView.
         */
        private void goTab(){
        	if (editTextSearchNameForResult.getText().length() == 0) {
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
    			
    			goSearch.putExtra(getString(R.string.QUERY), editTextSearchNameForResult
    					.getText().toString());
    			goSearch.putExtra(getString(R.string.SORT_OF_DICTIONARY), sortOfDictionary);
    			// Cleared only after the text has been copied into the intent, so the box is empty
    			// when the user comes back.
    			editTextSearchNameForResult.setText(null);
    			startActivity(goSearch);
    		}
        }

    	/**
    	 * Compared by identity with the views stored in onCreate; any other view is ignored.
    	 */
    	public void onClick(View v) {

    		if(v == resultSearchBtn)
    		{
    			goTab();
    		}
    		else if (v == resultVoiceBtn) {
    			startVoiceRecognitionActivity();
    		}
    	}
    	
    	private void startVoiceRecognitionActivity() {
    		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    		// Only the Korean-source kinds (KOREAN_TO_ENG, KOREAN_TO_KOREAN) get Korean
    		// recognition and prompt; every other kind falls through to en-US.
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
    		// The request code is kept as a string resource and parsed here and again in
    		// onActivityResult, so both always agree; a non-numeric resource would throw
    		// NumberFormatException.
    		startActivityForResult(intent, Integer.parseInt(getString(R.string.VOICE_RECOGNITION_REQUEST_CODE)));
    	}

    	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    		// Cancelled results and other request codes leave the current list untouched.
    		if (requestCode == Integer.parseInt(getString(R.string.VOICE_RECOGNITION_REQUEST_CODE)) && resultCode == RESULT_OK) {
    			// Fill the list view with the strings the recognizer thought it could have heard
    			mList.clearChoices();
    			matches = data
    					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
    			mList.setAdapter(new ArrayAdapter(this,
    					android.R.layout.simple_list_item_single_choice, matches));
    			
    			// Same handler as in onCreate, set again with the new adapter, so tapping a spoken
    			// candidate also opens tabView directly.
    			mList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

    				public void onItemClick(AdapterView<?> parent, View view, int position,
    						long id) {

    					String queryToSend = mList.getItemAtPosition(position).toString();
    			        
    					Intent goSearch = new Intent(getApplicationContext(), tabView.class);
    			        goSearch.putExtra(getString(R.string.QUERY), queryToSend);
    			        goSearch.putExtra(getString(R.string.SORT_OF_DICTIONARY), sortOfDictionary);	
    			        
    					startActivity(goSearch);
    				}
    			});
    		
    		}
    		// Called for every result, matched or not.
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    	
    	@Override
    	protected void onResume() {
    		super.onResume();
    		mAd.displayAd();
    	}
}
